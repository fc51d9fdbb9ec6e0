/*
 * Shows a list of plain strings, one per row, in the list_item_qrcodes row layout. getCount
 * follows the array length. getView inflates a row only when the list hands back no recycled view,
 * caching its TextView in a ViewHolder tag; recycled rows only get new text.
 */
package welberia.catchswaadkatyohaar.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import welberia.catchswaadkatyohaar.R;

public class Adapter_coupons extends BaseAdapter implements OnClickListener
{
	private LayoutInflater inflater = null;
	private Activity activity;
	private String[] array_coupons;

	public Adapter_coupons(Activity act, String[] array_coupons)
	{
		this.array_coupons = array_coupons;
		activity = act;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount()
	{
		// The array must be non-null; an empty array gives an empty list.
		return array_coupons.length;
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
		if (view == null)
		{
			view = inflater.inflate(R.layout.list_item_qrcodes, null);
			holder = new ViewHolder();
			holder.tv_qrcode = (TextView)view.findViewById(R.id.tv_qrcode);
			// The tag lets later calls for a recycled row skip findViewById.
			view.setTag(holder);
		}
		else
		{	holder = (ViewHolder) view.getTag();	}
		// The text is set as-is, with no HTML parsing.
		holder.tv_qrcode.setText(array_coupons[position]);
		return view;
	}
	@Override
	public void onClick(View view)
	{
	}
	private class OnItemClickListener implements OnClickListener
	{
		private int mPosition;
		OnItemClickListener(int position)
		{
			mPosition = position;
		}
		@Override
		public void onClick(View arg0)
		{
		}
	}
	public static class ViewHolder
	{
		public TextView tv_qrcode;
	}
}
