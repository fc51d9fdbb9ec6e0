/*
 * Fetches the gift slabs from the server and shows them in a grid. onCreate binds the views and
 * calls method_for_get_product. That method posts the mobile number and session key on a worker
 * thread and parses CategoryList into parallel slab and product arrays plus the active slab
 * number. Back on the UI thread, it hands these to Adapter_slab or shows the server message. Any
 * exception ends in a toast that shows its message.
 */
package welberia.catchswaadkatyohaar.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.constants.Apis;
import welberia.catchswaadkatyohaar.adapters.Adapter_slab;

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

public class Gift_slabs extends BaseActivity {

    GridView gv_slab;
    TextView tv_error;
    String string_success, string_message;
    ProgressBar pb_slab;
    String[] array_slab = null, array_products = null;
    /**
     * Stays 0 unless some entry supplies a usable ActiveSlab value.
     */
    int active_slab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_gift_slabs, frameLayout);

        gv_slab = findViewById(R.id.gv_slab);
        tv_error = findViewById(R.id.tv_error);
        pb_slab = findViewById(R.id.pb_slab);

        method_for_get_product();

    }

    public void method_for_get_product() {
        // The spinner is shown before the thread starts and hidden on both outcomes.
        pb_slab.setVisibility(View.VISIBLE);
        tv_error.setText("");
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Apis.Product1);
                    // Add your data

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Gift_slabs.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Gift_slabs.this, "session_id")));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    final String response = httpclient.execute(httppost, responseHandler);
                    System.out.println("Response : " + response);

                    try {
                        // The brackets turn the single reply object into a one-element array for
                        // the loop below.
                        JSONArray array_result = new JSONArray("[" + response + "]");

                        for (int i = 0; i < array_result.length(); i++) {
                            JSONObject jobj = (JSONObject) array_result.get(i);

                            string_success = jobj.getString("XCNF1");
                            // Unlike the FAQ and login replies, the failure text here is read from
                            // the message key, not XCNF2.
                            string_message = jobj.getString("message");

                            if (string_success.equalsIgnoreCase("0X1")) {
                                try {
                                    JSONArray jarray = new JSONArray(jobj.getString("CategoryList"));

                                    array_slab = new String[jarray.length()];
                                    array_products = new String[jarray.length()];

                                    for (int j = 0; j < jarray.length(); j++) {
                                        JSONObject jobj1 = (JSONObject) jarray.get(j);

                                        array_slab[j] = jobj1.getString("Slab");
                                        // Csubcatlst is kept as its raw string for each slab;
                                        // array_slab[j] and array_products[j] describe the same
                                        // entry.
                                        array_products[j] = jobj1.getString("Csubcatlst");
                                        // An empty value and the literal text "null" are skipped;
                                        // any other value must be an integer, or parseInt throws
                                        // and the toast shows the NumberFormatException message.
                                        // When several entries carry a value the last one wins,
                                        // e.g. values 2 then 3 leave active_slab at 3.
                                        if (!jobj1.getString("ActiveSlab").equalsIgnoreCase("") && !jobj1.getString("ActiveSlab").equalsIgnoreCase("null")) {
                                            active_slab = Integer.parseInt(jobj1.getString("ActiveSlab"));
                                        }
                                    }
                                } catch (Exception ex) {
                                    throw ex;
                                }
                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // INVISIBLE rather than GONE keeps the spinner's space in the layout.
                            pb_slab.setVisibility(View.INVISIBLE);
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                Adapter_slab adapter = new Adapter_slab(Gift_slabs.this, array_slab, array_products, active_slab, "yes");
                                gv_slab.setAdapter(adapter);
                            } else {
                                tv_error.setText(string_message);

                            }
                        }
                    });
                } catch (Exception e) {
                    // e is effectively final, so the UI runnable can read its message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb_slab.setVisibility(View.INVISIBLE);
                            Toast.makeText(Gift_slabs.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
