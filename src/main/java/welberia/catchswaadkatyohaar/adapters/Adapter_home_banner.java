package welberia.catchswaadkatyohaar.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import welberia.catchswaadkatyohaar.R;

public class Adapter_home_banner extends PagerAdapter
{
	private int[] imagesArray;
	private Activity activity;
	public Adapter_home_banner(Activity act, int[] imgarray)
	{
		activity = act;
		imagesArray = imgarray;
	}
	@Override public Object instantiateItem(ViewGroup container, int position)
	{
		// inflating the banner item layout
        View itemView = activity.getLayoutInflater().inflate(R.layout.list_item_homebanner, container, false);
        // referencing the image view from the banner item layout
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
        // setting the image in the imageView
        imageView.setImageResource(imagesArray[position]);
        // Adding the View
        ((ViewPager) container).addView(itemView);
        return itemView;
	}
	@Override
	public int getCount()
	{
		return imagesArray.length;
	}
	@Override
    public boolean isViewFromObject(View view, Object object)
	{
		return view == (View)object;
	}
	@Override
    public void destroyItem(ViewGroup container, int position, Object object)
	{
       // Remove the page view from the ViewPager
       ((ViewPager) container).removeView((View) object);
	}
}
