/*
 * Verifies a four-digit one-time password with the server and, on success, stores the returned
 * session and user details before opening the home page. onCreate wires the submit button and
 * shows a dialog with the message passed in the launching intent. Submitting calls
 * method_for_matchotp, which posts the mobile number and code from a background thread and parses
 * the reply into fields. It then switches to the UI thread to either save those fields through
 * add_spdata or show the server's message on the input. The fields written by the worker thread
 * are read only after runOnUiThread hands control back.
 */
package welberia.catchswaadkatyohaar.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.constants.Apis;
import welberia.catchswaadkatyohaar.constants.Open_home_page;
import welberia.catchswaadkatyohaar.utils.CShowProgress;

import com.github.rtoshiro.secure.SecureSharedPreferences;

import java.util.ArrayList;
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

public class Match_otp extends AppCompatActivity {

    EditText et_otp;
    TextView tv_submit;
    CShowProgress progress;
    /**
     * Results parsed on the worker thread in method_for_matchotp and read by its UI-thread
     * callback; the str_ fields stay null until a successful reply with at least one user entry.
     */
    String string_success,string_message,str_mno,session_id,str_name,str_firstcoupon,str_profilestatus,str_salesuser;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_otp);

        progress = new CShowProgress();
        tv_submit = (TextView)findViewById(R.id.tv_submit);
        et_otp = (EditText)findViewById(R.id.et_otp);

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly four characters are required; three or five both fall to the error
                // branch, and no request is sent.
                if (et_otp.length() == 4) {

                    method_for_matchotp();
                }
                else{

                    et_otp.setError("Invalid OTP (अमान्य ओटीपी)");
                }
            }
        });

        et_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // toggle the keyboard once a full 4-digit OTP has been typed
                if(s.length()==4){
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Shown on every creation, with the heading fixed to Success! and the body taken from the
        // message extra of the launching intent.
        showotpAlertDialog(Match_otp.this,"Success!",getIntent().getStringExtra("message"),true);

    }

    /**
     * Opens a SecureSharedPreferences over the given context and writes one string; the login flow
     * calls it six times, once per stored key.
     */
    public void add_spdata(Context context,String key,String value)
    {
        SharedPreferences s = new SecureSharedPreferences(context);
        SharedPreferences.Editor editor = s.edit();
        editor.putString(key,value);
        editor.apply();
    }

    /**
     * Static, so it can be called without an instance; returns an empty string when the key has
     * never been stored.
     */
    public static String get_spdata(Context context,String value)
    {
        SharedPreferences s = new SecureSharedPreferences(context);
        return s.getString(value,"");
    }



    public void method_for_matchotp(){

        // Every exit of the worker (success, server error or exception) hides this indicator again
        // on the UI thread.
        progress.showProgress(Match_otp.this);

        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Apis.elasuntara);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    // The mobile number is read from the mobile extra of the launching intent, and
                    // the code is whatever text the input holds at this moment.
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",getIntent().getStringExtra("mobile")));
                    nameValuePairs.add(new BasicNameValuePair("otp",et_otp.getText().toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // BasicResponseHandler returns the body as a string and throws for a
                    // non-success HTTP status, which lands in the outer catch and is shown as a
                    // toast.
                    String response = httpclient.execute(httppost, new BasicResponseHandler());


                    try {

                        // Wrapping the body in brackets lets a single JSON object be read through
                        // the array API, so the outer loop runs once.
                        final JSONArray json = new JSONArray("["+response+"]");
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject report = (JSONObject) json.get(i);
                            // getString throws when either key is missing, which sends control to
                            // the outer catch.
                            string_success = report.getString("XCNF1");
                            string_message = report.getString("XCNF2");
                            // "0X1" is the server's success code
                            if(string_success.equalsIgnoreCase("0X1")){
                                session_id = report.getString("q1");

                                // User_Detail is read as a string and parsed again as its own
                                // array; if it holds several entries, the last entry's values are
                                // the ones kept.
                                JSONArray parsearray = new JSONArray(report.getString("User_Detail"));

                                for (int j = 0; j < parsearray.length(); j++) {
                                    JSONObject parsereport = (JSONObject) parsearray.get(j);

                                     str_mno = parsereport.getString("MobileNo");
                                     str_name = parsereport.getString("Name");
                                     str_firstcoupon = parsereport.getString("FirstCouponCode");
                                     str_profilestatus = parsereport.getString("IsProfileUpdate");
                                     str_salesuser = parsereport.getString("SalesUser");

                                }

                            }
                        }


                    } catch (Exception e) {
                        // Rethrown so the outer handler reports it; as a result the UI callback
                        // below is only posted after a fully parsed reply.
                        throw e;
                    }


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {

                                // Six keys are written here; My_account and Offer_details later
                                // read the mobile and session_id keys back as their request
                                // credentials.
                                add_spdata(getApplicationContext(),"mobile",str_mno);
                                add_spdata(getApplicationContext(),"session_id",session_id);
                                add_spdata(getApplicationContext(),"username",str_name);
                                add_spdata(getApplicationContext(),"first_coupon",str_firstcoupon);
                                add_spdata(getApplicationContext(),"profile_status",str_profilestatus);
                                // The logintype key stores the SalesUser value from the user
                                // detail.
                                add_spdata(getApplicationContext(),"logintype",str_salesuser);

                                Open_home_page open_page = new Open_home_page();
                                open_page.open_home(Match_otp.this);

                            }
                            else{

                                // On a non-success code, the server's XCNF2 text appears as an
                                // error on the input and the user stays on this screen to retry.
                                et_otp.setError(string_message);

                            }
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Network, HTTP-status and parsing failures all end here and are shown
                            // as the exception's own message.
                            Toast.makeText(Match_otp.this,e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }).start();

    }

    /**
     * Builds a dialog with no title and a transparent window background, so only the custom layout
     * shows; the cross icon cancels it. Any exception while building it is caught and ignored, so
     * the screen still opens without the dialog.
     */
    public void showotpAlertDialog(Context context, String headingtext, String messagetext, Boolean status) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            TextView tv_heading = (TextView) dialog.findViewById(R.id.tv_heading);
            TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
            tv_heading.setText(headingtext);
            tv_message.setText(messagetext);

            ImageView iv_cross = (ImageView)dialog.findViewById(R.id.iv_cross);
            iv_cross.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();

                }
            });
            dialog.show();

        }catch(Exception e){
        }

    }
}
