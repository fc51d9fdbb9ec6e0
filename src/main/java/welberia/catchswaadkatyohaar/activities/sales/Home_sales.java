/*
 * Sales home screen that looks up gift claims, either by coupon code or by a 10-character mobile
 * number, and lists them. The search icon picks the lookup. get_data sends the text as a coupon
 * code, and get_data_by_mobile sends a mobile number or a single claim number with an action type.
 * str_databy records which kind of list is showing. Tapping a row of a coupon list re-queries that
 * row's claim and switches to the mobile-style list, while taps on that list do nothing. Both
 * lookups run on a worker thread and refill shared column arrays from the reply's dstlists. They
 * then hand those arrays to Adapter_sales_history on the UI thread, with a mode string naming the
 * column set. The floating button opens Add_concern_by_sales for the first listed claim.
 */
package welberia.catchswaadkatyohaar.activities.sales;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.constants.Apis;
import welberia.catchswaadkatyohaar.activities.BaseActivity;
import welberia.catchswaadkatyohaar.adapters.Adapter_sales_history;
import welberia.catchswaadkatyohaar.utils.CShowProgress;
import welberia.catchswaadkatyohaar.utils.MovableFloatingActionButton;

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

public class Home_sales extends BaseActivity {

    MovableFloatingActionButton fb_add_concern;
    ImageView iv_search;
    EditText et_search;
    ListView lv_gifts;
    TextView tv_error;

    /**
     * Column arrays, one entry per list row, filled by the coupon lookup. array_Claimno and
     * array_MobileNo are also refilled by the mobile lookup, and array_Address is filled only
     * there. They therefore reflect whichever lookup succeeded last.
     */
    String[] array_name,array_MobileNo,array_amobile,array_giftname,array_giftslab,array_Claimno,array_Address;
    /**
     * Columns filled only by get_data_by_mobile.
     */
    String[] array_DateOfClaim,array_CustomerName,array_ProductName,array_DocketNo,array_CurrentHandlingStatus;

    String string_success,string_message;
    /**
     * Empty until the first search, so row taps before any search are ignored.
     */
    String str_databy="";// coupon,mobile

