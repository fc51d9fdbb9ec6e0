/*
 * Shows history records as rows of label/value pairs in two modes, picked by databy. The
 * constructor takes eight parallel string arrays plus the mode. getView fills the value views from
 * the arrays at the row's position and writes matching bold labels. In coupon mode only six pairs
 * show, and the seventh and eighth pairs plus two divider views are shrunk to zero size. In any
 * other mode all eight pairs show, with the same first six arrays under a different set of labels.
 */
package welberia.catchswaadkatyohaar.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import welberia.catchswaadkatyohaar.R;

public class Adapter_sales_history extends BaseAdapter implements OnClickListener
{
	private LayoutInflater inflater = null;
	/**
	 * All arrays are indexed by the same position; array_str1 and array_str2 are read only outside
	 * coupon mode.
	 */
	String[] array_name = null, array_mobile = null, array_amobile = null, array_giftslab = null,
			array_giftname = null, array_str1 = null, array_str2 = null, array_claimno = null;
	private Activity activity;
	String databy;

	public Adapter_sales_history(Activity act, String[] array_name, String[] array_mobile,
	                             String[] array_amobile, String[] array_giftslab, String[] array_giftname,
	                        String[] array_claimno, String[] array_str1, String[] array_str2, String databy)
	{
		activity = act;
		this.array_name = array_name;
		this.array_mobile = array_mobile;
		this.array_amobile = array_amobile;
		this.array_giftslab = array_giftslab;
		this.array_giftname = array_giftname;
		this.array_claimno = array_claimno;
		this.array_str1 = array_str1;
		this.array_str2 = array_str2;
		this.databy = databy;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getViewTypeCount()
	{
		// Each position gets its own view type, so the list hands a recycled row back only for the
		// same position and sizes set on a row never carry over to another position. Math.max
		// keeps the type count at least 1 for an empty list, which the list requires.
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
		// The row count follows array_name; every other array read in the current mode must be at
		// least this long, or getView throws ArrayIndexOutOfBoundsException.
		return array_name.length;
	}

	@Override
	public Object getItem(int id)
	{
		return id;
	}

	@Override
	public long getItemId(int id)
	{
		return id;
	}


	@Override
	public View getView(final int position, View view, ViewGroup parrent)
	{
		final ViewHolder holder;
		if(view == null)
		{
			view = inflater.inflate(R.layout.list_item_sales_history, null);
			holder = new ViewHolder();

			holder.tv1 = (TextView)view.findViewById(R.id.tv1);
			holder.tv2 = (TextView)view.findViewById(R.id.tv2);
			holder.tv3 = (TextView)view.findViewById(R.id.tv3);
			holder.tv4 = (TextView)view.findViewById(R.id.tv4);
			holder.tv5 = (TextView)view.findViewById(R.id.tv5);
			holder.tv6 = (TextView)view.findViewById(R.id.tv6);
			holder.tv7 = (TextView)view.findViewById(R.id.tv7);
			holder.tv8 = (TextView)view.findViewById(R.id.tv8);
			holder.v1 = view.findViewById(R.id.v1);
			holder.v2 = view.findViewById(R.id.v2);

			holder.t1 = (TextView)view.findViewById(R.id.t1);
			holder.t2 = (TextView)view.findViewById(R.id.t2);
			holder.t3 = (TextView)view.findViewById(R.id.t3);
			holder.t4 = (TextView)view.findViewById(R.id.t4);
			holder.t5 = (TextView)view.findViewById(R.id.t5);
			holder.t6 = (TextView)view.findViewById(R.id.t6);
			holder.t7 = (TextView)view.findViewById(R.id.t7);
			holder.t8 = (TextView)view.findViewById(R.id.t8);
			view.setTag(holder);

		}
		else
		{	holder = (ViewHolder) view.getTag();	}
		// databy must be non-null; the match ignores case, so "Coupon" or "COUPON" also selects
		// coupon mode.
		if(databy.equalsIgnoreCase("coupon"))
		{
			holder.tv1.setText(Html.fromHtml(array_name[position]));
			holder.tv2.setText(Html.fromHtml(array_mobile[position]));
			holder.tv3.setText(Html.fromHtml(array_amobile[position]));
			holder.tv4.setText(Html.fromHtml(array_giftslab[position]));
			holder.tv5.setText(Html.fromHtml(array_giftname[position]));
			holder.tv6.setText(Html.fromHtml(array_claimno[position]));
			// Zeroing both layout dimensions collapses these views so they take no space, instead
			// of changing their visibility; the same is done for v1, v2, t7 and t8 below.
			holder.tv7.getLayoutParams().height = 0;
			holder.tv7.getLayoutParams().width = 0;
			holder.tv8.getLayoutParams().height = 0;
			holder.tv8.getLayoutParams().width = 0;
			holder.v1.getLayoutParams().height = 0;
			holder.v1.getLayoutParams().width = 0;
			holder.v2.getLayoutParams().height = 0;
			holder.v2.getLayoutParams().width = 0;

			holder.t1.setText(Html.fromHtml("<b>Name</b>:  "));
			holder.t2.setText(Html.fromHtml("<b>Mobile</b>:  "));
			holder.t3.setText(Html.fromHtml("<b>Alternate mobile</b>:  "));
			holder.t4.setText(Html.fromHtml("<b>Gift slab</b>:  "));
			holder.t5.setText(Html.fromHtml("<b>Gift name</b>:  "));
			holder.t6.setText(Html.fromHtml("<b>Claim no.</b>:  "));
			holder.t7.getLayoutParams().height = 0;
			holder.t7.getLayoutParams().width = 0;
			holder.t8.getLayoutParams().height = 0;
			holder.t8.getLayoutParams().width = 0;
		}
		else
		{
			// Outside coupon mode the values keep the same array order but get different labels:
			// the first array sits under Claim no., the second under Date of claim, and array_str1
			// and array_str2 fill the Docket no. and Status rows.
			holder.tv1.setText(Html.fromHtml(array_name[position]));
			holder.tv2.setText(Html.fromHtml(array_mobile[position]));
			holder.tv3.setText(Html.fromHtml(array_amobile[position]));
			holder.tv4.setText(Html.fromHtml(array_giftslab[position]));
			holder.tv5.setText(Html.fromHtml(array_giftname[position]));
			holder.tv6.setText(Html.fromHtml(array_claimno[position]));
			holder.tv7.setText(Html.fromHtml(array_str1[position]));
			holder.tv8.setText(Html.fromHtml(array_str2[position]));
			holder.t1.setText(Html.fromHtml("<b>Claim no.</b>:  "));
			holder.t2.setText(Html.fromHtml("<b>Date of claim</b>:  "));
			holder.t3.setText(Html.fromHtml("<b>Mobile</b>:  "));
			holder.t4.setText(Html.fromHtml("<b>Customer name</b>:  "));
			holder.t5.setText(Html.fromHtml("<b>Product name</b>:  "));
			holder.t6.setText(Html.fromHtml("<b>Address</b>:  "));
			holder.t7.setText(Html.fromHtml("<b>Docket no.</b>:  "));
			holder.t8.setText(Html.fromHtml("<b>Status</b>:  "));
		}
		return view;
	}
	@Override
	public void onClick(View view)
	{
	}

	public static class ViewHolder
	{
		TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
		View v1,v2;
		TextView t1, t2, t3, t4, t5, t6, t7, t8;
	}
}
