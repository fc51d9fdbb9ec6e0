/*
 * Login screen that takes a 10-digit mobile number and asks the server to send an OTP. The
 * generate button first checks READ_PHONE_STATE. If it is granted, it calls method_for_create_otp;
 * otherwise, on Android M and later, it requests the missing permissions and the user must tap
 * again. method_for_create_otp posts the number and a device identifier on a worker thread and
 * reads XCNF1 and XCNF2 from the reply. On the UI thread it then either opens Match_otp and closes
 * this screen, or shows the server message on the input field.
 */
package welberia.catchswaadkatyohaar.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.constants.Apis;
import welberia.catchswaadkatyohaar.utils.CShowProgress;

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

public class Login extends AppCompatActivity {

    EditText et_mobile;
    TextView tv_generateotp;
    CShowProgress progress;
    String string_success, string_message;

    /**
     * onRequestPermissionsResult matches this code against the request made in checkPermissions.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * All four are checked; only those not yet granted are requested.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        progress = new CShowProgress();
        tv_generateotp = findViewById(R.id.tv_generateotp);
        et_mobile = findViewById(R.id.et_mobile);

        tv_generateotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked; any 10 characters go on to the permission check.
                if (et_mobile.length() == 10) {
                    try {
                        int resultPhone = getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName());
                        if (resultPhone == PackageManager.PERMISSION_GRANTED) {
                            method_for_create_otp();
                        } else {
                            // On versions below M, nothing happens on this branch apart from the
                            // log.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkPermissions();
                            } else {
                                Log.e("value", "Not required for requesting runtime permission");
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    et_mobile.setError("Invalid Mobile Number");
                }
            }
        });


        et_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On reaching 10 characters the soft keyboard is toggled, which hides it if it is
                // showing.
                if (s.length() == 10) {
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void method_for_create_otp() {
        progress.showProgress(Login.this);
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Apis.Send_OTP);
                    // Add your data

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", et_mobile.getText().toString()));
                    // On Android P and later the mobile number is sent in the IMEINumber field;
                    // earlier versions send the result of getDeviceIMEI().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        nameValuePairs.add(new BasicNameValuePair("IMEINumber", et_mobile.getText().toString()));
                    } else {
                        nameValuePairs.add(new BasicNameValuePair("IMEINumber", getDeviceIMEI()));
                    }

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    final String response = httpclient.execute(httppost, responseHandler);
                    System.out.println("Response : " + response);

                    try {
                        // The brackets wrap the single reply object so it parses as a one-element
                        // array.
                        JSONArray array_result = new JSONArray("[" + response + "]");

                        for (int i = 0; i < array_result.length(); i++) {
                            JSONObject jobj = (JSONObject) array_result.get(i);

                            string_success = jobj.getString("XCNF1");
                            string_message = jobj.getString("XCNF2");
                        }
                    } catch (Exception e) {
                        throw e;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // XCNF1 equal to "0X1" in any case means success; XCNF2 then goes to
                            // Match_otp as the message, and otherwise it is shown as the field
                            // error.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                Intent intent = new Intent(getApplicationContext(), Match_otp.class);
                                intent.putExtra("mobile", et_mobile.getText().toString());
                                intent.putExtra("message", string_message);
                                startActivity(intent);
                                // finish removes Login from the back stack, so going back from
                                // Match_otp does not return here.
                                finish();
                            } else {
                                et_mobile.setError(string_message);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Network, HTTP status and parsing failures all show the exception message as
                    // a toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            Toast.makeText(Login.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is checked and the outcome is only logged; the OTP request
                // is not retried from here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can save image .");
                } else {
                    Log.e("value", "Permission Denied, You cannot save image.");
                }
                break;
        }
    }

    /**
     * Returns false after requesting any permission not yet granted, and true when all are already
     * granted or an exception is swallowed.
     */
    private boolean checkPermissions() {
        try {
            int result;
            List<String> listPermissionsNeeded = new ArrayList<>();
            for (String p : permissions) {
                result = ContextCompat.checkSelfPermission(this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(p);
                }
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_REQUEST_CODE);
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Returns the telephony device id, or the Android ID when that is null or empty. If reading
     * throws, a toast is shown and the value read so far, possibly null, is returned.
     */
    public String getDeviceIMEI() {

        String deviceUniqueIdentifier = null;
        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm) {
                deviceUniqueIdentifier = tm.getDeviceId();
            }
            // Fall back to the Android ID when no device id is available
            if (null == deviceUniqueIdentifier || 0 == deviceUniqueIdentifier.length()) {
                deviceUniqueIdentifier = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Please allow permission of phone for verification", Toast.LENGTH_SHORT).show();
        }
        return deviceUniqueIdentifier;
    }

}
