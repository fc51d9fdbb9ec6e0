/*
 * Shows reward slabs as rows, each holding a title and a nested grid of that slab's products.
 * Slabs before index active_slab are unlocked: their lock overlay is collapsed and the nested
 * Adapter_slab_products gets redeem status "1". The rest keep the overlay and get "0".
 * array_products holds one JSON array string per slab, which the nested adapter parses;
 * str_pagetype is passed through unchanged.
 */
package welberia.catchswaadkatyohaar.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.activities.BaseActivity;

public class Adapter_slab extends BaseAdapter implements OnClickListener
{
	private LayoutInflater inflater = null;
	private Activity activity;
	String[] array_slab = null , array_products = null;
	BaseActivity ba = new BaseActivity();
	String str_pagetype;
	int active_slab;

	public Adapter_slab(Activity act, String[] array_slab, String[] array_products, int active_slab, String str_pagetype)
	{
		activity = act;
		this.array_products = array_products;
		this.array_slab = array_slab;
		this.str_pagetype = str_pagetype;
		this.active_slab = active_slab;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getViewTypeCount()
	{
		// One view type per position means a row whose overlay was collapsed is recycled only for
		// the same position, so a locked slab never appears without its overlay. Math.max keeps
		// the count at least 1 when there are no slabs.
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
		return array_slab.length;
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
			view = inflater.inflate(R.layout.list_item_slab, null);
			holder = new ViewHolder();
			holder.tv_slab = (TextView)view.findViewById(R.id.tv_slab);
			holder.gv_slabproducts = (GridView)view.findViewById(R.id.gv_slabproducts);
			holder.ll_locked = (LinearLayout)view.findViewById(R.id.ll_locked);
			view.setTag(holder);
		}
		else
		{	holder = (ViewHolder) view.getTag();	}
		holder.tv_slab.setText(array_slab[position]);
		// Example: with active_slab 2, positions 0 and 1 are unlocked and positions 2 onwards are
		// locked; with 0, every slab is locked.
		if(position < active_slab)
		{
			// unlocked slab: hide the lock overlay
			holder.ll_locked.getLayoutParams().height = 0;
			holder.ll_locked.getLayoutParams().width = 0;
			// A new nested adapter is built on every bind, so the slab's product JSON is parsed
			// again each time the row is shown.
			Adapter_slab_products adapter_slab_products = new
					Adapter_slab_products(activity, array_products[position], array_slab[position],str_pagetype, "1");
			holder.gv_slabproducts.setAdapter(adapter_slab_products);
		}
		else
		{
			Adapter_slab_products adapter_slab_products = new
					Adapter_slab_products(activity, array_products[position], array_slab[position],str_pagetype, "0");
			holder.gv_slabproducts.setAdapter(adapter_slab_products);

		}
		return view;
	}
	@Override
	public void onClick(View view)
	{
	}

	public static class ViewHolder
	{
		TextView tv_slab;
		GridView gv_slabproducts;
		LinearLayout ll_locked;
	}
}
