/*
 * Lets the user attach invoice photos, each with an invoice number, and then submit them together
 * with previously stored coupon codes. Images and numbers are kept in stored preferences as two
 * ",,"-joined strings ("invoice_temp" holds base64 JPEGs and "invoiceno_temp" holds numbers) whose
 * entries line up by position. A running count in "invoice_added" is compared with the target in
 * "invoice_count". The add path runs selectImage, then the camera or gallery, then
 * onActivityResult, save_image_to_memory, show_image_dialog, add_invoice_temp, show_invoice_count
 * and finally show_invoice to rebuild the grid. Once the counts match, the button instead runs
 * validate_invoice, which pads the invoice lists to the coupon count before submit_invoice posts
 * everything and clears the stored keys on success.
 */
package welberia.catchswaadkatyohaar.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.constants.Apis;
import welberia.catchswaadkatyohaar.adapters.Adapter_invoice;
import welberia.catchswaadkatyohaar.constants.Open_home_page;
import welberia.catchswaadkatyohaar.dialoges.Connection_dialog;
import welberia.catchswaadkatyohaar.dialoges.Dialog_reset_data;
import welberia.catchswaadkatyohaar.dialoges.Show_added_coupons;
import welberia.catchswaadkatyohaar.utils.CShowProgress;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen content is inflated into frameLayout inherited from BaseActivity, and all persistent
 * state goes through the inherited get_spdata/add_spdata helpers, so the lists survive leaving and
 * reopening the screen.
 */
