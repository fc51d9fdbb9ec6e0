/*
 * Lets a sales user raise a concern against one claim. On creation the screen fetches the list of
 * concern types from the server and loads it into the spinner. The submit button posts the chosen
 * type and the typed details, together with the claim number and customer mobile passed in the
 * launching Intent. Both requests run on a new background thread and store the reply's status code
 * and message in shared fields. Each then posts back to the UI thread, which hides the progress
 * indicator and either updates the screen or shows a dialog.
 */
package welberia.catchswaadkatyohaar.activities.sales;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.constants.Apis;
import welberia.catchswaadkatyohaar.activities.BaseActivity;
import welberia.catchswaadkatyohaar.dialoges.Connection_dialog;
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

public class Add_concern_by_sales extends BaseActivity {

    Spinner sp_concerntype;
    EditText et_details;
    TextView tv_submit;
    LinearLayout ll_details;

    CShowProgress progress;

    /**
     * Starting list of concern types. get_concern_type replaces it with the server's list when
     * that request succeeds, and only then is any list given to the spinner.
     */
    String[] array_concerntype={"Gift not delivered","Gift delivered but problem"};

    /**
     * Status code and message from the most recent response, shared by both requests. The worker
     * thread writes them before it posts the UI callback that reads them.
     */
    String string_success,string_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into BaseActivity's frameLayout, so the base class's header
        // (tv_heading) and footer stay around it.
        getLayoutInflater().inflate(R.layout.activity_add_concern_by_sales, frameLayout);
        tv_heading.setText("Add Concern");
        progress = new CShowProgress();
        // Collapses BaseActivity's ll_footerasm footer to zero size, so it takes no room on this
        // screen.
        ll_footerasm.getLayoutParams().height=0;
        ll_footerasm.getLayoutParams().width=0;
        sp_concerntype=findViewById(R.id.sp_concerntype);
        et_details=findViewById(R.id.et_details);
        ll_details=findViewById(R.id.ll_details);
        tv_submit=findViewById(R.id.tv_submit);

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submits only when the details box has at least one character (whitespace
                // counts). Otherwise it marks the field with an error and sends nothing.
                if(et_details.length()>0)
                {
                    submit_query();
                }
                else
                {
                    et_details.setError("Fill details");
                }
            }
        });
        // Types are requested straight away. The spinner has no adapter until that request
        // succeeds.
        get_concern_type();
    }

    /**
     * Posts the concern to Apis.SalesConcern on a new thread and reports the server's verdict in a
     * Connection_dialog.
     */
    public void submit_query(){
        // The indicator is shown here on the UI thread. Every outcome path below hides it again
        // through runOnUiThread.
        progress.showProgress(this);

        final Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {


                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Apis.SalesConcern);

                    // Six form fields are sent. The user's own mobile and session key come from
                    // get_spdata. The claim number and customer mobile come from the Intent extras
                    // "Claimno" and "mno". The type is the spinner's selected text and the message
                    // is the typed details.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                    nameValuePairs.add(new BasicNameValuePair("ComplaintMobileNo", get_spdata(Add_concern_by_sales.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Add_concern_by_sales.this,"session_id")));
                    nameValuePairs.add(new BasicNameValuePair("ClaimNo", getIntent().getStringExtra("Claimno")));
                    nameValuePairs.add(new BasicNameValuePair("Type", sp_concerntype.getSelectedItem().toString()));
                    nameValuePairs.add(new BasicNameValuePair("Message", et_details.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", getIntent().getStringExtra("mno")));

                    // The pairs are form-encoded as the POST body. BasicResponseHandler returns
                    // the body as a string and throws for HTTP status 300 or above, which drops
                    // into the outer catch.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    String response = httpclient.execute(httppost,
                            new BasicResponseHandler());
                    System.out.println("Response : " + response);
                    try {
                        // The server sends a single JSON object; wrapping it in brackets parses it
                        // as a one-element array, so the loop runs once. A missing XCNF1 or XCNF2
                        // key throws JSONException, which is rethrown to the outer catch.
                        JSONArray jarray= new JSONArray("[" + response + "]");
                        for(int i=0;i<jarray.length();++i){
                            JSONObject jsonobj=(JSONObject) jarray.get(i);
                            string_success =jsonobj.getString("XCNF1");
                            string_message =jsonobj.getString("XCNF2");
                        }
                    } catch (Exception e) {
                        throw e;
                    }



                    // Views may only be touched on the UI thread, so handling of the result is
                    // posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // The code 0X1, compared ignoring case, counts as success. The server
                            // message is shown as a success and the details box is cleared for
                            // another entry. Any other code shows the same message as a failure.
                            if(string_success.equalsIgnoreCase("0X1"))
                            {
                                new Connection_dialog().showAlertDialog(Add_concern_by_sales.this, "Success!", string_message, true);
                                et_details.setText("");
                            }
                            else
                            {

                                new Connection_dialog().showAlertDialog(Add_concern_by_sales.this, "Oops!", string_message, false);
                            }
                        }
                    });

                } catch (final Exception e) {
                    // Network, HTTP-status and JSON failures all end here. The progress indicator
                    // is hidden and the exception's message is shown in an error dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(Add_concern_by_sales.this, "Error!", e.getMessage(), false);
                        }
                    });
                }
            }
        });
        mThread.start();
    }

    /**
     * Fetches the concern types from Apis.ConcernType, sending the user's mobile and session key,
     * and fills the spinner on success.
     */
    public void get_concern_type(){
        progress.showProgress(this);

        final Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {


                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Apis.ConcernType);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Add_concern_by_sales.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Add_concern_by_sales.this,"session_id")));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    String response = httpclient.execute(httppost,
                            new BasicResponseHandler());
                    System.out.println("Response : " + response);
                    try {
                        JSONArray jarray= new JSONArray("[" + response + "]");
                        for(int i=0;i<jarray.length();++i){
                            JSONObject jsonobj=(JSONObject) jarray.get(i);
                            string_success =jsonobj.getString("XCNF1");
                            string_message =jsonobj.getString("XCNF2");
                            if(string_success.equalsIgnoreCase("0X1")) {
                                try {
                                    // dstlists is read as text and parsed as an array of objects.
                                    // Each object's Type becomes one spinner entry, in server
                                    // order; for example, three objects give a three-item
                                    // array_concerntype.
                                    JSONArray template_array = new JSONArray(jsonobj.getString("dstlists"));
                                    array_concerntype=new String[template_array.length()];
                                    for (int j = 0; j < template_array.length(); j++) {
                                        JSONObject jsonobj_template = (JSONObject) template_array.get(j);
                                        array_concerntype[j] = jsonobj_template.getString("Type");
                                    }
                                }
                                catch (Exception e){
                                    throw e;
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
                            // Only a success code reaches the adapter, so the spinner always shows
                            // the freshly parsed server list.
                            if(string_success.equalsIgnoreCase("0X1"))
                            {
                                ArrayAdapter aa = new ArrayAdapter(Add_concern_by_sales.this, android.R.layout.simple_spinner_item, array_concerntype);
                                // Sets the row layout used when the spinner's list is expanded.
                                aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                //Setting the ArrayAdapter data on the Spinner
                                sp_concerntype.setAdapter(aa);
                            }
                            else
                            {

                                // On failure the server's message is shown and the spinner is left
                                // without entries.
                                new Connection_dialog().showAlertDialog(Add_concern_by_sales.this, "Oops!", string_message, false);
                            }
                        }
                    });

                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(Add_concern_by_sales.this, "Error!", e.getMessage(), false);
                        }
                    });
                }
            }
        });
        mThread.start();
    }
}
