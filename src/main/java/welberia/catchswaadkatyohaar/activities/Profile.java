/*
 * Lets the user fill in and submit a shop profile, and shows the stored profile again once it has
 * been saved. onCreate binds the form and picks one of two modes from the stored "profile_status"
 * flag. With "Y" it loads the saved details through get_profiledetails and hides submit. Otherwise
 * a six-digit PIN triggers get_city_state to prefill city and state, and submit runs
 * update_profile. A photo from the camera or the gallery passes through save_image_to_memory into
 * encodedImage, and update_profile later posts that string. Each network call runs on its own
 * thread and shares string_success, string_message and the str_* fields, then posts UI work back
 * to the main thread.
 */
package welberia.catchswaadkatyohaar.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.constants.Apis;
import welberia.catchswaadkatyohaar.constants.Open_home_page;
import welberia.catchswaadkatyohaar.dialoges.Connection_dialog;
import welberia.catchswaadkatyohaar.utils.CShowProgress;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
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

public class Profile extends BaseActivity {

    TextView tv_submit;
    ImageView iv_camera, iv_profileimage;

    /**
     * Form inputs that the submit check validates and update_profile reads; et_state is filled by
     * the PIN lookup and is never validated.
     */
    EditText et_name, et_emailid,et_pin, et_city, et_state, et_address, et_shopname, et_alternatemobile;
    CShowProgress progress;

    Dialog dialog_imagetype;

    /**
     * Request code for the camera intent; the gallery intent uses the literal 2 instead, and
     * onActivityResult tells the two apart by these values.
     */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Set by onActivityResult from either source, then read on a worker thread by
     * save_image_to_memory; it stays null until an image is picked.
     */
    Bitmap uploading_bitmap = null;
    /**
     * Base64 JPEG of the chosen picture, sent as ImageByteArray; it stays empty when no picture
     * was chosen, so the update then posts an empty value.
     */
    String encodedImage = "";

