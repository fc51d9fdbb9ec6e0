/*
 * Shows a non-cancelable congratulations dialog with a gift image loaded through Glide, the stored
 * user name as heading and the given message. Leaving it happens through three taps: the thanks
 * text and the logo both re-route via Open_home_page, and the logout icon opens Logout_dialog on
 * top. Any exception during setup is swallowed.
 */
package welberia.catchswaadkatyohaar.dialoges;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.activities.BaseActivity;
import welberia.catchswaadkatyohaar.constants.Open_home_page;

import com.bumptech.glide.Glide;

public class Thanks_dialog {
    BaseActivity ba = new BaseActivity();

    public void confirmation_dialog(final Context context ,String message) {
        try {

            final Dialog thanks_dialog = new Dialog(context,
                    R.style.DialogSlideAnimcongratulations);

            thanks_dialog.setContentView(R.layout.dialog_congratulations);
            thanks_dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            ImageView iv_delevery = (ImageView) thanks_dialog.findViewById(R.id.iv_delivery);
            Glide.with(context)
                    .load(R.drawable.gift_delivery)
                    .into(iv_delevery);
            thanks_dialog.show();
            // Made non-cancelable after show, so Back and outside taps do not dismiss it; only the
            // handlers below lead away.
            thanks_dialog.setCancelable(false);


            TextView tv_thanks = (TextView) thanks_dialog.findViewById(R.id.tv_thanks);
            tv_thanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // open_home starts the next screen in a cleared new task, replacing the
                    // screens behind this dialog.
                    new Open_home_page().open_home(context);
                }
            });

            ImageView iv_dslogo = (ImageView) thanks_dialog.findViewById(R.id.iv_dslogo);
            iv_dslogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Open_home_page().open_home(context);
                }
            });
            ImageView iv_logout = (ImageView) thanks_dialog.findViewById(R.id.iv_logout);
            iv_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout asks for confirmation first; declining leaves this dialog in place.
                    new Logout_dialog().dialog_for_logout(context);

                }
            });

            TextView tv_heading = (TextView) thanks_dialog.findViewById(R.id.tv_heading);
            // The heading shows whatever is stored under "username".
            tv_heading.setText(ba.get_spdata(context,"username"));

            TextView tv_message = (TextView) thanks_dialog.findViewById(R.id.tv_message);
            tv_message.setText(message);
        } catch (Exception e) {

        }
    }
}
