/*
 * Loads the FAQ list from the server and shows it as an expandable list in which each question
 * group holds its single answer. onCreate sets up the list view and its listeners, then fill_data
 * starts get_data_from_server. That method posts the mobile number and session key on a worker
 * thread, fills the status fields and the array_ques and array_ans fields from the reply, and then
 * switches to the UI thread. There, prepareListData turns the arrays into headers and a child map
 * for ExpandableListAdapterFAQ, or tv_error shows the server message or a network error.
 */
package welberia.catchswaadkatyohaar.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.constants.Apis;
import welberia.catchswaadkatyohaar.adapters.ExpandableListAdapterFAQ;
import welberia.catchswaadkatyohaar.utils.CShowProgress;

import java.util.ArrayList;
import java.util.HashMap;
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

public class Faq extends BaseActivity {

    TextView tv_error;
    CShowProgress progress;
    String string_success, string_message;

    ExpandableListView mListView_faq;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    ExpandableListAdapterFAQ listAdapter;
    /**
     * -1 means no group has been expanded yet; otherwise it holds the index of the group opened
     * last, which the expand listener collapses when another group opens.
     */
    private int lastExpandedPosition = -1;
    /**
     * The worker thread fills these on a successful reply and prepareListData reads them on the UI
     * thread; both have the same length, and index i of one matches index i of the other.
     */
    String[] array_ques = null, array_ans = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_faq, frameLayout);

        progress = new CShowProgress();
        tv_error = findViewById(R.id.tv_error);

        // Get the list view
        mListView_faq = findViewById(R.id.faq_list);
        mListView_faq.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the click to ExpandableListView's default handling, so
                // tapping a question still expands or collapses it.
                return false;
            }
        });

        mListView_faq.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        mListView_faq.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // Keep only one group expanded at a time
        mListView_faq.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: with group 0 open, expanding group 2 collapses 0 and records 2;
                // expanding the recorded group again collapses nothing.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    mListView_faq.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
        fill_data();
    }

    public void fill_data() {
        get_data_from_server(Apis.Faq);
    }

    private void prepareListData() {
        // New collections are made on each call, so a reload never appends to an earlier list.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        // Runs only after a successful reply has filled array_ques and array_ans; with null arrays
        // this loop throws NullPointerException.
        for (int i = 0; i < array_ques.length; i++) {
            listDataHeader.add(array_ques[i]);
        }

        // Each header maps to a one-item list holding only its answer. Headers start with their
        // 1-based number, e.g. "<u>Question 3.</u> ...", so two questions with the same text still
        // make distinct map keys and neither answer is overwritten.
        for (int i = 0; i < array_ques.length; i++) {
            List<String> answers = new ArrayList<String>();

            answers.add(array_ans[i]);
            listDataChild.put(listDataHeader.get(i), answers); // Header, Child data
        }
    }

    public void get_data_from_server(final String str_api) {
        // Clears any earlier error text before the request starts; the progress dialog shown next
        // is hidden on both the success path and the failure path below.
        tv_error.setText("");
        progress.showProgress(Faq.this);

        // Network work runs off the main thread; results reach the views only through
        // runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(str_api);
                    // Add your data

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Faq.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Faq.this, "session_id")));
                    // The body is sent form-encoded with MobileNo and s_key, both read from stored
                    // values through get_spdata.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body as a string and throws on an error
                    // status, which lands in the outer catch and shows "Network Error".
                    final String response = httpclient.execute(httppost, responseHandler);

                    try {
                        // Wrapping the body in brackets lets a single JSON object parse as a
                        // one-element array, e.g. {"XCNF1":"0X1",...} becomes an array of length
                        // 1.
                        JSONArray array_result = new JSONArray("[" + response + "]");

                        for (int i = 0; i < array_result.length(); i++) {
                            JSONObject jobj = (JSONObject) array_result.get(i);

                            string_success = jobj.getString("XCNF1");
                            string_message = jobj.getString("XCNF2");

                            // "0X1" in XCNF1 marks success and is compared ignoring case; only
                            // then is dstlists read, which holds a JSON array encoded as a string.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                JSONArray jarray = new JSONArray(jobj.getString("dstlists"));

                                array_ques = new String[jarray.length()];
                                array_ans = new String[jarray.length()];

                                for (int j = 0; j < jarray.length(); j++) {
                                    JSONObject jobj1 = (JSONObject) jarray.get(j);

                                    // Question and answer text get an underlined numbered label,
                                    // e.g. entry j = 0 becomes "<u>Question 1.</u> " followed by
                                    // the text.
                                    array_ques[j] = "<u>Question " + (j + 1) + ".</u> " + jobj1.getString("Question");
                                    array_ans[j] = "<u>Answer " + (j + 1) + ".</u> " + jobj1.getString("Answer");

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

                            // Putting the constant on the left keeps this check from throwing when
                            // string_success was never set.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                prepareListData();
                                listAdapter = new ExpandableListAdapterFAQ(Faq.this, listDataHeader, listDataChild);
                                mListView_faq.setAdapter(listAdapter);
                            } else {
                                tv_error.setText(string_message);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure in the request or in parsing, including a missing key, ends here
                    // and shows a generic message instead of the server's.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            tv_error.setText("Network Error");
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While this screen is in front, its FAQ menu entry cannot be clicked and is tinted
        // buttonyellow; onPause makes it clickable again and turns it black.
        ll_faqs.setClickable(false);
        tv_faq.setTextColor(getResources().getColor(R.color.buttonyellow));
        iv_faq.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.buttonyellow), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ll_faqs.setClickable(true);
        tv_faq.setTextColor(getResources().getColor(R.color.black));
        iv_faq.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black), PorterDuff.Mode.MULTIPLY);
    }
}
