/*
 * Asks the user to confirm discarding coupons and invoices entered in the current session. On YES
 * it overwrites the related preference keys with empty strings and then re-routes through
 * Open_home_page; on NO it only cancels the dialog. Exceptions while building the dialog are
 * swallowed.
 */
package welberia.catchswaadkatyohaar.dialoges;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import welberia.catchswaadkatyohaar.activities.BaseActivity;
import welberia.catchswaadkatyohaar.constants.Open_home_page;

public class Dialog_reset_data {

    /**
     * Used here only for its add_spdata preference helper; it is never started as a screen.
     */
    BaseActivity ba = new BaseActivity();

    public void confirmation_dialog(final Activity context) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
// Setting Dialog Title
            alertDialogBuilder.setTitle("Confirmation").setIcon(android.R.drawable.ic_dialog_alert);
// Setting Dialog Message
            alertDialogBuilder
                    .setMessage("Do you want to remove recently added coupons and invoices ?" + "\n\n" + "(क्या आप हाल ही में जोड़े गए कूपन और बिल को हटाना चाहते हैं?)")
                    .setPositiveButton("YES (हाँ)", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {

                            // Keys are set to "" rather than removed, which
                            // Open_home_page.get_spdata reads the same as a missing key.
                            ba.add_spdata(context, "invoice_count", "");
                            ba.add_spdata(context, "coupon_count", "");

                            ba.add_spdata(context, "coupon_temp", "");
                            ba.add_spdata(context, "coupon_added", "");
                            ba.add_spdata(context, "invoice_added", "");
                            ba.add_spdata(context, "invoice_temp", "");
                            ba.add_spdata(context, "invoiceno_temp", "");


                            // Routing happens after the reset, so it still follows the untouched
                            // session, login-type, profile and first_coupon values.
                            new Open_home_page().open_home(context);

                        }
                    })
                    .setNegativeButton("NO (नहीं)", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            dialog.cancel();

                        }
                    });
            alertDialogBuilder.show();


        } catch (Exception e) {

        }


    }
}