    CShowProgress progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_home_sales, frameLayout);

        progress = new CShowProgress();
        // Collapses BaseActivity's ll_footerasm footer to zero size so it takes no room here.
        ll_footerasm.getLayoutParams().height=0;
        ll_footerasm.getLayoutParams().width=0;

        fb_add_concern=findViewById(R.id.fb_add_concern);
        iv_search=findViewById(R.id.iv_search);
        et_search=findViewById(R.id.et_search);
        tv_error=findViewById(R.id.tv_error);

        lv_gifts=findViewById(R.id.lv_gifts);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide_keyboard();
                // Length alone decides the lookup. Any 10-character entry, digits or not, goes to
                // the mobile lookup. Every other length, including empty, is sent as a coupon
                // code.
                if(et_search.length()==10)
                {
                    // The mode is set before the request returns, so it stays set even if the
                    // lookup fails.
                    str_databy="mobile";
                    get_data_by_mobile(Apis.GetWelberiaClaim,"MobileNoWise",et_search.getText().toString());
                }
                else
                {
                    str_databy="coupon";
                    get_data(Apis.GetCatchDayRegistrationCouponWiseDetails);
                }
            }
        });

        lv_gifts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only coupon rows drill down: row i's claim number is looked up ClaimWise. The
                // mode becomes mobile first, so taps on the resulting list do nothing.
                if(str_databy.equalsIgnoreCase("coupon")) {
                    str_databy = "mobile";
                    get_data_by_mobile(Apis.GetWelberiaClaim, "ClaimWise", array_Claimno[i]);
                }
            }
        });

        fb_add_concern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops when the latest successful lookup returned no rows, since index 0 would
                // not exist.
                if (array_Claimno.length == 0) return;
                Intent intent=new Intent(getApplicationContext(),Add_concern_by_sales.class);
                // The concern always targets the first row of the current list. The extra keys
                // "Claimno" and "mno" are the ones Add_concern_by_sales reads.
                intent.putExtra("Claimno",array_Claimno[0]);
                intent.putExtra("mno",array_MobileNo[0]);
                startActivity(intent);
            }
        });
    }

    /**
     * Coupon lookup: posts the search box text as CouponCode to str_api.
     */
    public void get_data(final String str_api){
        progress.showProgress(this);
        // The old list, error text and concern button are cleared while the request runs.
        lv_gifts.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        // get_data_by_mobile never changes this button. After drilling into a coupon row it stays
        // visible, and it then targets the first claim of the new list.
        fb_add_concern.setVisibility(View.GONE);
        final Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {


                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(str_api);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    nameValuePairs.add(new BasicNameValuePair("CouponCode", et_search.getText().toString()));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    String response = httpclient.execute(httppost,
                            new BasicResponseHandler());
                    System.out.println("Response : " + response);
                    try {
                        // The single reply object is wrapped in brackets to parse as a one-element
                        // array, so the loop runs once.
                        JSONArray jarray= new JSONArray("[" + response + "]");
                        for(int i=0;i<jarray.length();++i){
                            JSONObject jsonobj=(JSONObject) jarray.get(i);
                            string_success =jsonobj.getString("XCNF1");
                            string_message =jsonobj.getString("XCNF2");

                            if(string_success.equalsIgnoreCase("0X1")) {
                                try {
                                    // Each column array is reallocated to the dstlists length and
                                    // slot k is filled from object k. For example, two objects
                                    // give six arrays of length 2. A missing key throws and ends
                                    // in the Network Error toast.
                                    JSONArray template_array = new JSONArray(jsonobj.getString("dstlists"));
                                    array_name=new String[template_array.length()];
                                    array_MobileNo=new String[template_array.length()];
                                    array_amobile=new String[template_array.length()];
                                    array_giftslab=new String[template_array.length()];
                                    array_giftname=new String[template_array.length()];
                                    array_Claimno=new String[template_array.length()];

                                    for (int k = 0; k < template_array.length(); k++) {
                                        JSONObject jsonobj_template = (JSONObject) template_array.get(k);
                                        array_name[k] = jsonobj_template.getString("Name");
                                        array_MobileNo[k] = jsonobj_template.getString("MobileNo");
                                        array_amobile[k] = jsonobj_template.getString("AlternateNo");
                                        array_giftslab[k] = jsonobj_template.getString("GiftSlab");
                                        array_giftname[k] = jsonobj_template.getString("Gift");
                                        array_Claimno[k] = jsonobj_template.getString("ClaimNo");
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
                            if(string_success.equalsIgnoreCase("0X1"))
                            {
                                fb_add_concern.setVisibility(View.VISIBLE);
                                // The adapter takes eight column arrays plus a mode. The coupon
                                // reply has six columns, so array_giftname also fills the last two
                                // slots, and "coupon" tells the adapter which layout of columns it
                                // is given.
                                Adapter_sales_history adapter_sales_history = new Adapter_sales_history(Home_sales.this, array_name, array_MobileNo,array_amobile,array_giftslab,array_giftname,array_Claimno,array_giftname,array_giftname,"coupon");
                                lv_gifts.setAdapter(adapter_sales_history);
                                lv_gifts.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                // On a failure code the server's message is shown as text and the
                                // list stays hidden.
                                tv_error.setText(string_message);
                            }
                        }
                    });

                } catch (final Exception e) {
                    // Every exception, including a JSON parse error or a status of 300 or above,
                    // shows the same generic toast; the list stays hidden.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            Toast.makeText(Home_sales.this, "Network Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        mThread.start();
    }

    /**
     * Posts str_searchdata under the ClaimNo field with a fixed SchemeId and the given ActionType.
     * MobileNoWise sends a mobile number and ClaimWise sends one claim number, both under the same
     * field.
     */
    public void get_data_by_mobile(final String str_api, final String str_actiontype,final String str_searchdata){
        progress.showProgress(this);
        // Unlike get_data, this leaves the concern button's visibility as it was.
        lv_gifts.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        final Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {


                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(str_api);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("ClaimNo", str_searchdata));
                    nameValuePairs.add(new BasicNameValuePair("SchemeId", "233"));
                    nameValuePairs.add(new BasicNameValuePair("ActionType", str_actiontype));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    String response = httpclient.execute(httppost,
                            new BasicResponseHandler());
                    System.out.println("Response : " + response);
                    try {
                        // As in get_data, the reply object is wrapped into a one-element array.
                        JSONArray jarray= new JSONArray("[" + response + "]");
                        for(int i=0;i<jarray.length();++i){
                            JSONObject jsonobj=(JSONObject) jarray.get(i);
                            string_success =jsonobj.getString("XCNF1");
                            string_message =jsonobj.getString("XCNF2");

                            if(string_success.equalsIgnoreCase("0X1")) {
                                try {
                                    // Eight column arrays are rebuilt to the dstlists length. This
                                    // reply's claim key is Claimno, while the coupon reply uses
                                    // ClaimNo.
                                    JSONArray template_array = new JSONArray(jsonobj.getString("dstlists"));
                                    array_Claimno=new String[template_array.length()];
                                    array_DateOfClaim=new String[template_array.length()];
                                    array_MobileNo=new String[template_array.length()];
                                    array_CustomerName=new String[template_array.length()];
                                    array_ProductName=new String[template_array.length()];
                                    array_Address=new String[template_array.length()];
                                    array_DocketNo=new String[template_array.length()];
                                    array_CurrentHandlingStatus=new String[template_array.length()];


                                    for (int k = 0; k < template_array.length(); k++) {
                                        JSONObject jsonobj_template = (JSONObject) template_array.get(k);
                                        array_Claimno[k] = jsonobj_template.getString("Claimno");
                                        array_DateOfClaim[k] = jsonobj_template.getString("DateOfClaim");
                                        array_MobileNo[k] = jsonobj_template.getString("MobileNo");
                                        array_CustomerName[k] = jsonobj_template.getString("CustomerName");
                                        array_ProductName[k] = jsonobj_template.getString("ProductName");
                                        array_Address[k] = jsonobj_template.getString("Address");
                                        array_DocketNo[k] = jsonobj_template.getString("DocketNo");
                                        array_CurrentHandlingStatus[k] = jsonobj_template.getString("CurrentHandlingStatus");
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
                            if(string_success.equalsIgnoreCase("0X1"))
                            {
                                // The eight mobile-lookup columns fill all of the adapter's slots
                                // in this order, with mode "mobile".
                                Adapter_sales_history adapter_sales_history = new Adapter_sales_history(Home_sales.this, array_Claimno, array_DateOfClaim,array_MobileNo,array_CustomerName,array_ProductName,array_Address,array_DocketNo,array_CurrentHandlingStatus,"mobile");
                                lv_gifts.setAdapter(adapter_sales_history);
                                lv_gifts.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                // The server's message replaces the list, which stays invisible.
                                tv_error.setText(string_message);

                            }
                        }
                    });

                } catch (final Exception e) {
                    // Any failure hides the indicator and shows the generic Network Error toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            Toast.makeText(Home_sales.this, "Network Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        mThread.start();
    }
}
