/*
 * Shows a simple alert whose message is rendered as HTML, with a success or failure icon chosen by
 * the status flag. One specific message about an already registered mobile number gets extra
 * handling that sends the user back to Login. Any exception while building or showing the dialog
 * is swallowed, so a failure simply shows nothing.
 */
package welberia.catchswaadkatyohaar.dialoges;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.activities.Login;

public class Connection_dialog {

    /**
     * Function to display simple Alert Dialog
     *
     * @param context - application context
     * @param title   - alert dialog title
     * @param message - alert message
     * @param status  - success/failure (used to set icon)
     */

    public void showAlertDialog(final Context context, String title, final String message, Boolean status) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            // Setting Dialog Title
            alertDialog.setTitle(title);
            // Setting Dialog Message
            alertDialog.setMessage(Html.fromHtml(message));
            // Setting Icon to Dialog
            alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
            // Setting OK Button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only this exact text, compared ignoring case, triggers navigation; any other
                    // message just closes the dialog. The new-task and clear-task flags let the
                    // start work from a non-activity context and drop the current screens.
                    if (message.equalsIgnoreCase("Mobile No Already Registered, Please Login As Existing User")) {
                        Intent in_retailing = new Intent(context, Login.class);
                        in_retailing.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        in_retailing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(in_retailing);
                    }


                }
            });

            // The dialog is made non-cancelable only when the message equals this text ignoring
            // case, so Back cannot dismiss it.
            if (message.equalsIgnoreCase("Mobile No Already Registered,Please Login As Existing User")) {
                alertDialog.setCancelable(false);
            }
            alertDialog.show();


            // The message view exists only after show() has built the dialog, which is why
            // resizing follows it.
            TextView textMessage = (TextView) alertDialog.findViewById(android.R.id.message);
            textMessage.setTextSize(12);
        } catch (Exception e) {

        }


    }
}
