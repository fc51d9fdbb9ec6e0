/*
 * Shows invoice images in a list, each decoded from a Base64 string, with a cross control that
 * asks before removal. getView decodes the row's image and binds the cross to confirmation_dialog
 * with that row's image string and number. A YES answer hands both back to the hosting Add_invoice
 * activity, which does the removal. The two arrays are parallel: index i of array_invoiceno
 * belongs to the image at index i.
 */
package welberia.catchswaadkatyohaar.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.activities.Add_invoice;

public class Adapter_invoice extends BaseAdapter implements OnClickListener
{
	private LayoutInflater inflater = null;
	private Activity activity;
	private String[] array_invoice;
	private String[] array_invoiceno;

	public Adapter_invoice(Activity act, String[] array_invoice, String[] array_invoiceno)
	{
		this.array_invoice = array_invoice;
		this.array_invoiceno = array_invoiceno;
		activity = act;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount()
	{
		// The row count comes from the image array only, so array_invoiceno must be at least as
		// long.
		return array_invoice.length;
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
			view = inflater.inflate(R.layout.list_item_invoice, null);
			holder = new ViewHolder();
			holder.iv_invoice = (ImageView)view.findViewById(R.id.iv_invoice);
			holder.ll_cross = (LinearLayout)view.findViewById(R.id.ll_cross);
			view.setTag(holder);
		}
		else
		{	holder = (ViewHolder) view.getTag();	}
		// invoice images are held as Base64-encoded strings
		byte[] decodedString = Base64.decode(array_invoice[position], Base64.DEFAULT);
		// BitmapFactory returns null when the bytes are not a decodable image, and
		// setImageBitmap(null) then shows no image rather than failing.
		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		holder.iv_invoice.setImageBitmap(decodedByte);
		// The listener is replaced on every bind, so a recycled row always removes the entry at
		// its current position.
		holder.ll_cross.setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{	confirmation_dialog(array_invoice[position], array_invoiceno[position]);	}
		});
		return view;
	}
	@Override
	public void onClick(View view)
	{
	}
	public void confirmation_dialog(final String invoice_image, final String invoice_imageno)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Confirmation")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("Do you want to remove this image.. ?\n\n" +
							"(क्या आप इस बिल को हटाना चाहते हैं ?)")
					.setPositiveButton("YES (हाँ)", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{((Add_invoice)activity).remove_invoice(invoice_image, invoice_imageno);	}
					})
					.setNegativeButton("NO (नहीं)", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{	dialog.cancel();	}
					});
			builder.show();
		}
		catch (Exception e)
		{
		}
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
		public ImageView iv_invoice;
		LinearLayout ll_cross;
	}
}
