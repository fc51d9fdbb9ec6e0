/*
 * Collects a fixed number of coupon codes, typed or scanned by the camera, checks each against a
 * server and keeps the accepted ones in shared preferences before moving on to invoice entry. On
 * first use a dialog asks for the coupon and invoice counts and stores them. Each code goes
 * through validate_coupon on a worker thread. On success add_coupons_temp appends it to
 * "coupon_temp" and show_coupon_count updates "coupon_added". The activity then restarts itself,
 * or opens Add_invoice once the added count equals "coupon_count". The camera is rebuilt on each
 * resume and released on pause.
 */
package welberia.catchswaadkatyohaar.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.constants.Apis;
import welberia.catchswaadkatyohaar.dialoges.Connection_dialog;
import welberia.catchswaadkatyohaar.dialoges.Dialog_reset_data;
import welberia.catchswaadkatyohaar.dialoges.Show_added_coupons;
import welberia.catchswaadkatyohaar.utils.CShowProgress;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Scan_new extends BaseActivity {

    SurfaceView surfaceView;
    TextView txtBarcodeValue, tv_addcode, tv_counttt, tv_coupons;
    GridView gv_qrcode;
    FrameLayout fl_coupons;
    EditText et_coupon;
    ImageView iv_delete;

    /**
     * Request code sent with the camera permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    private CameraSource cameraSource;
    private BarcodeDetector barcodeDetector;
    /**
     * Raw value of the last scanned barcode: the email address for email barcodes, otherwise the
     * display value.
     */
    String intentData = "";
    boolean isEmail = false;
    /**
     * Code being validated. The manual entry or the scanner sets it, the worker thread sends it,
     * and add_coupons_temp stores it, so it must stay unchanged until validation finishes.
     */
    String str_sendbarcode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_s_can__new, frameLayout);
        progress = new CShowProgress();
        fl_coupons = findViewById(R.id.fl_coupons);
        tv_coupons = findViewById(R.id.tv_coupons);
        iv_delete = findViewById(R.id.iv_delete);

        // No stored "first_coupon" (empty or the literal text "null") hides the base-class footer
        // by setting its layout size to 0 by 0.
        if (get_spdata(getApplicationContext(), "first_coupon").equalsIgnoreCase("") || get_spdata(getApplicationContext(), "first_coupon").equalsIgnoreCase("null")) {
            ll_footerasm.getLayoutParams().height = 0;
            ll_footerasm.getLayoutParams().width = 0;
        }

        try {
            // Restores the in-memory count from "coupon_added" after a restart. If the stored text
            // is not an integer, the exception is swallowed and the count stays 0.
            if (!get_spdata(Scan_new.this, "coupon_added").equalsIgnoreCase("") && !get_spdata(Scan_new.this, "coupon_added").equalsIgnoreCase(null)) {
                couponnnn_counttt = Integer.parseInt(get_spdata(Scan_new.this, "coupon_added"));
            }
        } catch (Exception e) {
        }

        // With no invoice count stored yet, the counts dialog is shown. Otherwise progress is
        // shown as "added/target", and a finished set goes straight to Add_invoice.
        if (get_spdata(Scan_new.this, "invoice_count").equalsIgnoreCase("") || get_spdata(Scan_new.this, "invoice_count").equalsIgnoreCase(null)) {
            selectcount();

        } else {
            tv_coupons.setText(couponnnn_counttt + "/" + get_spdata(Scan_new.this, "coupon_count"));

            // Compares the stored texts, not numbers, so "3" equals "3" and the set counts as
            // complete.
            if (get_spdata(Scan_new.this, "coupon_added").equalsIgnoreCase(get_spdata(Scan_new.this, "coupon_count"))) {
                startActivity(new Intent(Scan_new.this, Add_invoice.class));
                finish();
            }
        }

        fl_coupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The added-coupons dialog opens only when at least one code is stored.
                if (!get_spdata(Scan_new.this, "coupon_temp").equalsIgnoreCase("") && !get_spdata(Scan_new.this, "coupon_temp").equalsIgnoreCase("null")) {

                    new Show_added_coupons().dialog_coupons(Scan_new.this);
                }
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Dialog_reset_data().confirmation_dialog(Scan_new.this);
            }
        });

        initViews();
    }

    private void initViews() {
        txtBarcodeValue = findViewById(R.id.txtBarcodeValue);
        surfaceView = findViewById(R.id.surfaceView);
        gv_qrcode = (GridView) findViewById(R.id.gv_qrcode);
        tv_addcode = findViewById(R.id.tv_addcode);
        tv_counttt = findViewById(R.id.tv_counttt);
        et_coupon =  findViewById(R.id.et_coupon);

        // Manual entry: an empty field, or a code already in the ",,"-joined "coupon_temp" list,
        // is flagged on the field, and nothing is sent.
        tv_addcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_coupon.length() > 0) {
                    str_sendbarcode = et_coupon.getText().toString();

                    // Example: "coupon_temp" = "A,,B" splits to [A, B], so typing "B" is rejected
                    // as a duplicate.
                    if (!Arrays.asList(get_spdata(Scan_new.this, "coupon_temp").split(",,")).contains(str_sendbarcode)) {
                        validate_coupon();
                    } else {
                        et_coupon.setError("Coupon already added");
                    }

                } else {
                    et_coupon.setError("Fill Coupon Code");
                }
            }
        });
    }

    /**
     * Runs from onResume, so each resume builds a fresh detector, camera source and surface
     * callback, replacing those released in onPause.
     */
    private void initialiseDetectorsAndSources() {
        barcodeDetector = new BarcodeDetector.Builder(Scan_new.this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();
        // Requests a 1920x1080 preview with autofocus. The camera feeds frames to barcodeDetector,
        // whose processor is set below.
        cameraSource = new CameraSource.Builder(Scan_new.this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Starts the preview only with camera permission. Otherwise it asks, and
                    // onRequestPermissionsResult recreates the activity so this callback runs
                    // again.
                    if (ActivityCompat.checkSelfPermission(Scan_new.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(Scan_new.this, new
                                String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the preview when the surface goes away; release happens separately in
                // onPause.
                cameraSource.stop();
            }
        });


        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            // Set on the first non-empty detection, so later frames from this processor are
            // ignored until a new one is built on resume.
            boolean scanned;

            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0 && !scanned) {
                    scanned = true;
                    // Detections arrive off the UI thread, so the handling is posted to a view to
                    // run on the main thread, where views and preferences are touched.
                    txtBarcodeValue.post(new Runnable() {

                        @Override
                        public void run() {

                            if (barcodes.valueAt(0).email != null) {
                                txtBarcodeValue.removeCallbacks(null);
                                intentData = barcodes.valueAt(0).email.address;
                            } else {
                                isEmail = false;
                                intentData = barcodes.valueAt(0).displayValue;
                            }

                            str_sendbarcode = intentData;

                            //Stop After One Scan
                            barcodeDetector.release();

                            // Same duplicate check as manual entry; a repeated scan shows an alert
                            // instead of calling the server.
                            if (!Arrays.asList(get_spdata(Scan_new.this, "coupon_temp").split(",,")).contains(str_sendbarcode)) {
                                validate_coupon();
                            } else {
                                new Connection_dialog().showAlertDialog(Scan_new.this, "Oops!", "Coupon already added", false);
                            }

                        }
                    });

                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera and detector on pause; onResume builds new ones, so the camera is
        // not held while the activity is in the background.
        cameraSource.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted camera request recreates the activity; a denial leaves the preview blank
        // with no further prompt.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        initialiseDetectorsAndSources();

    }

    Dialog dialog_imagecount;

    /**
     * Counts dialog shown when no invoice count is stored. Cancel finishes the activity; continue
     * stores "invoice_count" and "coupon_count" and updates the progress label.
     */
    private void selectcount() {
        try {
            dialog_imagecount = new Dialog(Scan_new.this);
            dialog_imagecount.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_imagecount.setContentView(R.layout.dialog_selectcount);
            dialog_imagecount.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));

            ((TextView) dialog_imagecount.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            final TextView tv_couponcount = (TextView) dialog_imagecount.findViewById(R.id.tv_couponcount);
            final TextView tv_invoicecount = (TextView) dialog_imagecount.findViewById(R.id.tv_invoicecount);
            ((TextView) dialog_imagecount.findViewById(R.id.tv_continue)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue is refused while either count reads "0"; setError("") marks the
                    // offending field without message text.
                    if (tv_invoicecount.getText().toString().equalsIgnoreCase("0") || tv_couponcount.getText().toString().equalsIgnoreCase("0")) {
                        if (tv_invoicecount.getText().toString().equalsIgnoreCase("0")) {
                            tv_invoicecount.setError("");
                        }
                        if (tv_couponcount.getText().toString().equalsIgnoreCase("0")) {
                            tv_couponcount.setError("");
                        }
                    } else {
                        add_spdata(getApplicationContext(), "invoice_count", tv_invoicecount.getText().toString());
                        add_spdata(getApplicationContext(), "coupon_count", tv_couponcount.getText().toString());
                        tv_coupons.setText(couponnnn_counttt + "/" + get_spdata(Scan_new.this, "coupon_count"));

                        dialog_imagecount.cancel();
                    }

                }
            });
            // Not cancelable, so the user must either continue with valid counts or cancel out of
            // the activity.
            dialog_imagecount.setCancelable(false);
            dialog_imagecount.show();

            ImageView iv_minuscoupon = (ImageView) dialog_imagecount.findViewById(R.id.iv_minuscoupon);
            ImageView iv_pluscoupon = (ImageView) dialog_imagecount.findViewById(R.id.iv_pluscoupon);
            ImageView iv_minusinvoice = (ImageView) dialog_imagecount.findViewById(R.id.iv_minusinvoice);
            ImageView iv_plusinvoice = (ImageView) dialog_imagecount.findViewById(R.id.iv_plusinvoice);

            //Listeners
            iv_pluscoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The counter text itself holds the value: each tap parses it and writes back
                    // one more.
                    tv_couponcount.setText("" + (Integer.parseInt(tv_couponcount.getText().toString()) + 1));
                }
            });

            iv_minuscoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Decrement stops at 1, so a count lowered with the minus button never reaches
                    // 0.
                    if (Integer.parseInt(tv_couponcount.getText().toString()) > 1) {
                        tv_couponcount.setText("" + (Integer.parseInt(tv_couponcount.getText().toString()) - 1));
                    }

                }
            });

            iv_plusinvoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    tv_invoicecount.setText("" + (Integer.parseInt(tv_invoicecount.getText().toString()) + 1));
                }
            });

            iv_minusinvoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Integer.parseInt(tv_invoicecount.getText().toString()) > 1) {
                        tv_invoicecount.setText("" + (Integer.parseInt(tv_invoicecount.getText().toString()) - 1));
                    }
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Called on the UI thread after a successful validation. Example: "coupon_temp" = "A" and code
     * "B" gives "A,,B"; an empty or "null" value gives just "B".
     */
    public void add_coupons_temp() {

        if (!get_spdata(Scan_new.this, "coupon_temp").equalsIgnoreCase("") && !get_spdata(Scan_new.this, "coupon_temp").equalsIgnoreCase("null")) {

            add_spdata(getApplicationContext(), "coupon_temp", get_spdata(Scan_new.this, "coupon_temp") + ",," + str_sendbarcode);
        } else {
            add_spdata(getApplicationContext(), "coupon_temp", str_sendbarcode);
        }

        show_coupon_count();

        et_coupon.setText("");

    }

    /**
     * In-memory mirror of "coupon_added", restored in onCreate and increased once per accepted
     * coupon.
     */
    int couponnnn_counttt = 0;

    /**
     * Increments and persists the count before comparing it as text with "coupon_count". Example:
     * target "3", count 2 becomes 3, stored "3" matches, so Add_invoice opens.
     */
    public void show_coupon_count() {


        couponnnn_counttt++;


        add_spdata(getApplicationContext(), "coupon_added", "" + couponnnn_counttt);

        tv_coupons.setText(couponnnn_counttt + "/" + get_spdata(Scan_new.this, "coupon_count"));

        if (get_spdata(Scan_new.this, "coupon_added").equalsIgnoreCase(get_spdata(Scan_new.this, "coupon_count"))) {
            startActivity(new Intent(Scan_new.this, Add_invoice.class));
            finish();
        } else {
            // Otherwise the activity restarts with extra "type" = "new". The new instance re-reads
            // the count and builds a fresh scanner for the next code.
            Intent i = new Intent(Scan_new.this, Scan_new.class);
            i.putExtra("type", "new");
            startActivity(i);
            finish();
        }


    }

    CShowProgress progress;

    // Validate Coupon
    public void validate_coupon() {

        // Shows progress, then posts the mobile number, session key and code as a form on a
        // background thread, since Android forbids network calls on the main thread.
        progress.showProgress(Scan_new.this);
        new Thread() {
            public void run() {
                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Apis.ValidateCoupon);

                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Scan_new.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Scan_new.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CouponCode", str_sendbarcode));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request
                    String response = httpclient.execute(httppost, new BasicResponseHandler());
                    // Logs the raw server reply to standard output.
                    System.out.println("Response : " + response);

                    try {
                        // The reply is a single JSON object; wrapping it in brackets parses it as
                        // an array of one, so the loop runs once.
                        JSONArray jsonarray = new JSONArray("[" + response + "]");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonarray.get(i);

                            // Stored in fields written here and read later on the UI thread in
                            // runOnUiThread.
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");

                            if (string_success.equalsIgnoreCase("0X0")) {
                                // A missing "dstlists" defaults to "[]" so the loop runs zero
                                // times; otherwise the last entry's "Column1" replaces the
                                // message.
                                JSONArray jsonarray_lists = new JSONArray(jsonObject.optString("dstlists", "[]"));

                                for (int j = 0; j < jsonarray_lists.length(); j++) {
                                    JSONObject jsonObject_lists = (JSONObject) jsonarray_lists.get(j);

                                    string_message = jsonObject_lists.getString("Column1");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Rethrows so any parse failure reaches the outer catch and is reported
                        // like a network error.
                        throw e;
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {

                            progress.hideProgress();

                            // Only a code of "0X1" accepts the coupon; any other code, including
                            // "0X0", shows the server message in an alert whose OK restarts the
                            // scan.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                add_coupons_temp();
                            } else {
                                showAlertDialog(Scan_new.this, "Oops!", string_message, false);
                            }

                        }
                    });
                } catch (Exception e) {
                    // Any failure, whether no connection, a non-2xx status (which
                    // BasicResponseHandler throws on) or bad JSON, hides progress and shows the
                    // same connectivity message.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(Scan_new.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Outcome of the last validation, written by the worker thread before runOnUiThread and read
     * inside it.
     */
    String string_success, string_message;

    // Show Alerts
    public void showAlertDialog(Context context, String title,
                                String message, Boolean result) {
        try {
            // The message is rendered as HTML, and the icon is chosen by result. The dialog is not
            // cancelable, so OK is the only way out, and it restarts this activity with extra
            // "type" = "new". Any exception while building the dialog is swallowed.
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            // Setting Dialog Title
            alertDialog.setTitle(title);

            // Setting Dialog Message
            alertDialog.setMessage(Html.fromHtml(message));

            // Setting Icon to Dialog
            alertDialog.setIcon((result) ? R.drawable.success : R.drawable.fail);

            // Setting OK Button
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(Scan_new.this, Scan_new.class);
                    i.putExtra("type", "new");
                    startActivity(i);
                    finish();
                }
            });

            alertDialog.show();
            ((TextView) alertDialog.findViewById(android.R.id.message)).setTextSize(12);
            alertDialog.setCancelable(false);
        } catch (Exception e) {

        }
    }
}
