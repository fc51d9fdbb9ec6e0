/*
 * Shows a terms-and-conditions dialog and fills it with text from the TearmsOfUse web service.
 * show_dialog_method builds the dialog and stores the context, views and progress helper in fields
 * before calling get_terms. get_terms posts the stored mobile number and session key on a worker
 * thread, parses the reply there into the string fields, and posts back to the main thread to hide
 * the progress and show either the terms or the server message.
 */
package welberia.catchswaadkatyohaar.dialoges;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.activities.BaseActivity;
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

public class Dialog_tc {

    Context context;
    Dialog dialog;

    TextView tv_hhhhhh,tv_terms_and_conditions;

    BaseActivity ba = new BaseActivity();

    public void show_dialog_method(Context context) {
        try {

            this.context = context;
            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_tc);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            // Created before get_terms runs, because get_terms calls showProgress on it first.
            progress = new CShowProgress();

            tv_hhhhhh = (TextView) dialog.findViewById(R.id.tv_hhhhhh);
            tv_terms_and_conditions = (TextView) dialog.findViewById(R.id.tv_terms_and_conditions);

            tv_hhhhhh.setText("Terms & Conditions");

            tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });


            // Called last since it needs context, progress and tv_terms_and_conditions set above;
            // calling get_terms without show_dialog_method first leaves these null.
            get_terms();

        } catch (Exception e) {


        }
    }



    TextView tv_cancel;

    //----------------------------------------------------------------------------------------------------------------------------
    CShowProgress progress;

    String  str_terms,string_success,string_message;

    public void get_terms() {

        progress.showProgress(context);
        // The request and parsing run off the main thread; every view change afterwards goes
        // through a main-looper Handler.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {


                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(Apis.TearmsOfUse);
                    List<NameValuePair> param = new ArrayList<>(2);
                    param.add(new BasicNameValuePair("MobileNo", ba.get_spdata(context, "mobile")));
                    param.add(new BasicNameValuePair("s_key", ba.get_spdata(context, "session_id")));

                    httpPost.setEntity(new UrlEncodedFormEntity(param));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body as a string and throws for an HTTP
                    // status of 300 or above, which lands in the outer catch and becomes a toast.
                    String strj = httpClient.execute(httpPost, responseHandler);
                    System.out.println("Response : " + strj);


                    try {

                        JSONArray jarray = null;

                        // Wrapping lets a single JSON object reply parse as a one-element array:
                        // {"XCNF1":"0X1"} becomes [{"XCNF1":"0X1"}] with length 1.
                        strj = "[" + strj + "]";
                        jarray = new JSONArray(strj);
                        for (int j = 0; j < jarray.length(); j++) {
                            JSONObject joj = (JSONObject) jarray.get(j);

                            string_success = joj.getString("XCNF1");
                            string_message = joj.getString("XCNF2");
                            // Only the code "0X1" leads on to dstlists, a JSON array carried as a
                            // string.
                            if (string_success.equalsIgnoreCase("0X1")) {

                                 String dstlists;
                                dstlists = joj.getString("dstlists");
                                JSONArray jarray1 = new JSONArray(dstlists);

                                for (int i = 0; i < jarray1.length(); i++) {
                                    JSONObject joj1 = (JSONObject) jarray1.get(i);
                                    // Each element overwrites str_terms, so with several entries
                                    // only the last Tearms text is kept.
                                    str_terms = joj1.getString("Tearms");




                                }
                            }


                        }


                    } catch (Exception ex) {
                        // Parse errors go on to the outer catch, which reports them in a toast.
                        throw ex;
                    }


                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            // Any code other than "0X1" shows XCNF2 in place of the terms.
                            if(string_success.equalsIgnoreCase("0X1"))
                            {
                                tv_terms_and_conditions.setText(str_terms);
                            }
                            else
                            {
                                tv_terms_and_conditions.setText(string_message);
                            }

                        }
                    });
                } catch (final Exception ex) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            // On any failure the text view keeps whatever the layout gave it, and
                            // only the exception message is shown briefly.
                            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    });
                }

            }
        });
        thread.start();


    }



}
