/*
 * Shows one reward product and runs its redemption flow. Product name, HTML description and slab
 * come from the launching intent. Tapping redeem opens a terms dialog, then the profile is fetched
 * on a worker thread, and on success an address form opens, pre-filled from that profile. Entering
 * a six-digit PIN in the form looks up city and state, and a valid form posts the order to
 * Apis.Register, ending in a thanks dialog or an alert. The string fields are written by worker
 * threads and read in main-thread runnables. The EditText fields exist only after
 * show_dialog_address has built the form, so the PIN lookup and the order post need that dialog to
 * have been shown first.
 */
package welberia.catchswaadkatyohaar.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.constants.Apis;
import welberia.catchswaadkatyohaar.dialoges.Connection_dialog;
import welberia.catchswaadkatyohaar.dialoges.Dialog_tc;
import welberia.catchswaadkatyohaar.dialoges.Thanks_dialog;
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

public class Screen_20_show_item_details extends BaseActivity {

    TextView iv_redeem, tv_product_name, tv_specification,tv_hhhhhh;
    /**
     * Filled once in onCreate from intent extras; product_id and product_name are later sent as
     * Pid and GiftName in the order request.
     */
    String product_id, cat_name, subcat_name, product_name, points, details;
    String[] array_details = null;
    ImageView iv_wish;
    /**
     * Assigned only in show_dialog_address and reassigned each time it opens, so they stay null
     * until the address form has been built at least once.
     */
    EditText et_name, et_emailid, et_shopname, et_alternatemobile, et_mobileno, et_state, et_city, et_address, et_pin;
    CShowProgress progress;
    /**
     * Shared by the three request methods: string_success and string_message are overwritten by
     * whichever request finished last, the str_ fields come from the profile response, and
     * str_city and str_state can be overwritten again by the PIN lookup.
     */
    String string_response, string_success, string_message, str_name, str_pin, str_city, str_state, str_address, str_amobile, str_email, str_shopname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into frameLayout supplied by BaseActivity instead of calling setContentView, so
        // the base layout stays around this screen.
        getLayoutInflater().inflate(R.layout.activity_screen_20_show_item_details, frameLayout);

        progress = new CShowProgress();

        tv_product_name = (TextView) findViewById(R.id.tv_product_name);
        tv_specification = (TextView) findViewById(R.id.tv_specification);
        iv_wish = (ImageView) findViewById(R.id.iv_wish);
        tv_hhhhhh=(TextView)findViewById(R.id.tv_hhhhhh);

        // The same slab extra is sent again later as GiftSlab when the order is posted.
        tv_hhhhhh.setText(getIntent().getStringExtra("slab"));

        Intent product_details = getIntent();
        if (!product_details.equals(null)) {
            product_id = product_details.getStringExtra("product_id");
            cat_name = product_details.getStringExtra("cat_name");
            subcat_name = product_details.getStringExtra("subcat_name");
            product_name = product_details.getStringExtra("product_name");
            points = product_details.getStringExtra("points");
            details = product_details.getStringExtra("details");

            // The second line shows the product_name1 extra in parentheses; if that extra is
            // absent, string concatenation turns the null into the literal text null.
            tv_product_name.setText(product_name+"\n"+"("+getIntent().getStringExtra("product_name1")+")");
            // The description is parsed as HTML, so markup in it appears as styled text rather
            // than raw tags.
            tv_specification.setText(Html.fromHtml(details));
        }

