/*
 * Feeds a ledger ListView from five parallel string arrays, one entry per row. Each cell is
 * rendered as HTML so rows can carry markup. Rows reuse recycled views through a ViewHolder stored
 * as the view's tag.
 */
package welberia.catchswaadkatyohaar.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import welberia.catchswaadkatyohaar.R;

public class Adapter_my_account extends BaseAdapter
{
	private LayoutInflater inflater = null;
	/**
	 * These are parallel arrays indexed by row. getCount reads only array_date, so every other
	 * array must be at least as long, or getView throws ArrayIndexOutOfBoundsException.
	 */
	private String[] array_date, array_type, array_credit, array_debit, array_balance;

	public Adapter_my_account(Activity act, String[] array_date, String[] array_type, String[] array_credit,
	                          String[] array_debit, String[] array_balance)
	{
		this.array_date = array_date;
		this.array_type = array_type;
		this.array_credit = array_credit;
		this.array_debit = array_debit;
		this.array_balance = array_balance;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount()
	{
		return array_date.length;
	}
	/**
	 * Returns the position boxed as an Integer, not the row's data.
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
		// Inflates with no parent, so the layout root's layout parameters are ignored. The holder
		// caches the five lookups for later reuse of this view.
		if (view == null)
		{
			view = inflater.inflate(R.layout.list_item_my_account, null);
			holder = new ViewHolder();
			holder.tv_date = (TextView)view.findViewById(R.id.tv_date);
			holder.tv_type = (TextView)view.findViewById(R.id.tv_type);
			holder.tv_credit = (TextView)view.findViewById(R.id.tv_credit);
			holder.tv_debit = (TextView)view.findViewById(R.id.tv_debit);
			holder.tv_balance = (TextView)view.findViewById(R.id.tv_balance);
			view.setTag(holder);
		}
		else
		{	holder = (ViewHolder) view.getTag();	}
		// the last row holds the totals in <b>...</b>
		holder.tv_date.setText(Html.fromHtml(array_date[position]));
		holder.tv_type.setText(Html.fromHtml(array_type[position]));
		holder.tv_credit.setText(Html.fromHtml(array_credit[position]));
		holder.tv_debit.setText(Html.fromHtml(array_debit[position]));
		holder.tv_balance.setText(Html.fromHtml(array_balance[position]));
		return view;
	}
	public static class ViewHolder
	{
		public TextView tv_date, tv_type, tv_credit, tv_debit, tv_balance;
	}
}
