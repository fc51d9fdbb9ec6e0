/*
 * Shows the products of one slab in a grid and opens a detail screen when one is tapped. The
 * constructor parses a JSON array string into parallel arrays of image location, two names,
 * description, product id and scheme id. getView shows the two names, the slab label and the image
 * loaded through Glide. It also sets a click listener that passes the row's data, the page type
 * and the redeem status on to Screen_19_item_details.
 */
package welberia.catchswaadkatyohaar.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.activities.BaseActivity;
import welberia.catchswaadkatyohaar.activities.Screen_19_item_details;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_slab_products extends BaseAdapter implements OnClickListener
{
	private LayoutInflater inflater = null;
	private Activity activity;
	String[] array_text = null, array_text1=null, array_image = null,
			array_desc = null, array_slabid = null,array_id = null;
	String str_products;
	BaseActivity ba = new BaseActivity();
	String str_slab;
	String str_pagetype;
	String redeemstatus;

	public Adapter_slab_products(Activity act, String str_products, String str_slab, String str_pagetype, String redeemstatus)
	{
		activity = act;
		this.str_products = str_products;
		this.str_slab = str_slab;
		this.str_pagetype = str_pagetype;
		this.redeemstatus = redeemstatus;
		try
		{
			// Each element must be an object with the keys Image1, ProductName, ProductName1,
			// GiftDescription, Pid and SchemeId; a missing key, a non-object element or invalid
			// JSON throws.
			JSONArray jarray = new JSONArray(str_products);
			array_image = new String[jarray.length()];
			array_text = new String[jarray.length()];
			array_text1 = new String[jarray.length()];
			array_desc = new String[jarray.length()];
			array_id = new String[jarray.length()];
			array_slabid = new String[jarray.length()];

			for (int i = 0; i < jarray.length(); i++)
			{
				JSONObject jobj = (JSONObject) jarray.get(i);
				array_image[i] = jobj.getString("Image1");
				array_text[i] = jobj.getString("ProductName");
				array_text1[i] = jobj.getString("ProductName1");
				array_desc[i] = jobj.getString("GiftDescription");
				array_id[i] = jobj.getString("Pid");
				array_slabid[i] = jobj.getString("SchemeId");
			}
		}
		catch (Exception e)
		{
			// On any parse failure only array_text is reset to an empty array, so getCount returns
			// 0 and the grid shows nothing, even if earlier elements were read.
			array_text = new String[0];
		}
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getViewTypeCount()
	{
		// Per-position view types stop rows from being recycled across positions; Math.max keeps
		// the count at least 1 for an empty product list.
		return Math.max(getCount(), 1);
	}
	@Override
	public int getItemViewType(int position)
	{
		return position;
	}
	@Override
	public int getCount()
	{
		return array_text.length;
	}
	@Override
	public Object getItem(int position)
	{
		return position;
	}
	@Override
	public long getItemId(int i)
	{
		return i;
	}
	@Override
	public View getView(final int position, View view, ViewGroup parrent)
	{
		ViewHolder holder;
		if(view == null)
		{
			view = inflater.inflate(R.layout.list_item_slab_products, null);
			holder = new ViewHolder();
			holder.tv_buttons = (TextView)view.findViewById(R.id.tv_buttons);
			holder.iv_buttons = (ImageView)view.findViewById(R.id.iv_buttons);
			holder.tv_slab = (TextView)view.findViewById(R.id.tv_slab);
			view.setTag(holder);
		}
		else
		{	holder = (ViewHolder) view.getTag();	}
		// Example: ProductName "Rice" with ProductName1 "Chawal" shows as "Rice" and then
		// "(Chawal)" on the next line.
		holder.tv_buttons.setText(array_text[position]+"\n("+array_text1[position]+")");
		holder.tv_slab.setText(str_slab);
		// Disk caching is off, so each load fetches the image again unless it is still in Glide's
		// memory cache; the stub drawable shows until it arrives, and fitCenter scales it to fit
		// the view.
		Glide.with(activity).load(array_image[position])
				.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.stub))
				.apply(RequestOptions.fitCenterTransform()).into(holder.iv_buttons);
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(activity, Screen_19_item_details.class);
				i.putExtra("product_name", array_text[position]);
				i.putExtra("product_name1", array_text1[position]);
				i.putExtra("product_id", array_id[position]);
				// Category, subcategory and points are sent as empty strings; slab is read from
				// the row's text, which getView set to str_slab.
				i.putExtra("cat_name", "");
				i.putExtra("subcat_name", "");
				i.putExtra("image_path", array_image[position]);
				i.putExtra("points", "");
				i.putExtra("details", array_desc[position]);
				i.putExtra("str_pagetype", str_pagetype);
				i.putExtra("slabid", array_slabid[position]);
				i.putExtra("redeemstatus", redeemstatus);
				i.putExtra("slab", holder.tv_slab.getText().toString());
				activity.startActivity(i);
			}
		});
		return view;
	}
	@Override
	public void onClick(View view)
	{
	}

	public static class ViewHolder
	{
		TextView tv_buttons, tv_slab;
		public ImageView iv_buttons;
	}
}
