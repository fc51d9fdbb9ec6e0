/*
 * Fetches the user's order history from a remote endpoint and shows it in a list. onCreate
 * inflates the layout, binds the views and calls get_orderhistory, which shows a progress
 * indicator and starts a background thread. That thread posts the mobile number and session id
 * read through get_spdata and parses the JSON reply into four parallel string arrays held in
 * fields. It then switches to the UI thread to either attach an adapter over those arrays or show
 * the server's message, while any failure in the request or parsing ends in a "Network Error"
 * toast.
 */
package welberia.catchswaadkatyohaar.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.constants.Apis;
import welberia.catchswaadkatyohaar.adapters.Adapter_orderhistory;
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

public class Order_history extends BaseActivity {

    //initialisation
    ListView lv_orderhistory;
    TextView tv_error;
    /**
     * Written on the worker thread during parsing and read afterwards on the UI thread;
     * string_success decides which branch the UI shows.
     */
    String string_success,string_message;
    /**
     * Parallel arrays: index j in each describes the same order, so all four are sized from the
     * same list and are handed to the adapter together.
     */
    String array_date[],array_orderno[],array_product[],array_slab[];

    //Class Object
    CShowProgress progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the frameLayout container inherited from BaseActivity rather
        // than set as the whole content view.
        getLayoutInflater().inflate(R.layout.activity_order_history, frameLayout);
        lv_orderhistory = (ListView) findViewById(R.id.lv_orderhistory);
        tv_error = (TextView) findViewById(R.id.tv_error);
        progress = new CShowProgress();

        //common text view for error/success message
        tv_error = (TextView) findViewById(R.id.tv_error);

        //calling method to get order history of user
        get_orderhistory();
    }

    public void get_orderhistory()
    {
        //show progress
        progress.showProgress(Order_history.this);

        // The list stays hidden until a successful reply is bound, and any earlier message is
        // cleared.
        lv_orderhistory.setVisibility(View.INVISIBLE);
        tv_error.setText("");

        // Network I/O runs off the main thread; every view change is posted back through
        // runOnUiThread.
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(Apis.GetOrderHistory);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(Order_history.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(Order_history.this,"session_id")));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // BasicResponseHandler returns the body as a string and throws for a status of
                    // 300 or above, which lands in the outer catch.
                    final String response = httpClient.execute(httpPost,
                            new BasicResponseHandler());
                    System.out.println("Response : " + response);

                    //json parsing

                    try
                    {
                        // Wrapping the reply in brackets turns a single object such as
                        // {"XCNF1":...} into a one-element array, so the loop runs once for it.
                        JSONArray jArray = new JSONArray("[" + response + "]");
                        for (int i=0; i < jArray.length(); i++)
                        {
                            JSONObject jObject = (JSONObject) jArray.get(i);
                            string_success = jObject.getString("XCNF1");
                            string_message = jObject.getString("XCNF2");
                            // dstlists is read only when XCNF1 matches "0X1", ignoring case;
                            // otherwise the arrays keep their previous values, null on first load,
                            // and XCNF2 becomes the message shown.
                            if(string_success.equalsIgnoreCase("0X1"))
                            {
                                try
                                {
                                    JSONArray jsonArray = new JSONArray(jObject.getString("dstlists"));
                                    // Each array gets the list length: three entries yield four
                                    // arrays of length three filled by index, and an empty list
                                    // gives zero-length arrays passed to the adapter.
                                    array_date = new String[jsonArray.length()];
                                    array_orderno = new String[jsonArray.length()];
                                    array_product = new String[jsonArray.length()];
                                    array_slab = new String[jsonArray.length()];
                                    for(int j=0; j < jsonArray.length(); j++)
                                    {
                                        JSONObject object = (JSONObject) jsonArray.get(j);
                                        array_date[j] = object.getString("RegDate");
                                        array_orderno[j] = object.getString("ClaimNo");
                                        array_product[j] = object.getString("Gift");
                                        array_slab[j] = object.getString("GiftSlab");
                                    }
                                }
                                catch (Exception e)
                                {
                                    throw e;
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Rethrowing sends parse errors to the outer catch, so a malformed reply
                        // or missing key shows the same toast as a connection failure.
                        throw e;
                    }

                    //parsing end

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progress.hideProgress();
                            // The constant comes first so a null string_success, left when the
                            // reply parsed to no elements, takes the else branch instead of
                            // throwing.
                            if("0X1".equalsIgnoreCase(string_success))
                            {
                                Adapter_orderhistory adapter_orderhistory = new Adapter_orderhistory(Order_history.this,array_date,array_orderno,array_product,array_slab);
                                lv_orderhistory.setAdapter(adapter_orderhistory);
                                lv_orderhistory.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                // Shows the server-supplied message; the list remains invisible.
                                tv_error.setText(string_message);
                            }
                        }
                    });
                }
                catch (Exception ex)
                {
                    // The progress indicator is hidden on both paths; here the toast is the only
                    // feedback and tv_error stays empty.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            progress.hideProgress();
                            Toast.makeText(Order_history.this, "Network Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        t.start();
    }
}