    /**
     * Only this code is handled in onRequestPermissionsResult; checkPermissions1 and
     * checkPermissions2 request with code 100 instead.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the base activity's frameLayout rather than set as the
        // content view, which keeps the shared footer views (ll_footerasm, ll_profile) that later
        // lines change.
        getLayoutInflater().inflate(R.layout.activity_profile, frameLayout);

        progress = new CShowProgress();

        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_profileimage = (ImageView) findViewById(R.id.iv_profileimage);

        tv_submit = (TextView) findViewById(R.id.tv_submit);

        et_name = (EditText) findViewById(R.id.et_name);
        et_emailid = (EditText) findViewById(R.id.et_emailid);
        et_pin = (EditText) findViewById(R.id.et_pin);
        et_city = (EditText) findViewById(R.id.et_city);
        et_state = (EditText) findViewById(R.id.et_state);
        et_address = (EditText) findViewById(R.id.et_address);
        et_shopname = (EditText) findViewById(R.id.et_shopname);
        et_alternatemobile = (EditText) findViewById(R.id.et_alternatemobile);

        iv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when name, city, address and shop name are non-empty, the PIN has
                // exactly 6 characters, the alternate mobile has exactly 10, and the email is
                // either empty or matches emailPattern; state is not checked.
                if(et_name.length()>0&&et_pin.length()==6&&et_city.length()>0&&et_address.length()>0&&et_alternatemobile.length()==10&&
                        (((et_emailid.getText().toString().matches(emailPattern) && et_emailid.length() > 0) ||
                                (et_emailid.length() == 0))&&et_shopname.length()>0))
                {
                    update_profile();
                }
                else
                {
                    // The checks are separate ifs rather than else-ifs, so every failing field
                    // gets its error at once; for example, a five-character PIN and an empty
                    // address both get marked.
                    if (et_name.length() == 0) {
                        et_name.setError("Fill name");
                    }
                    if (et_pin.length() != 6) {
                        et_pin.setError("Invalid PIN");
                    }
                    if (et_city.length() == 0) {
                        et_city.setError("Invalid PIN");
                    }
                    if (et_address.length() == 0) {
                        et_address.setError("Fill address");
                    }
                    if (et_alternatemobile.length() != 10) {
                        et_alternatemobile.setError("Invalid mobile no");
                    }
                    if(et_shopname.length()==0)
                    {
                        et_shopname.setError("Fill business name");
                    }
                    // An empty email is allowed, so the error appears only when some text is
                    // present and does not match the pattern.
                    if (!et_emailid.getText().toString().matches(emailPattern) && et_emailid.length() > 0) {
                        et_emailid.setError("Invalid email-id");
                    }
                }
            }
        });

        // With "Y" the form becomes a view of the saved profile with no submit button. Any other
        // value treats this as a first-time setup and shrinks the footer to zero size.
        if(get_spdata(getApplicationContext(),"profile_status").equalsIgnoreCase("Y"))
        {
            get_profiledetails();
            tv_submit.setVisibility(View.GONE);
        }
        else
        {
            ll_footerasm.getLayoutParams().height = 0;
            ll_footerasm.getLayoutParams().width = 0;
            tv_heading.setText("Welcome!");
        }

        et_pin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The lookup fires on every edit that leaves exactly 6 characters, so typing the
                // sixth digit or editing back to six starts a new request.
                if(s.length()==6)
                {
                    // In saved-profile mode get_profiledetails sets et_pin through setText, which
                    // also fires this watcher; this check stops that load from starting a PIN
                    // lookup.
                    if(get_spdata(getApplicationContext(),"profile_status").equalsIgnoreCase("Y"))
                    {

                    }
                    else
                    {
                        get_city_state();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Written by the worker threads of all three network calls and read by their UI runnables;
     * calls that overlap overwrite each other's values.
     */
    String string_success, string_message;
    /**
     * Posts the current PIN to the PIN-details API off the main thread, then on the main thread
     * fills city and state or puts the server message on the PIN field as an error.
     */
    public void get_city_state() {
        progress.showProgress(Profile.this);
        final Thread mThread = new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(Apis.PinCodeDetails);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    nameValuePairs.add(new BasicNameValuePair("PinCode", et_pin.getText().toString()));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();

                    final String response = httpClient.execute(httpPost, responseHandler);
                    System.out.println("Response : " + response);

                    try {
                        // The response is wrapped in brackets so a single JSON object parses as a
                        // one-element array. The outer loop then runs once for a plain object
                        // response.
                        String jsonvalue = "[" + response + "]";

                        JSONArray dataArray = new JSONArray(jsonvalue);
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) dataArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");

                            if (string_success.equalsIgnoreCase("0X1")) {
                                String dataresponse = jsonObject.getString("dstlists");
                                JSONArray main_data = new JSONArray(dataresponse);
                                // Each element overwrites str_city and str_state, so when dstlists
                                // has several entries the last one is shown.
                                for (int j = 0; j < main_data.length(); j++) {
                                    JSONObject child = (JSONObject) main_data.get(j);
                                    str_city = child.getString("city");
                                    str_state = child.getString("state");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The rethrow sends parse failures, such as a missing XCNF1 key, to the
                        // outer catch, which hides the progress and shows the exception message.
                        throw e;
                    }
                    // Views may only be touched on the main thread, so the result is posted
                    // through a Handler bound to the main looper.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // string_success is read here, after the worker has set it; if another
                            // request changes it before this runs, that newer value is what gets
                            // compared.
                            if(string_success.equalsIgnoreCase("0X1"))
                            {
                                et_city.setText(str_city);
                                et_state.setText(str_state);

                            }
                            else
                            {
                                et_pin.setError(string_message);
                            }
                        }
                    };
                    mainHandler.post(myRunnable);
                } catch (final Exception e) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            show_snakebar(e.getMessage());
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            }
        });
        mThread.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only requests with code 1 are logged; the results of the code-100 requests made by
        // checkPermissions1 and checkPermissions2 match no case, so after granting, the user has
        // to tap the camera or gallery option again.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can save image .");
                } else {
                    Log.e("value", "Permission Denied, You cannot save image.");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the profile tab in the footer as the current screen: it is tinted yellow and made
        // unclickable so it cannot reopen this page. onPause reverses both changes.
        ll_profile.setClickable(false);
        tv_profile.setTextColor(getResources().getColor(R.color.buttonyellow));
        iv_profile.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.buttonyellow), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ll_profile.setClickable(true);
        tv_profile.setTextColor(getResources().getColor(R.color.white));
        iv_profile.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Loads the saved profile for the stored mobile number and session key. On success it fills
     * every field and loads the photo with Glide; on failure it shows an alert with the server
     * message or the exception text.
     */
    public void get_profiledetails() {
        progress.showProgress(this);
        final Thread mThread = new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(Apis.DisplayProfile);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Profile.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Profile.this,"session_id")));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();

                    final String response = httpClient.execute(httpPost, responseHandler);
                    System.out.println("Response : " + response);

                    try {
                        String  jsonvalue = "[" + response + "]";

                        JSONArray dataArray = new JSONArray(jsonvalue);
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) dataArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");

                            // Only the success branch reads dstlists; on other codes the str_*
                            // fields keep whatever they held before.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String dataresponse = jsonObject.getString("dstlists");
                                JSONArray main_data = new JSONArray(dataresponse);
                                for (int j = 0; j < main_data.length(); j++) {
                                    JSONObject child = (JSONObject) main_data.get(j);
                                    str_name = child.getString("Name");
                                    str_pin = child.getString("PinCode");
                                    str_city = child.getString("City");
                                    str_state = child.getString("State");
                                    str_address = child.getString("Address");
                                    str_image = child.getString("imagepath");
                                    str_alternatemobile = child.getString("AlternateMobileNo");
                                    str_email = child.getString("EmailId");
                                    str_shopname = child.getString("ShopName");
                                }
                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    Profile.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                et_name.setText(str_name);
                                et_pin.setText(str_pin);
                                et_city.setText(str_city);
                                et_state.setText(str_state);
                                et_address.setText(str_address);
                                et_shopname.setText(str_shopname);
                                et_alternatemobile.setText(str_alternatemobile);
                                et_emailid.setText(str_email);
                                // The image path is loaded only when it is non-empty and not the
                                // literal text "null", which avoids asking Glide for a URL that
                                // does not exist; the stub drawable shows while loading.
                                if (!str_image.equalsIgnoreCase("") && !str_image.equalsIgnoreCase("null")) {
                                    Glide.with(Profile.this)
                                            .load(str_image)
                                            .apply(new RequestOptions()
                                                    .placeholder(R.drawable.stub)
                                                    .fitCenter())
                                            .into(iv_profileimage);
                                }
                            } else {
                                new Connection_dialog().showAlertDialog(Profile.this, "Oops!", string_message, false);
                            }
                        }
                    });
                }catch (Exception e){
                    Profile.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(Profile.this, "Error!",e.getMessage(), false);
                        }
                    });
                }
            }
        });
        mThread.start();
    }

    /**
     * Hold values parsed on the worker thread until the UI runnable copies them into the views;
     * get_city_state shares str_city and str_state with the profile load.
     */
    String str_name, str_pin, str_city, str_state, str_address, str_image, str_alternatemobile, str_email, str_shopname;

    /**
     * Storage permissions requested together for the gallery path; any of them still denied goes
     * into a single request.
     */
    String[] permissions2 = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    String[] permissions1 = {
            Manifest.permission.CAMERA};

    /**
     * Builds a fresh chooser dialog on each tap of the camera icon. Each option either launches
     * its intent and closes the dialog, or requests the missing permission and leaves the dialog
     * open.
     */
    private void selectImage() {
        try {
            dialog_imagetype = new Dialog(this);
            dialog_imagetype.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_imagetype.setContentView(R.layout.dialog_selectimageoption);
            dialog_imagetype.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LinearLayout ll_camera = (LinearLayout) dialog_imagetype.findViewById(R.id.ll_camera);
            LinearLayout ll_gallery = (LinearLayout) dialog_imagetype.findViewById(R.id.ll_gallery);

            TextView tv_cancel = (TextView) dialog_imagetype.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_imagetype.cancel();
                }
            });
            ll_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The permission is checked through PackageManager for this package; when
                        // it is missing before Android M the tap only logs, since runtime requests
                        // do not exist there.
                        int permissionCheck = getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName());
                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(camera_intent, CAMERA_REQUEST);
                            dialog_imagetype.cancel();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkPermissions1();
                            } else {
                                Log.e("value", "Not required for requesting runtime permission");
                            }
                        }
                    } catch (Exception E) {
                    }
                }
            });

            ll_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int permissionCheck = getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName());
                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            // ACTION_PICK on the external images collection returns a content Uri,
                            // which onActivityResult resolves to a file path.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 2);
                            dialog_imagetype.cancel();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkPermissions2();
                            } else {
                                Log.e("value", "Not required for requesting runtime permission");
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            dialog_imagetype.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers (any result other than RESULT_OK) are ignored, and the image
        // shown before stays in place.
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {  //for camera
                try {
                    // ACTION_IMAGE_CAPTURE with no output Uri returns a small bitmap in the "data"
                    // extra; any failure to read it is swallowed, and the old image stays.
                    uploading_bitmap = (Bitmap) data.getExtras().get("data");
                    save_image_to_memory();
                } catch (Exception e) {

                }
            } else if (requestCode == 2) {//for gallery
                Uri selectedImage = data.getData();
                // The MediaStore DATA column gives a file path, which BitmapFactory.decodeFile
                // reads at full size. The cursor is moved to its first row before reading and
                // closed right after.
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                uploading_bitmap = (BitmapFactory.decodeFile(picturePath));
                save_image_to_memory();
            }
        }
    }

    /**
     * Turns the chosen bitmap into the Base64 string kept in encodedImage. The compression runs on
     * a worker thread, and the preview is shown from the decoded string so the image matches what
     * will be uploaded.
     */
    public void save_image_to_memory() {
        progress.showProgress(Profile.this);
        final Thread mThread = new Thread(new Runnable() {
            public void run() {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 100 is the highest JPEG quality, so a gallery photo decoded at full
                    // size can yield a large string for the upload.
                    uploading_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] byteArrayImage = baos.toByteArray();

                    // Base64.DEFAULT puts line breaks into the output, and Base64.decode below
                    // accepts them when the preview is rebuilt.
                    encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                    Profile.this.runOnUiThread(new Runnable() {
                        public void run() {
                            byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            iv_profileimage.setImageBitmap(decodedByte);

                            progress.hideProgress();
                        }
                    });
                } catch (Exception e) {
                    progress.hideProgress();
                }
            }
        });
        mThread.start();
    }

    /**
     * Posts all form fields, the stored mobile number and session key, and encodedImage in one
     * form-encoded request. On success it marks the profile as complete and goes to the home page;
     * otherwise it shows an alert.
     */
    public void update_profile() {
        progress.showProgress(this);
        final Thread mThread = new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(Apis.UpdateProfile);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(12);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Profile.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Profile.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("Name", et_name.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("PinCode", et_pin.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("City", et_city.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("State", et_state.getText().toString()));
                    // Country is always sent as "India"; the form has no field for it.
                    nameValuePairs.add(new BasicNameValuePair("Country", "India"));
                    nameValuePairs.add(new BasicNameValuePair("Address", et_address.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("ImageByteArray", encodedImage));
                    nameValuePairs.add(new BasicNameValuePair("EmailId", et_emailid.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("AlternateMobileNo", et_alternatemobile.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("ShopName", et_shopname.getText().toString()));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();

                    final String response = httpClient.execute(httpPost, responseHandler);
                    System.out.println("Response : " + response);

                    try {
                        String jsonvalue = "[" + response + "]";

                        JSONArray dataArray = new JSONArray(jsonvalue);
                        for (int i = 0; i < dataArray.length(); i++) {
                            // This call needs only the status and message; any dstlists in the
                            // response is ignored.
                            JSONObject jsonObject = (JSONObject) dataArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                        }
                    } catch (Exception e) {
                        throw e;
                    }

                    Profile.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // Storing "Y" makes the next onCreate of this screen use the
                                // read-only mode and stops PIN lookups; the name is also stored as
                                // the username.
                                add_spdata(getApplicationContext(), "profile_status", "Y");
                                add_spdata(getApplicationContext(), "username", et_name.getText().toString());
                                new Open_home_page().open_home(Profile.this);
                            } else {
                                new Connection_dialog().showAlertDialog(Profile.this, "Oops!", string_message, false);
                            }
                        }
                    });
                }catch (Exception e){
                    Profile.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(Profile.this, "Error!",e.getMessage(), false);
                        }
                    });
                }
            }
        });
        mThread.start();
    }

    /**
     * Collects those entries of permissions1 that are not yet granted and requests them in one
     * dialog. It returns false when it made a request, and true when nothing was missing or an
     * exception was swallowed.
     */
    private boolean checkPermissions1() {
        try {
            int result;
            List<String> listPermissionsNeeded = new ArrayList<>();
            for (String p : permissions1) {
                result = ContextCompat.checkSelfPermission(this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(p);
                }
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Same logic as checkPermissions1 applied to permissions2, so both storage permissions can be
     * asked for in one system dialog.
     */
    private boolean checkPermissions2() {
        try {
            int result;
            List<String> listPermissionsNeeded = new ArrayList<>();
            for (String p : permissions2) {
                result = ContextCompat.checkSelfPermission(this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(p);
                }
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }
}
