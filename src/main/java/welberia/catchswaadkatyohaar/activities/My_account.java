/*
 * Shows the coupon ledger for the stored user as rows of date, description, credit, debit and
 * running balance, followed by a totals row. get_ledger posts the stored mobile number and session
 * key from a background thread. It builds five parallel string arrays from the reply and hands
 * them to Adapter_my_account on the UI thread. On a server error, the message goes to tv_error
 * instead. The floating button opens the order history screen.
 */
package welberia.catchswaadkatyohaar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.constants.Apis;
import welberia.catchswaadkatyohaar.adapters.Adapter_my_account;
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

public class My_account extends BaseActivity {

    MovableFloatingActionButton fb_orderhistory;
    ListView lv_myaccount;
    CShowProgress progress;
    String string_success,string_message;
    /**
     * Parallel arrays indexed by ledger row; all five share one length, which is why the totals
     * row is addressed through array_date.length for every array.
     */
    String[] array_date,array_type,array_credit,array_debit,array_balance;
    /**
     * Running sums built up across all rows while parsing, then written into the final totals row.
     */
    int balance=0,total_credit=0,total_debit=0;
    TextView tv_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated into the inherited frameLayout container rather than set with
        // setContentView.
        getLayoutInflater().inflate(R.layout.activity_my_account, frameLayout);

        progress = new CShowProgress();

        fb_orderhistory = (MovableFloatingActionButton)findViewById(R.id.fb_orderhistory);
        lv_myaccount = (ListView)findViewById(R.id.lv_myaccount);
        tv_error = (TextView)findViewById(R.id.tv_error);

        // Fetched once per creation; the list stays hidden until the reply has been parsed
        // successfully.
        get_ledger();

        fb_orderhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),Order_history.class);
                startActivity(intent);
            }
        });

    }

    public void get_ledger(){

        progress.showProgress(My_account.this);

        // Hidden and cleared so that old rows or an earlier error message don't show while
        // loading.
        lv_myaccount.setVisibility(View.INVISIBLE);
        tv_error.setText("");

        new Thread(new Runnable() {
            public void run() {
                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Apis.GetCreditDebitCoupon);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    // Credentials are the mobile and session_id values stored after OTP
                    // verification, read with the inherited get_spdata.
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(My_account.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(My_account.this,"session_id")));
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

                                // dstlists arrives as a string holding a JSON array; an empty
                                // array still yields arrays of length one, carrying just the
                                // totals row.
                                JSONArray jsonArray  = new JSONArray(report.getString("dstlists"));

                                // one extra slot for the totals row
                                array_date = new String[jsonArray.length()+1];
                                array_type = new String[jsonArray.length()+1];
                                array_credit = new String[jsonArray.length()+1];
                                array_debit = new String[jsonArray.length()+1];
                                array_balance = new String[jsonArray.length()+1];

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject report2 = (JSONObject) jsonArray.get(j);

                                    array_date[j] = report2.getString("AddedOn");

                                    // Credit rows are described by their count, so a Total of 5
                                    // becomes 5 coupon scaned; any other type shows its raw type
                                    // name.
                                    if(report2.getString("Type").equalsIgnoreCase("Credit")){
                                        array_type[j] = report2.getString("Total")+" coupon scaned";
                                    }
                                    else{
                                        array_type[j] = report2.getString("Type");
                                    }

                                    // Any Type other than Credit, compared case-insensitively, is
                                    // treated as a debit.
                                    if(report2.getString("Type").equalsIgnoreCase("Credit")){

                                        // An empty or literal null Total counts as zero; any other
                                        // non-numeric value makes parseInt throw, which ends in
                                        // the Network Error toast.
                                        if(report2.getString("Total").equalsIgnoreCase("") || report2.getString("Total").equalsIgnoreCase("null")) {
                                            array_credit[j] = "0";
                                        }
                                        else{
                                            array_credit[j] = report2.getString("Total");
                                        }


                                        array_debit[j] = "0";
                                        balance = balance + Integer.parseInt(array_credit[j]);

                                    }
                                    else{

                                        if(report2.getString("Total").equalsIgnoreCase("") || report2.getString("Total").equalsIgnoreCase("null")) {
                                            array_debit[j] = "0";
                                        }
                                        else{
                                            array_debit[j] = report2.getString("Total");
                                        }


                                        array_credit[j] = "0";
                                        balance = balance - Integer.parseInt(array_debit[j]);


                                    }

                                    // Worked example: Credit 5, Debit 2, Credit 3 gives balances
                                    // 5, 3 and 6, a total credit of 8 and a total debit of 2.
                                    array_balance[j] = balance+"";

                                    total_credit = total_credit+Integer.parseInt(array_credit[j]);
                                    total_debit = total_debit+ Integer.parseInt(array_debit[j]);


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

                            if(string_success.equalsIgnoreCase("0X1")){

                                // The totals row fills the extra slot, with values wrapped in bold
                                // HTML tags and an empty description; with the example above it
                                // reads 8, 2 and 6.
                                array_date[array_date.length-1] = "<b>Total (कुल)</b>";
                                array_credit[array_date.length-1] = "<b>"+total_credit+"</b>";
                                array_debit[array_date.length-1] = "<b>"+total_debit+"</b>";
                                array_balance[array_date.length-1] = "<b>"+balance+"</b>";
                                array_type[array_date.length-1] = "";
                                Adapter_my_account adapter_my_account = new Adapter_my_account(My_account.this,array_date,array_type,array_credit,array_debit,array_balance);
                                lv_myaccount.setAdapter(adapter_my_account);
                                lv_myaccount.setVisibility(View.VISIBLE);


                            }
                            else{
                                // On a non-success code the list stays hidden and only the server
                                // message is shown.
                                tv_error.setText(string_message);

                            }
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Every failure, including HTTP status, JSON and number parsing
                            // errors, shows this same fixed text rather than the exception
                            // message.
                            Toast.makeText(My_account.this, "Network Error", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        }).start();
    }




}
