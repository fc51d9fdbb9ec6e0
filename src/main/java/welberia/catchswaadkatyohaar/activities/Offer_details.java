/*
 * Displays either the terms of use or the offer details as HTML text, chosen by the heading extra
 * of the launching intent. onCreate shows that heading and picks the API. get_terms then posts the
 * stored mobile number and session key from a background thread and extracts the matching field
 * before rendering it on the UI thread. While the terms variant is visible, onResume and onPause
 * disable and then restore the inherited terms navigation item.
 */
package welberia.catchswaadkatyohaar.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.constants.Apis;
import welberia.catchswaadkatyohaar.utils.CShowProgress;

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

public class Offer_details extends BaseActivity {

    TextView tv_hhhhhh,tv_terms_and_conditions;
    CShowProgress progress;
    String str_terms;
    String string_success,string_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.activity_offer_details, frameLayout);

        progress = new CShowProgress();

        tv_hhhhhh = (TextView)findViewById(R.id.tv_hhhhhh);
        tv_terms_and_conditions = (TextView)findViewById(R.id.tv_terms_and_conditions);

        tv_hhhhhh.setText(getIntent().getStringExtra("heading"));

        // The activity requires the heading extra; only this exact text, ignoring case, selects
        // the terms endpoint, and every other heading loads offer details.
        if(getIntent().getStringExtra("heading").equalsIgnoreCase("Terms (शर्तें)")){

            get_terms(Apis.TearmsOfUse);
        }
        else{
            get_terms(Apis.OfferDetails);
        }

    }

    /**
     * str_api is final so the background Runnable can capture it.
     */
    public void get_terms(final String str_api){

        progress.showProgress(Offer_details.this);

        new Thread(new Runnable() {
            public void run() {
                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(str_api);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(Offer_details.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(Offer_details.this,"session_id")));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    String response = httpclient.execute(httppost, new BasicResponseHandler());
                    System.out.println("Response : " + response);

                    try {

                        final JSONArray json = new JSONArray("["+response+"]");
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject report = (JSONObject) json.get(i);
                            string_success = report.getString("XCNF1");
                            string_message = report.getString("XCNF2");
                            if(string_success.equalsIgnoreCase("0X1")){

                                JSONArray jsonArray  = new JSONArray(report.getString("dstlists"));
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject report2 = (JSONObject) jsonArray.get(j);

                                    // The same heading test picks the field: Tearms for terms and
                                    // Details for offers. With several entries, the last one wins.
                                    if(getIntent().getStringExtra("heading").equalsIgnoreCase("Terms (शर्तें)")){
                                        str_terms = report2.getString("Tearms");
                                    }
                                    else{
                                        str_terms = report2.getString("Details");
                                    }


                                }

                            }
                        }


                    } catch (Exception e) {
                        throw e;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();

                            if (string_success.equalsIgnoreCase("0X1")) {
                                // Html.fromHtml renders the returned markup as styled text.
                                tv_terms_and_conditions.setText(Html.fromHtml(str_terms));



                            } else {

                                // Server error messages go through the same HTML rendering, so
                                // they appear in the content area rather than in a toast.
                                tv_terms_and_conditions.setText(Html.fromHtml(string_message));
                            }
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Transport and parsing failures show the exception message and leave
                            // the content area empty.
                            Toast.makeText(Offer_details.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While terms are shown, the inherited terms item is marked as the current screen with a
        // buttonyellow tint on its text and icon, and made unclickable.
        if(getIntent().getStringExtra("heading").equalsIgnoreCase("Terms (शर्तें)")){
            ll_terms.setClickable(false);
            tv_terms.setTextColor(getResources().getColor(R.color.buttonyellow));
            iv_terms.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.buttonyellow), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reverses onResume when the screen leaves the foreground: the item becomes clickable
        // again and is tinted back to black.
        if(getIntent().getStringExtra("heading").equalsIgnoreCase("Terms (शर्तें)")){
            ll_terms.setClickable(true);
            tv_terms.setTextColor(getResources().getColor(R.color.black));
            iv_terms.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black), PorterDuff.Mode.MULTIPLY);
        }
    }
}
