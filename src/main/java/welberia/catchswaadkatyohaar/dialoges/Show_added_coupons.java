/*
 * Opens a dialog listing the coupons held in the coupon_temp preference in a grid, with a Cancel
 * text that closes it. Errors while building it are swallowed.
 */
package welberia.catchswaadkatyohaar.dialoges;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.activities.BaseActivity;
import welberia.catchswaadkatyohaar.adapters.Adapter_coupons;

public class Show_added_coupons {

    Activity context;
    BaseActivity ba = new BaseActivity();

    public void dialog_coupons(final Activity context) {
        try {
            this.context = context;
            final Dialog dialog_couponslist = new Dialog(context);
            dialog_couponslist.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_couponslist.setContentView(R.layout.dialog_couponslist);
            dialog_couponslist.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tv_cancel = (TextView) dialog_couponslist.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_couponslist.cancel();
                }
            });
            dialog_couponslist.show();
            GridView gv_coupons= (GridView) dialog_couponslist.findViewById(R.id.gv_coupons);

            String[] coupons;
            // Stored coupons are separated by a double comma: "A,,B,,C" splits to three items, and
            // trailing empties are dropped, so "A,,B,," gives two. A value with only single commas
            // such as "A,B" stays one item, and a value with no comma, including "", becomes a
            // one-element array.
            if (ba.get_spdata(context, "coupon_temp").contains(",")) {
                coupons = ba.get_spdata(context, "coupon_temp").split(",,");
            } else {
                coupons = new String[1];
                coupons[0] = ba.get_spdata(context, "coupon_temp");
            }
            gv_coupons.setAdapter(new Adapter_coupons(context,coupons));

        } catch (Exception e) {

        }
    }
}