        iv_redeem = (TextView) findViewById(R.id.iv_redeem);
        // Redeem only opens the terms dialog; the profile fetch and order post happen later, in
        // that order.
        iv_redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_dialog_method_for_redeem();
            }
        });

        iv_wish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_for_add_towishlist("Wish");
            }
        });

        // The launching intent must carry str_pagetype and redeemstatus, because getStringExtra
        // returns null for a missing extra and calling equalsIgnoreCase on null throws. INVISIBLE
        // hides the button but keeps its space in the layout.
        if(getIntent().getStringExtra("str_pagetype").equalsIgnoreCase("no")){
            iv_redeem.setVisibility(View.INVISIBLE);
        }

        // setOnClickListener makes a view clickable, so setClickable(false) has to run after the
        // listener is attached, as it does here, or it would be switched back on.
        if(getIntent().getStringExtra("redeemstatus").equalsIgnoreCase("0")){
            iv_redeem.setClickable(false);
            iv_redeem.setTextColor(getResources().getColor(R.color.darkgray));
            iv_redeem.setText("Locked");
        }
    }


    /**
     * Posts the order on a worker thread. It reads the address form fields, sends fourteen form
     * values, and shows the thanks dialog when the reply flag is 0X1 or an alert with the server
     * message otherwise. Any exception, including a failed HTTP status or a malformed reply, ends
     * in a Network Error toast.
     */
    public void method_for_add_to_cart(final String str_type) {
        progress.showProgress(Screen_20_show_item_details.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    final HttpPost httpPost = new HttpPost(Apis.Register);
                    List<NameValuePair> pairs = new ArrayList<>(14);
                    // The mobile number sent is the stored value from get_spdata, not the
                    // et_mobileno text, so edits to that field are never submitted.
                    pairs.add(new BasicNameValuePair("MobileNo", get_spdata(Screen_20_show_item_details.this, "mobile")));
                    pairs.add(new BasicNameValuePair("s_key", get_spdata(Screen_20_show_item_details.this, "session_id")));
                    pairs.add(new BasicNameValuePair("Name", et_name.getText().toString()));
                    pairs.add(new BasicNameValuePair("EmailId", et_emailid.getText().toString()));
                    pairs.add(new BasicNameValuePair("AlternateNo", et_alternatemobile.getText().toString()));
                    pairs.add(new BasicNameValuePair("City", et_city.getText().toString()));
                    pairs.add(new BasicNameValuePair("State", et_state.getText().toString()));
                    pairs.add(new BasicNameValuePair("PinCode", et_pin.getText().toString()));
                    pairs.add(new BasicNameValuePair("Address", et_address.getText().toString()));
                    pairs.add(new BasicNameValuePair("Pid", product_id));
                    pairs.add(new BasicNameValuePair("GiftName", product_name));
                    pairs.add(new BasicNameValuePair("ShopName", et_shopname.getText().toString()));
                    // Slab and slab id are taken straight from the launching intent, not from the
                    // form.
                    pairs.add(new BasicNameValuePair("GiftSlab", getIntent().getStringExtra("slab")));
                    pairs.add(new BasicNameValuePair("GiftSlabId", getIntent().getStringExtra("slabid")));

                    // UrlEncodedFormEntity encodes the pairs as an
                    // application/x-www-form-urlencoded body.
                    httpPost.setEntity(new UrlEncodedFormEntity(pairs));
                    ResponseHandler<String> handler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body as a string and throws for any status
                    // of 300 or above, which lands in the outer catch.
                    string_response = httpClient.execute(httpPost, handler);
                    System.out.println("Response : " + string_response);
                    try {
                        // the service returns a single object; wrap it so it parses as an array
                        JSONArray json_result = new JSONArray("[" + string_response + "]");
                        // The wrapped array always has exactly one element, so this loop body runs
                        // once.
                        for (int i = 0; i < json_result.length(); i++) {
                            JSONObject json_reply = (JSONObject) json_result.get(i);
                            string_success = json_reply.getString("XCNF1");
                            string_message = json_reply.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // Example: XCNF2 "Order placed" and XCNF3 "123" give the message
                                // "Order placed with order no. 123".
                                string_message = string_message + " " + "with order no." + " " + json_reply.getString("XCNF3");
                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    // Dialogs and the progress view must be touched on the main thread, so the
                    // outcome is posted there and reads the fields set above.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {

                                new Thanks_dialog().confirmation_dialog(Screen_20_show_item_details.this, string_message);
                            } else {
                                Connection_dialog alert = new Connection_dialog();
                                alert.showAlertDialog(Screen_20_show_item_details.this, "Oops!", string_message, false);
                            }
                        }
                    });
                } catch (Exception ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            Toast.makeText(Screen_20_show_item_details.this, "Network Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    public void method_for_add_towishlist(final String str_type) {
        progress.showProgress(Screen_20_show_item_details.this);
    }


    /**
     * Builds the terms dialog: the redeem icon stays hidden and disabled until the checkbox is
     * ticked, and tapping it closes the dialog and starts the profile fetch.
     */
    public void show_dialog_method_for_redeem() {
        final Dialog dialog = new Dialog(Screen_20_show_item_details.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_for_redeem);

        final ImageView iv_dialog_redeem=(ImageView)dialog.findViewById(R.id.iv_dialog_redeem);
        // Starts hidden so redemption cannot start before the box is ticked.
        iv_dialog_redeem.setVisibility(View.INVISIBLE);

        final CheckBox cb=(CheckBox)dialog.findViewById(R.id.checkbox);
        // A click listener reads the new checked state after each tap and toggles both visibility
        // and enabled together.
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cb.isChecked()) {
                    iv_dialog_redeem.setEnabled(true);
                    iv_dialog_redeem.setVisibility(View.VISIBLE);
                }
                else {
                    iv_dialog_redeem.setEnabled(false);
                    iv_dialog_redeem.setVisibility(View.INVISIBLE);
                }
            }
        });

        TextView tv_terms_and_conditions=(TextView)dialog.findViewById(R.id.tv_terms_and_conditions);
        // The u tag underlines the whole text so it reads as a link; tapping it opens Dialog_tc.
        tv_terms_and_conditions.setText(Html.fromHtml("<u>Click here to read terms and conditions\n(\u0928\u093f\u092f\u092e\u094b\u0902 \u0914\u0930 \u0936\u0930\u094d\u0924\u094b\u0902 \u0915\u094b \u092a\u0922\u093c\u0928\u0947 \u0915\u0947 \u0932\u093f\u090f \u092f\u0939\u093e\u0902 \u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0947\u0902)</u>"));


        // A transparent window background lets only the shapes drawn in the layout show, without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView iv_cross = (ImageView) dialog.findViewById(R.id.cross);
        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        iv_dialog_redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first; the address form only opens if the profile fetch
                // succeeds.
                dialog.cancel();
                get_profiledetails();
            }
        });

        tv_terms_and_conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_tc d=new Dialog_tc();
                d.show_dialog_method(Screen_20_show_item_details.this);
            }
        });
        dialog.show();
    }

    /**
     * Builds the address form, binds its fields to the class fields and pre-fills them from the
     * last profile response. Continue validates the form and posts the order while the dialog
     * stays open.
     */
    public   void show_dialog_address() {
        try {
            final Dialog dialog = new Dialog(Screen_20_show_item_details.this,R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_address);

            et_address = (EditText) dialog.findViewById(R.id.et_address);
            et_city = (EditText) dialog.findViewById(R.id.et_city);
            et_state = (EditText) dialog.findViewById(R.id.et_state);
            et_pin = (EditText) dialog.findViewById(R.id.et_pin);
            et_alternatemobile = (EditText) dialog.findViewById(R.id.et_alternatemobile);
            et_mobileno = (EditText) dialog.findViewById(R.id.et_mobileno);
            et_name = (EditText) dialog.findViewById(R.id.et_name);
            et_emailid = (EditText) dialog.findViewById(R.id.et_emailid);
            et_shopname = (EditText) dialog.findViewById(R.id.et_shopname);

            // Any str_ value still null clears the field, since TextView.setText treats null as
            // empty text.
            et_address.setText(str_address);
            et_city.setText(str_city);
            et_state.setText(str_state);
            et_pin.setText(str_pin);
            et_alternatemobile.setText(str_amobile);
            et_mobileno.setText(get_spdata(Screen_20_show_item_details.this, "mobile"));
            et_name.setText(str_name);
            et_emailid.setText(str_email);
            et_shopname.setText(str_shopname);

            TextView tv_continue = (TextView) dialog.findViewById(R.id.tv_continue);
            tv_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Address, city and state must be non-empty, the PIN exactly 6 characters and
                    // the alternate mobile exactly 10; name, email and shop name are not checked.
                    // Example: PIN 11001 has length 5, so the order is not sent.
                    if (et_address.length() > 0 && et_city.length()> 0 && et_state.length()>0&&et_pin.length()==6&&et_alternatemobile.length()==10) {
                        method_for_add_to_cart("Cart");
                    } else {
                        // Each check runs on its own, so every invalid field shows its error at
                        // once, not just the first.
                        if(et_address.length()==0){
                            et_address.setError("Fill Address");
                        }
                        if(et_state.length()==0){
                            et_state.setError("Fill State");
                        }
                        if(et_city.length()==0){
                            et_city.setError("Fill City");
                        }

                        if(et_pin.length()!=6){
                            et_pin.setError("Invalid PIN");
                        }
                        if(et_alternatemobile.length()!=10){
                            et_alternatemobile.setError("Invalid Mobile No.");
                        }
                    }
                }
            });

            // Change clears address, city, state, PIN, alternate mobile and name, but leaves
            // mobile, email and shop name as they were.
            TextView tv_change=(TextView)dialog.findViewById(R.id.tv_change);
            tv_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et_city.setText("");
                    et_state.setText("");
                    et_address.setText("");
                    et_pin.setText("");
                    et_alternatemobile.setText("");
                    et_name.setText("");
                }
            });

            // The PIN watcher is attached after the pre-fill, so the profile PIN set above does
            // not start a lookup; only later edits do.
            dialog.show();

            // a complete 6-digit PIN triggers the city/state lookup
            et_pin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Fires on every change that leaves exactly six characters. Editing one digit
                    // of a full PIN keeps the length at 6 and starts another lookup, while
                    // clearing it does not.
                    if (charSequence.length() == 6) {
                        get_city_state();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Posts mobile and session key to Apis.DisplayProfile on a worker thread, stores the profile
     * fields, and opens the address form on success. A server failure shows its message in an
     * alert; an exception shows the exception message instead.
     */
    public void get_profiledetails() {
        progress.showProgress(Screen_20_show_item_details.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    final HttpPost httpPost = new HttpPost(Apis.DisplayProfile);
                    List<NameValuePair> pairs = new ArrayList<>(2);
                    pairs.add(new BasicNameValuePair("MobileNo", get_spdata(Screen_20_show_item_details.this, "mobile")));
                    pairs.add(new BasicNameValuePair("s_key", get_spdata(Screen_20_show_item_details.this, "session_id")));

                    httpPost.setEntity(new UrlEncodedFormEntity(pairs));
                    ResponseHandler<String> handler = new BasicResponseHandler();
                    String response = httpClient.execute(httpPost, handler);
                    System.out.println("Response : " + response);
                    try {
                        // The reply is one JSON object; wrapping it in brackets lets it be read as
                        // a one-element array.
                        JSONArray json_result = new JSONArray("[" + response + "]");
                        for (int i = 0; i < json_result.length(); i++) {
                            JSONObject json_reply = (JSONObject) json_result.get(i);

                            string_success = json_reply.getString("XCNF1");
                            string_message = json_reply.getString("XCNF2");

                            if (string_success.equalsIgnoreCase("0X1")) {
                                // dstlists is read with getString and parsed again, so it may
                                // arrive either as a nested array or as a string holding one. When
                                // it lists several entries, the last one wins.
                                JSONArray json_details = new JSONArray(json_reply.getString("dstlists"));
                                for (int j = 0; j < json_details.length(); j++) {
                                    JSONObject json_detail = (JSONObject) json_details.get(j);

                                    str_name = json_detail.getString("Name");
                                    str_pin = json_detail.getString("PinCode");
                                    str_city = json_detail.getString("City");
                                    str_state = json_detail.getString("State");
                                    str_address = json_detail.getString("Address");
                                    str_amobile = json_detail.getString("AlternateMobileNo");
                                    str_email = json_detail.getString("EmailId");
                                    str_shopname = json_detail.getString("ShopName");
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
                                show_dialog_address();
                            } else {
                                Connection_dialog alert = new Connection_dialog();
                                alert.showAlertDialog(Screen_20_show_item_details.this, "Oops!", string_message, false);
                            }

                        }
                    });
                } catch (final Exception ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            Connection_dialog alert = new Connection_dialog();
                            alert.showAlertDialog(Screen_20_show_item_details.this, "Error!", ex.getMessage(), false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Looks up city and state for the typed PIN on a worker thread and writes them into the form.
     * A server failure puts its message on the PIN field as an error; an exception is shown
     * through show_snakebar.
     */
    public void get_city_state() {
        progress.showProgress(Screen_20_show_item_details.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    final HttpPost httpPost = new HttpPost(Apis.PinCodeDetails);
                    List<NameValuePair> pairs = new ArrayList<>(1);
                    // The PIN is read from the field when the worker runs, so it is the text at
                    // that moment, not the text that fired the watcher.
                    pairs.add(new BasicNameValuePair("PinCode", et_pin.getText().toString()));

                    httpPost.setEntity(new UrlEncodedFormEntity(pairs));
                    ResponseHandler<String> handler = new BasicResponseHandler();
                    String response = httpClient.execute(httpPost, handler);
                    System.out.println("Response : " + response);
                    try {
                        JSONArray json_result = new JSONArray("[" + response + "]");
                        for (int i = 0; i < json_result.length(); i++) {
                            JSONObject json_reply = (JSONObject) json_result.get(i);

                            string_success = json_reply.getString("XCNF1");
                            string_message = json_reply.getString("XCNF2");

                            if (string_success.equalsIgnoreCase("0X1")) {
                                JSONArray json_details = new JSONArray(json_reply.getString("dstlists"));
                                for (int j = 0; j < json_details.length(); j++) {
                                    JSONObject json_detail = (JSONObject) json_details.get(j);

                                    // This reply uses lowercase city and state keys, unlike the
                                    // capitalised keys in the profile reply.
                                    str_city = json_detail.getString("city");
                                    str_state = json_detail.getString("state");
                                }
                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    // Posting to a Handler on the main looper returns the result to the UI thread,
                    // just as runOnUiThread does in the other methods.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // Overwrites any city and state the user typed with the lookup
                                // result.
                                et_city.setText(str_city);
                                et_state.setText(str_state);
                            } else {
                                et_pin.setError(string_message);
                            }
                        }
                    });
                } catch (final Exception ex) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            show_snakebar(ex.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

}
