/*
 * Shows a non-cancellable, spinner-only dialog until hideProgress is called. A second showProgress
 * while one is already up is ignored, so repeated calls don't stack dialogs.
 */
package welberia.catchswaadkatyohaar.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

public class CShowProgress {

    Dialog dialog;

    public void showProgress(Context context) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key cannot dismiss this dialog, so every showProgress needs a matching
        // hideProgress.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void hideProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
