/*
 * Feeds the order-history ListView from four parallel string arrays, one claim per row. Each cell
 * is shown as plain text, and recycled row views are reused through a ViewHolder tag.
 */
package welberia.catchswaadkatyohaar.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import welberia.catchswaadkatyohaar.R;

public class Adapter_orderhistory extends BaseAdapter
{
	private LayoutInflater inflater = null;
	/**
	 * The row count comes from array_date, so the other three arrays must be at least as long.
	 */
	private String[] array_date, array_orderno, array_product, array_slab;

	public Adapter_orderhistory(Activity act, String[] array_date, String[] array_orderno, String[] array_product,
	                            String[] array_slab)
	{
		this.array_date = array_date;
		this.array_orderno = array_orderno;
		this.array_product = array_product;
		this.array_slab = array_slab;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount()
	{
		return array_date.length;
	}
	/**
	 * Gives back the position, not an order record.
	 */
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
		// A null view means there is no row to recycle, so one is inflated and its four TextViews
		// are cached in the tag. Otherwise the cached holder is reused, and all four texts are
		// overwritten so that no stale order shows.
		if (view == null)
		{
			view = inflater.inflate(R.layout.list_item_orderhistory, null);
			holder = new ViewHolder();
			holder.tv_date = (TextView)view.findViewById(R.id.tv_date);
			holder.tv_orderno = (TextView)view.findViewById(R.id.tv_orderno);
			holder.tv_product = (TextView)view.findViewById(R.id.tv_product);
			holder.tv_slab = (TextView)view.findViewById(R.id.tv_slab);
			view.setTag(holder);
		}
		else
		{	holder = (ViewHolder) view.getTag();	}
		holder.tv_date.setText(array_date[position]);
		holder.tv_orderno.setText(array_orderno[position]);
		holder.tv_product.setText(array_product[position]);
		holder.tv_slab.setText(array_slab[position]);
		return view;
	}
	public static class ViewHolder
	{
		public TextView tv_date, tv_orderno, tv_product, tv_slab;
	}
}