public class Add_invoice extends BaseActivity {
    /**
     * Half-size copy of the last picked image, written on the UI thread in onActivityResult and
     * read by the worker thread in save_image_to_memory.
     */
    Bitmap uploading_bitmap;
    /**
     * MediaStore entry created just before launching the camera; the camera writes its full image
     * there and onActivityResult reads it back from this field.
     */
    Uri imageUri;
    Dialog dialog_imagetype;
    /**
     * In-memory copy of "invoice_added", reloaded in onStart and written back on every add or
     * remove in show_invoice_count.
     */
    int invoice_counttt = 0;
    TextView tv_coupons;
    GridView gv_invoice;
    EditText et_invoiceno;
    ImageView iv_delete;
    FrameLayout fl_coupons;
    /**
     * Request code for camera results; the gallery pick uses the literal 2 instead.
     */
    private static final int CAMERA_REQUEST = 1888;
    CShowProgress progress;
    TextView tv_invoicaddedcount;
    TextView tv_submit, tv_error;
    /**
     * Base64 text of the last compressed image, set on a worker thread and read later by
     * show_image_dialog and add_invoice_temp on the UI thread.
     */
    String encodedImage = "", string_success, string_message;
    /**
     * Entry counts of the coupon list and the invoice list, compared in validate_invoice and read
     * by its padding thread.
     */
    int array_send_length = 0, array_current_length = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_add_invoice, frameLayout);
        // The footer is collapsed by zeroing its layout size unless "profile_status" is "Y",
        // compared case-insensitively.
        if (!get_spdata(getApplicationContext(), "profile_status").equalsIgnoreCase("Y")) {
            ll_footerasm.getLayoutParams().height = 0;
            ll_footerasm.getLayoutParams().width = 0;
        }
        tv_coupons = findViewById(R.id.tv_coupons);
        gv_invoice = findViewById(R.id.gv_invoice);
        fl_coupons = findViewById(R.id.fl_coupons);
        iv_delete = findViewById(R.id.iv_delete);
        progress = new CShowProgress();
        tv_invoicaddedcount = findViewById(R.id.tv_invoicaddedcount);
        tv_submit = findViewById(R.id.tv_submit);
        tv_error = findViewById(R.id.tv_error);

        // Shows coupons as added/total straight from the stored strings.
        tv_coupons.setText(get_spdata(this, "coupon_added") + "/" + get_spdata(this, "coupon_count"));

        tv_submit.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
            // The button's role is decided at click time by comparing the stored strings: when
            // added equals target it submits, otherwise it opens the image picker for another
            // invoice.
            if(get_spdata(Add_invoice.this, "invoice_added").equalsIgnoreCase(get_spdata(Add_invoice.this, "invoice_count"))){
                validate_invoice();
            }else {
                selectImage();
            }
        }});

        // invoice_counttt is still 0 here, so with "invoice_count" of "3" this reads 0/3.
        tv_invoicaddedcount.setText(invoice_counttt+ "/" + get_spdata(this, "invoice_count"));
        // Same label rule as in show_invoice_count, so the text matches what the click handler
        // will do.
        if(get_spdata(this, "invoice_added").equalsIgnoreCase(get_spdata(this, "invoice_count"))){
            tv_submit.setText("Submit (दर्ज करें)");
        }else{
            tv_submit.setText("Add Invoice (बिल संलग्न करें)");
        }

        fl_coupons.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
            // The coupon list dialog opens only when "coupon_temp" is neither empty nor the
            // literal text "null".
            if (!get_spdata(Add_invoice.this, "coupon_temp").equalsIgnoreCase("") && !get_spdata(Add_invoice.this, "coupon_temp").equalsIgnoreCase("null")) {
                new Show_added_coupons().dialog_coupons(Add_invoice.this);
            } }});

        iv_delete.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
            // The delete icon only opens the reset confirmation dialog; the clearing itself
            // happens there.
            new Dialog_reset_data().confirmation_dialog(Add_invoice.this);
        }});

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The inherited logo is made unclickable while this screen is in front; onPause makes it
        // clickable again.
        iv_dslogo.setClickable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();


        try {
            // An empty "invoice_added" means nothing is attached yet, so an instruction is shown
            // in place of the grid.
            if (get_spdata(this, "invoice_added").equalsIgnoreCase("") ||
                    get_spdata(this, "invoice_added").equalsIgnoreCase(null)) {
                // The minimum worth is 5000 times the coupon count, e.g. "coupon_count" of "2"
                // gives rs.10000, in both the English and Hindi text.
                tv_error.setText("Please add " + get_spdata(this, "invoice_count") + " invoice(s) for minimum  worth rs." +
                        (5000 * Integer.parseInt(get_spdata(this, "coupon_count"))) +
                        "\n\n\n\nकृप्या न्यूनतम मूल्य rs." + (5000 * Integer.parseInt(get_spdata(this, "coupon_count"))) +
                        " के लिए कुल " + get_spdata(this, "invoice_count") + " बिल संलग्न करें");


            } else {
                // Restoring the counter here lets later increments continue from the stored value
                // instead of from 0.
                invoice_counttt = Integer.parseInt(get_spdata(this, "invoice_added"));
                tv_error.setText("");
                show_invoice();
            }
        }catch (Exception e){}
    }

    @Override
    protected void onPause() {
        super.onPause();
        iv_dslogo.setClickable(true);
    }


    /**
     * Appends the current image and number to their lists. The first entry is written bare and
     * later ones get a ",," prefix, so "A" becomes "A,,B" and both strings keep equal entry
     * counts. An empty value and the text "null" both count as an empty list.
     */
    public void add_invoice_temp(){
        if(get_spdata(this, "invoice_temp").equalsIgnoreCase("") || get_spdata(this, "invoice_temp").equalsIgnoreCase("null")){
            add_spdata(getApplicationContext(),"invoice_temp", encodedImage);
            add_spdata(getApplicationContext(),"invoiceno_temp", et_invoiceno.getText().toString());
        }else {
            add_spdata(getApplicationContext(),"invoice_temp", get_spdata(this, "invoice_temp")+",,"+encodedImage);
            add_spdata(getApplicationContext(),"invoiceno_temp", get_spdata(this, "invoiceno_temp")+",,"+et_invoiceno.getText().toString());
        }
        // Passing 1 increments the counter, which also persists it and redraws the grid.
        show_invoice_count(1);
    }

    /**
     * A count of 1 increments and any other value decrements. The new value is persisted to
     * "invoice_added" before the label and button text are recomputed from it, then the grid is
     * rebuilt.
     */
    public void show_invoice_count(int count){

        if(count==1){
            invoice_counttt++;
        }else {
            invoice_counttt--;
        }
        add_spdata(getApplicationContext(),"invoice_added", invoice_counttt+"");
        tv_invoicaddedcount.setText(invoice_counttt+ "/" + get_spdata(this, "invoice_count"));
        // This reads back the value just written above, so the button flips to Submit exactly when
        // the counter reaches the stored target.
        if(get_spdata(this, "invoice_added").equalsIgnoreCase(get_spdata(this, "invoice_count"))){
            tv_submit.setText("Submit (दर्ज करें)");
        }else{
            tv_submit.setText("Add Invoice (बिल संलग्न करें)");
        }
        show_invoice();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick falls through without showing the progress indicator.
        if (resultCode == RESULT_OK) {
            // The progress indicator opened here is closed in show_image_dialog or in a catch
            // block below.
            progress.showProgress(this);
            if (requestCode == CAMERA_REQUEST) {
                try {
                    // The camera wrote the full image into imageUri through EXTRA_OUTPUT, so the
                    // image is read from that entry rather than from the returned intent.
                    Bitmap thumbnail = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    // Halving both sides cuts pixel count to a quarter, e.g. 4000x3000 becomes
                    // 2000x1500, before compression.
                    uploading_bitmap = Bitmap.createScaledBitmap(thumbnail, thumbnail.getWidth()/2, thumbnail.getHeight()/2,true);
                    save_image_to_memory();
                }catch (Exception e){
                    progress.hideProgress();
                }
            }else if(requestCode ==2){
                try {
                    Uri selectedImage = data.getData();
                    // Asks the content provider for the file path column; when it yields null the
                    // image is decoded from the content stream instead.
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage,filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    c.close();
                    Bitmap thumbnail = picturePath != null ? BitmapFactory.decodeFile(picturePath)
                            : BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
                    uploading_bitmap = Bitmap.createScaledBitmap(thumbnail, thumbnail.getWidth()/2, thumbnail.getHeight()/2, true);
                    save_image_to_memory();
                }catch (Exception e){
                    progress.hideProgress();
                }
            }
        }
    }

    /**
     * Compresses uploading_bitmap to JPEG at quality 50 and base64-encodes it off the UI thread.
     * It then hops back with runOnUiThread, because show_image_dialog creates views and dialogs.
     */
    public void save_image_to_memory(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    uploading_bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    byte[] b = baos.toByteArray();
                    encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show_image_dialog();
                        }
                    });
                }catch (Exception e){
                    progress.hideProgress();
                }
            }
        }).start();
    }


    /**
     * Shows a chooser with camera, gallery and cancel options. Each option first checks its
     * permissions; when they are missing on API 23+, it requests them and leaves the chooser open
     * so the user can tap again after granting.
     */
    private void selectImage() {
        try{
            dialog_imagetype = new Dialog(this);
            dialog_imagetype.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_imagetype.setContentView(R.layout.dialog_selectimageoption);
            dialog_imagetype.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            final LinearLayout ll_cameraimage = dialog_imagetype.findViewById(R.id.ll_camera);
            final LinearLayout ll_singleimage = dialog_imagetype.findViewById(R.id.ll_gallery);
            TextView tv_cancel = dialog_imagetype.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_imagetype.cancel();
                }
            });
            ll_cameraimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The camera path needs both read-storage and camera permissions because
                        // it creates a MediaStore entry and then has the camera fill it.
                        if (getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED
                                && getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "New Picture");
                            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                            // The new entry's URI is kept in imageUri so onActivityResult can load
                            // the captured picture from it.
                            imageUri = getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, CAMERA_REQUEST);
                            dialog_imagetype.cancel();
                        } else {
                            // Below API 23 permissions are granted at install time, so there is
                            // nothing to request and only a log line is written.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkPermissions1();
                            } else
                                Log.e("value", "Not required for requesting runtime permission");
                        }
                    }catch (Exception e){}
                }
            });
            ll_singleimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The gallery path needs only read-storage permission to pick and decode
                        // an existing image.
                        if (getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 2);
                            dialog_imagetype.cancel();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkPermissions2();
                            } else
                                Log.e("value", "Not required for requesting runtime permission");
                        }
                    }catch (Exception e){}
                }
            });
            dialog_imagetype.show();
        }catch (Exception e){}
    }

    /**
     * Permissions requested for the camera option; permissions2 below is the smaller set for the
     * gallery option.
     */
    String permissions1[] = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String permissions2[] = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * Only results carrying this request code are handled in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first grant result is checked, and either outcome is only logged; the user
            // must tap the option again to proceed.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                Log.e("value", "Permission Granted, Now you can save image .");
            else
                Log.e("value", "Permission Denied, You cannot save image.");
        }
    }


    /**
     * Collects the camera permissions not yet granted and requests them in one call. It returns
     * false when a request was made, and true when all are already granted or an exception
     * occurred.
     */
    private boolean checkPermissions1() {
        try {
            List<String> listPermissionsNeeded = new ArrayList<>();
            for (String p : permissions1) {
                int result = ContextCompat.checkSelfPermission(Add_invoice.this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(p);
                }
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(Add_invoice.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
                return false;
            }
        }catch (Exception e){}
        return true;
    }

    /**
     * Same as checkPermissions1 but over the gallery permission list.
     */
    private boolean checkPermissions2() {
        try {
            List<String> listPermissionsNeeded = new ArrayList<>();
            for (String p : permissions2) {
                int result = ContextCompat.checkSelfPermission(Add_invoice.this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(p);
                }
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(Add_invoice.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
                return false;
            }
        }catch (Exception e){}
        return true;
    }

    /**
     * Shows a preview of the image by decoding encodedImage back to a bitmap, and asks for the
     * invoice number. Only Continue with a non-empty number stores the pair; Cancel discards the
     * image.
     */
    private void show_image_dialog(){
        try {
            final Dialog dialog = new Dialog(Add_invoice.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_showimage);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }
            });


            dialog.show();
            final ImageView ic_image = (ImageView) dialog.findViewById(R.id.iv_invoiceimage);
            byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ic_image.setImageBitmap(decodedByte);
            TextView tv_continue = dialog.findViewById(R.id.tv_continue);
            // The field is reassigned to this dialog's EditText each time, so add_invoice_temp
            // reads the number from the latest dialog.
            et_invoiceno = dialog.findViewById(R.id.et_invoiceno);

            tv_continue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // An empty number leaves the dialog open with an error on the field, so
                    // nothing is appended.
                    if(et_invoiceno.length()>0){
                        add_invoice_temp();
                        tv_error.setText("");
                        dialog.cancel();
                    }else {
                        et_invoiceno.setError("Add invoice no.");
                    }

                }
            });

            // Closes the progress indicator opened in onActivityResult once the preview is up.
            progress.hideProgress();
        }catch (Exception e){
            progress.hideProgress();
        }
    }


    /**
     * Rebuilds the grid from the stored lists. When there is no ",," separator the whole string is
     * one entry, otherwise it is split, e.g. "A,,B" gives two cells. The grid is hidden when the
     * count is zero or less.
     */
    public void show_invoice(){


        // Expects "invoice_added" to hold a number; onStart calls this only when it is non-empty,
        // and show_invoice_count writes a number first.
        if(Integer.parseInt(get_spdata(this, "invoice_added"))<=0){
            gv_invoice.setVisibility(View.GONE);
        }else {
            String[] invoices;
            String[] invoicenos;
            if(get_spdata(Add_invoice.this, "invoice_temp").contains(",,")){
                invoices = get_spdata(this, "invoice_temp").split(",,");
                invoicenos = get_spdata(this, "invoiceno_temp").split(",,");
            }else {
                invoices = new String[1];
                invoicenos = new String[1];
                invoices[0] = get_spdata(this, "invoice_temp");
                invoicenos[0] = get_spdata(this, "invoiceno_temp");
            }

            Adapter_invoice invoice_adapter = new Adapter_invoice(this,invoices,invoicenos);
            gv_invoice.setAdapter(invoice_adapter);
            gv_invoice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes one image and number pair and keeps the two lists aligned, then decrements the
     * counter. With a single stored entry both lists are cleared regardless of the arguments.
     */
    public void remove_invoice(String invoice, String invoiceno){
        progress.showProgress(this);

        if(get_spdata(this, "invoice_temp").contains(",,")){
            String invoice_temp, invoiceno_temp;
            List<String> images = new ArrayList<>(Arrays.asList(get_spdata(this, "invoice_temp").split(",,")));
            List<String> numbers = new ArrayList<>(Arrays.asList(get_spdata(this, "invoiceno_temp").split(",,")));
            // Only the first index where both the image and the number match is removed, e.g.
            // images [A,B,A] and numbers [1,2,3] with (A,3) drop index 2, since index 0 matches
            // the image but not the number.
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).equals(invoice) && numbers.get(i).equals(invoiceno)) {
                    images.remove(i);
                    numbers.remove(i);
                    break;
                }
            }
            // Rejoining with ",," restores the same storage format that add_invoice_temp and
            // show_invoice expect.
            invoice_temp = TextUtils.join(",,", images);
            invoiceno_temp = TextUtils.join(",,", numbers);
            add_spdata(getApplicationContext(),"invoice_temp", invoice_temp);
            add_spdata(getApplicationContext(),"invoiceno_temp", invoiceno_temp);
        }else {
            add_spdata(getApplicationContext(),"invoice_temp", "");
            add_spdata(getApplicationContext(),"invoiceno_temp", "");
        }

        // The indicator is hidden before show_invoice_count, which persists the decremented count
        // and redraws the grid.
        progress.hideProgress();
        show_invoice_count(0);
    }

    /**
     * Makes the invoice lists as long as the coupon list before submitting, because the server
     * receives all three as position-aligned lists.
     */
    public void validate_invoice(){
        progress.showProgress(this);

        if(get_spdata(this, "coupon_temp").contains(",,")){
            // A string without ",," counts as one entry, the same rule show_invoice uses.
            array_send_length = get_spdata(this, "coupon_temp").split(",,").length;
        }else {
            array_send_length = 1;
        }


        if(get_spdata(this, "invoice_temp").contains(",,")){
            array_current_length = get_spdata(this, "invoice_temp").split(",,").length;
        }else {
            array_current_length = 1;
        }


        // E.g. with 3 coupons and 1 invoice, two ",,0" entries are appended to each list, giving
        // "X,,0,,0" and "N,,0,,0".
        if(array_current_length == array_send_length){
            submit_invoice();
        }else {
            // Padding runs on a worker thread and submit_invoice is started from the UI thread
            // afterwards; submit_invoice itself starts another thread for the network call.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // pad the invoice lists with "0" entries so they match the coupon count
                    for (int i=0;i<(array_send_length - array_current_length);i++){
                        add_spdata(getApplicationContext(),"invoice_temp", get_spdata(Add_invoice.this, "invoice_temp") +",,0");
                        add_spdata(getApplicationContext(),"invoiceno_temp", get_spdata(Add_invoice.this, "invoiceno_temp") +",,0");
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submit_invoice();
                        }
                    });
                }
            }).start();
        }
    }


    /**
     * Posts the mobile number, session key, device identifier and the three ",,"-joined lists as a
     * form to Apis.InsertCoupon. The single JSON object reply is read for a status and a message,
     * and the result is handled on the UI thread.
     */
    public void submit_invoice(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Apis.InsertCoupon);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Add_invoice.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Add_invoice.this, "session_id")));
                    // On API 28 and above the stored mobile number is sent in the IMEINumber
                    // field; on older versions getDeviceIMEI supplies it.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                        nameValuePairs.add(new BasicNameValuePair("IMEINumber", get_spdata(Add_invoice.this, "mobile")));
                    }else {
                        nameValuePairs.add(new BasicNameValuePair("IMEINumber", getDeviceIMEI()));
                    }
                    // Coupons, invoice numbers and images go as raw ",,"-joined strings, so entry
                    // i of each list belongs together.
                    nameValuePairs.add(new BasicNameValuePair("CouponCode", get_spdata(Add_invoice.this, "coupon_temp")));
                    nameValuePairs.add(new BasicNameValuePair("InvoiceNo", get_spdata(Add_invoice.this, "invoiceno_temp")));
                    nameValuePairs.add(new BasicNameValuePair("imagepath", get_spdata(Add_invoice.this, "invoice_temp")));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body as text and throws for HTTP error
                    // statuses, which lands in the outer catch.
                    String response = httpclient.execute(httppost, responseHandler);
                    System.out.println("Response : " + response);
                    try {
                        // Wrapping the body in brackets turns a single object such as
                        // {"XCNF1":...} into a one-element array; with several objects the last
                        // one's values win.
                        JSONArray json_array = new JSONArray("[" + response + "]");
                        for (int i = 0; i < json_array.length(); i++) {
                            JSONObject json_data = (JSONObject) json_array.get(i);
                            string_success = json_data.getString("XCNF1");
                            string_message = json_data.getString("XCNF2");
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // A status of "0X1", compared case-insensitively, takes the success
                            // branch and clears every coupon and invoice key so the next round
                            // starts empty.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                add_spdata(getApplicationContext(),"invoice_count", "");
                                add_spdata(getApplicationContext(),"coupon_count", "");
                                add_spdata(getApplicationContext(),"coupon_temp", "");
                                add_spdata(getApplicationContext(),"coupon_added", "");
                                add_spdata(getApplicationContext(),"invoice_added", "");
                                add_spdata(getApplicationContext(),"invoice_temp", "");
                                add_spdata(getApplicationContext(),"invoiceno_temp", "");
                                // The first success marks "first_coupon" and opens Gift_slabs,
                                // finishing this screen; later successes go to the home page
                                // instead.
                                if(!get_spdata(getApplicationContext(), "first_coupon").equalsIgnoreCase("y")){
                                    add_spdata(getApplicationContext(),"first_coupon", "y");
                                    Intent intent = new Intent(Add_invoice.this, Gift_slabs.class);
                                    startActivity(intent);
                                    finish();
                                }else {
                                    add_spdata(getApplicationContext(),"first_coupon", "y");
                                    new Open_home_page().open_home(Add_invoice.this);
                                }
                            } else {
                                // Any other status shows the server's XCNF2 message and keeps the
                                // stored lists, including any padding entries added by
                                // validate_invoice.
                                new Connection_dialog().showAlertDialog(Add_invoice.this,"Oops!", string_message, false);
                            }
                        }
                    });
                }catch (Exception e){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Network, HTTP status and JSON errors all end here, showing the
                            // exception message in an alert.
                            new Connection_dialog().showAlertDialog(Add_invoice.this,"Error!", e.getMessage(), false);
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Returns the telephony device id, falling back to the secure ANDROID_ID setting when there is
     * no telephony service or the id is null or empty.
     */
    public String getDeviceIMEI(){
        String deviceUniqueIdentifier = null;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            deviceUniqueIdentifier = tm.getDeviceId();
        }
        if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
            deviceUniqueIdentifier = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceUniqueIdentifier;
    }
}
