/*
 * Confirms logout and, on YES, wipes all stored preferences and opens Login in a fresh task; on NO
 * it only cancels. After showing, it tints the platform title divider and title text with the
 * app's primary color. Exceptions are swallowed, so a missing view only skips styling, since the
 * dialog is already shown by then.
 */
package welberia.catchswaadkatyohaar.dialoges;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.activities.Login;

import com.github.rtoshiro.secure.SecureSharedPreferences;

public class Logout_dialog {

    Context context;
    public void dialog_for_logout(Context context) {
        try {
            this.context = context;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
            // Setting Dialog Title
            alertDialogBuilder.setTitle("Logout").setIcon(android.R.drawable.ic_dialog_alert);
// Setting Dialog Message
            alertDialogBuilder
                    .setMessage("Do you want to continue.. ?" + "\n\n" + "(क्या आप बाहर निकलना चाहते हैं?)")
                    .setPositiveButton("YES (हाँ)", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {

                            // Clearing removes every key, including session_id, so a later
                            // Open_home_page.open_home call routes to Login.
                            new SecureSharedPreferences(context).edit().clear().commit();



                            // The clear-task and new-task flags drop all current screens, so Back
                            // cannot return to a logged-in page.
                            Intent in_login = new Intent(context, Login.class);
                            in_login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            in_login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(in_login);

                        }
                    })
                    .setNegativeButton("NO (नहीं)", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            dialog.cancel();

                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.show();
            // getIdentifier looks up the platform ids by name and returns 0 when a theme lacks
            // them; findViewById then gives null and the next line throws into the empty catch,
            // skipping the remaining styling.
            int dividerId = alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider",null,null);
            View divider = alertDialog.findViewById(dividerId);
            divider.setBackgroundColor(this.context.getResources().getColor(R.color.colorPrimary));
            int textViewId = alertDialog.getContext().getResources().getIdentifier("android:id/alertTitle",null,null);
            TextView tv = (TextView) alertDialog.findViewById(textViewId);
            tv.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));



        }catch (Exception ex)
        {

        }
    }

}
