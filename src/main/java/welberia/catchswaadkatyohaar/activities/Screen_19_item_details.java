/*
 * Shows one redeemable product, taken from the extras of the launching intent, and runs the
 * redemption flow behind it. The image is loaded with Glide into a zoomable view, the details
 * button forwards the same extras to Screen_20_show_item_details, and the redeem button opens a
 * terms dialog. Accepting the terms fetches the saved profile on a background thread, and that
 * data prefills an address dialog. In that dialog a six-digit PIN looks up city and state, and
 * Continue posts the order. Worker threads write string_success and string_message, which
 * main-thread callbacks read to choose success or error UI, and an ACTION_CLOSE broadcast finishes
 * the screen.
 */
package welberia.catchswaadkatyohaar.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.theappguruz.imagezoom.ImageViewTouch;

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

public class Screen_19_item_details extends BaseActivity {

    /**
     * Displays the "slab" extra of the launching intent, set once in onCreate.
     */
    TextView tv_hhhhhh;
    TextView iv_redeem;
    ImageView iv_wish;
    TextView tv_product_name;
    ImageViewTouch iv_product_image;
    TextView iv_show_details;
    private FirstReceiver firstReceiver;
    /**
     * Action that FirstReceiver listens for; any component broadcasting an intent with this action
     * closes this screen.
     */
    public static final String ACTION_CLOSE = "yourPackageName.ACTION_CLOSE";
    CShowProgress progress;

    /**
     * Holds the last bitmap delivered by Glide, so it stays null until the image has loaded.
     */
    Bitmap theBitmap = null;
    String product_name, product_id, cat_name, subcat_name, points, details;
    /**
     * These fields are bound only when show_dialog_address runs and are null before then.
     * method_for_add_to_cart and get_city_state read them, so both rely on the address dialog
     * having been shown first.
     */
    EditText et_address, et_city, et_state, et_pin, et_alternatemobile, et_mobileno, et_name, et_emailid, et_shopname;
    /**
     * Filled from the profile response in get_profiledetails, and city and state again by
     * get_city_state. show_dialog_address copies them into the edit texts.
     */
    String str_address, str_city, str_state, str_pin, str_amobile, str_name, str_email,str_shopname;

    String address_type = "old";
    /**
     * Shared between the worker threads and the main-thread callbacks they post. Each network
     * method sets the success and message pair before posting the Runnable that reads it.
     */
    String string_message, string_response, string_success;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated into frameLayout, a container that BaseActivity provides, rather
        // than set with setContentView.
        super.onCreate(savedInstanceState);

        //receiver that closes this screen on broadcast
        getLayoutInflater().inflate(R.layout.activity_screen_19_item_details, frameLayout);
        IntentFilter intentFilter = new IntentFilter(ACTION_CLOSE);
        firstReceiver = new FirstReceiver();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(firstReceiver, intentFilter);

        progress = new CShowProgress();

        iv_wish = findViewById(R.id.iv_wish);
        tv_hhhhhh = findViewById(R.id.tv_hhhhhh);
        tv_hhhhhh.setText(getIntent().getStringExtra("slab"));
        tv_product_name = findViewById(R.id.tv_product_name);
        iv_product_image = findViewById(R.id.iv_product_image);
        iv_show_details = findViewById(R.id.iv_show_details);

        //getting intent data
        Intent intent = getIntent();
        if (!intent.equals(null)) {
            product_id = intent.getStringExtra("product_id");
            cat_name = intent.getStringExtra("cat_name");
            subcat_name = intent.getStringExtra("subcat_name");
            product_name = intent.getStringExtra("product_name");
            points = intent.getStringExtra("points");
            details = intent.getStringExtra("details");

            // Shows the primary name with the second name in brackets on a new line. For example,
            // "Mixer" and "Grinder" give "Mixer\n(Grinder)".
            tv_product_name.setText(product_name + "\n(" + getIntent().getStringExtra("product_name1") + ")");

            // Glide delivers the decoded bitmap to onResourceReady on the main thread, so the view
            // can be updated directly there.
            Glide.with(this)
                    .asBitmap()
                    .load(getIntent().getStringExtra("image_path"))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                            iv_product_image.setImageBitmap(resource);
                            // Must be stored before zoom_image runs, because zoom_image passes
                            // theBitmap, not the callback argument, to the zoom view.
                            theBitmap = resource;
                            zoom_image();
                        }
                    });

        }

        iv_show_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes on every product extra this screen received, including the ones only the
                // next screen uses (slabid, str_pagetype, redeemstatus). The next screen then gets
                // the same inputs.
                startActivity(new Intent(Screen_19_item_details.this, Screen_20_show_item_details.class)
                        .putExtra("product_id", product_id)
                        .putExtra("product_name", product_name)
                        .putExtra("product_name1", getIntent().getStringExtra("product_name1"))
                        .putExtra("cat_name", cat_name)
                        .putExtra("subcat_name", subcat_name)
                        .putExtra("details", details)
                        .putExtra("points", points)
                        .putExtra("slabid", getIntent().getStringExtra("slabid"))
                        .putExtra("str_pagetype", getIntent().getStringExtra("str_pagetype"))
                        .putExtra("image_path", getIntent().getStringExtra("image_path"))
                        .putExtra("slab", getIntent().getStringExtra("slab"))
                        .putExtra("redeemstatus", getIntent().getStringExtra("redeemstatus"))
                );
            }
        });

        iv_redeem = findViewById(R.id.iv_redeem);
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

        // The intent must carry str_pagetype and redeemstatus; if either extra is missing,
        // getStringExtra returns null and equalsIgnoreCase throws. A page type of "no" hides the
        // redeem button but keeps its space in the layout.
        if (getIntent().getStringExtra("str_pagetype").equalsIgnoreCase("no")) {
            iv_redeem.setVisibility(View.INVISIBLE);
        }

        if (getIntent().getStringExtra("redeemstatus").equalsIgnoreCase("0")) {
            // This comes after setOnClickListener, which makes a view clickable again. Reversing
            // the order would leave a "Locked" button that still opens the redeem dialog.
            iv_redeem.setClickable(false);
            iv_redeem.setTextColor(getResources().getColor(R.color.darkgray));
            iv_redeem.setText("Locked");
        }


    }

    /**
     * Posts the order to the endpoint in Apis.Register on a new thread. The body holds the stored
     * mobile number and session key, the address dialog fields, the product id and name, and the
     * slab extras. The progress indicator shown here is hidden on both the success path and the
     * failure path.
     */
    public void method_for_add_to_cart() {
        progress.showProgress(this);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Create a new HttpClient and Post Header
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(Apis.Register);

                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(14);
                    nameValuePair.add(new BasicNameValuePair("MobileNo", get_spdata(Screen_19_item_details.this, "mobile")));
                    nameValuePair.add(new BasicNameValuePair("s_key", get_spdata(Screen_19_item_details.this, "session_id")));
                    nameValuePair.add(new BasicNameValuePair("Name", et_name.getText().toString()));
                    nameValuePair.add(new BasicNameValuePair("EmailId", et_emailid.getText().toString()));
                    nameValuePair.add(new BasicNameValuePair("AlternateNo", et_alternatemobile.getText().toString()));
                    nameValuePair.add(new BasicNameValuePair("City", et_city.getText().toString()));
                    nameValuePair.add(new BasicNameValuePair("State", et_state.getText().toString()));
                    nameValuePair.add(new BasicNameValuePair("PinCode", et_pin.getText().toString()));
                    nameValuePair.add(new BasicNameValuePair("Address", et_address.getText().toString()));
                    nameValuePair.add(new BasicNameValuePair("Pid", product_id));
                    nameValuePair.add(new BasicNameValuePair("GiftName", product_name));
                    nameValuePair.add(new BasicNameValuePair("ShopName", et_shopname.getText().toString()));
                    nameValuePair.add(new BasicNameValuePair("GiftSlab", getIntent().getStringExtra("slab")));
                    nameValuePair.add(new BasicNameValuePair("GiftSlabId", getIntent().getStringExtra("slabid")));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                    // Execute HTTP Post Request
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    string_response = httpClient.execute(httpPost, responseHandler);

                    System.out.println("Response : " + string_response);
                    try {
                        // The reply is expected to be a single JSON object. Wrapping it in
                        // brackets turns "{...}" into "[{...}]", so the loop runs once over that
                        // object.
                        JSONArray jsonArray = new JSONArray("[" + string_response + "]");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json_data1 = (JSONObject) jsonArray.get(i);
                            string_success = json_data1.getString("XCNF1");
                            string_message = json_data1.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // Only on the success code "0X1" is the order number appended. For
                                // example, a message "Order placed" with XCNF3 "57" becomes "Order
                                // placed with order no. 57".
                                string_message = string_message + " with order no. " + json_data1.getString("XCNF3");
                            }
                        }
                    } catch (Exception e) { throw e; }

                    // The dialogs must be created on the main thread, so the result is posted back
                    // here. This Runnable reads the shared fields just written by this thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                Thanks_dialog thanks_dialog = new Thanks_dialog();
                                thanks_dialog.confirmation_dialog(Screen_19_item_details.this, string_message);
                            } else {
                                Connection_dialog connection_dialog = new Connection_dialog();
                                connection_dialog.showAlertDialog(Screen_19_item_details.this, "Oops!", string_message, false);
                            }
                        }
                    });


                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            Toast.makeText(Screen_19_item_details.this, "Network Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    public void method_for_add_towishlist(final String type) {
        progress.showProgress(this);

    }

    /**
     * Hands theBitmap to the zoomable view through setImageBitmapReset. It is called from the
     * Glide callback once the bitmap is set.
     */
    public void zoom_image() {

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        if (o.outWidth > 3000 || o.outHeight > 2000) {

            o.inSampleSize = 4;
        } else {
            if (o.outWidth > 2000 || o.outHeight > 1500) {

                o.inSampleSize = 3;
            } else {

                if (o.outWidth > 1000 || o.outHeight > 1000) {

                    o.inSampleSize = 2;
                }
            }
        }

        o.inJustDecodeBounds = false;

        iv_product_image.setImageBitmapReset(theBitmap, 0, true);

    }


    /**
     * First step of redeeming: a dialog that hides its redeem button until the terms checkbox is
     * ticked. Pressing that button closes the dialog and starts get_profiledetails.
     */
    public void show_dialog_method_for_redeem() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_for_redeem);

            final ImageView iv_dialog_redeem = dialog.findViewById(R.id.iv_dialog_redeem);
            // Hidden at start, so the user must tick the checkbox before redeeming. The checkbox
            // listener below keeps visibility and enabled state in step with the tick.
            iv_dialog_redeem.setVisibility(View.INVISIBLE);

            final CheckBox cb = dialog.findViewById(R.id.checkbox);
            cb.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (cb.isChecked()) {
                        iv_dialog_redeem.setEnabled(true);
                        iv_dialog_redeem.setVisibility(View.VISIBLE);
                    } else {
                        iv_dialog_redeem.setEnabled(false);
                        iv_dialog_redeem.setVisibility(View.INVISIBLE);
                    }
                }
            });

            TextView tv_terms = dialog.findViewById(R.id.tv_terms_and_conditions);
            tv_terms.setText(Html.fromHtml("<u>Click here to read terms and conditions\n(नियमों और शर्तों को पढ़ने के लिए यहां क्लिक करें)</u>"));

            // Replaces the default dialog window background, so only what the layout itself draws
            // is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            ImageView iv_cross = dialog.findViewById(R.id.cross);
            iv_cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            iv_dialog_redeem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the profile request starts. Its progress
                    // indicator and the address dialog that follows then appear on their own.
                    dialog.cancel();
                    get_profiledetails();
                }
            });

            tv_terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Dialog_tc().show_dialog_method(Screen_19_item_details.this);
                }
            });

            dialog.show();
        } catch (Exception e) {}
    }

    /**
     * Builds the address form, prefills it from the str_ fields, and binds the shared edit-text
     * fields that later methods read. It runs only after a successful profile fetch.
     */
    public void show_dialog_address() {

        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_address);

            et_address = dialog.findViewById(R.id.et_address);
            et_city = dialog.findViewById(R.id.et_city);
            et_state = dialog.findViewById(R.id.et_state);
            et_pin = dialog.findViewById(R.id.et_pin);
            et_alternatemobile = dialog.findViewById(R.id.et_alternatemobile);
            et_mobileno = dialog.findViewById(R.id.et_mobileno);
            et_name = dialog.findViewById(R.id.et_name);
            et_emailid = dialog.findViewById(R.id.et_emailid);
            et_shopname = dialog.findViewById(R.id.et_shopname);

            et_address.setText(str_address);
            et_city.setText(str_city);
            et_state.setText(str_state);
            et_pin.setText(str_pin);
            et_alternatemobile.setText(str_amobile);
            // The mobile number comes from get_spdata, not from the profile reply, and the Change
            // button does not clear it.
            et_mobileno.setText(get_spdata(Screen_19_item_details.this, "mobile"));
            et_name.setText(str_name);
            et_emailid.setText(str_email);
            et_shopname.setText(str_shopname);

            TextView tv_continue = dialog.findViewById(R.id.tv_continue);
            tv_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continue posts the order only when address, city and state are non-empty,
                    // the PIN has exactly 6 characters and the alternate number exactly 10. For
                    // example, a 5-digit PIN such as "11000" fails. Name, email and shop name are
                    // not checked.
                    if (et_address.length() > 0 && et_city.length() > 0 && et_state.length() > 0 && et_pin.length() == 6 && et_alternatemobile.length() == 10) {

                        method_for_add_to_cart();
                    } else {

                        // Each failing field gets its own error marker, so several fields can be
                        // flagged at once.
                        if (et_address.length() == 0) {
                            et_address.setError("Fill Address");
                        }
                        if (et_state.length() == 0) {
                            et_state.setError("Fill State");
                        }
                        if (et_city.length() == 0) {
                            et_city.setError("Fill City");
                        }
                        if (et_pin.length() != 6) {
                            et_pin.setError("Invalid PIN");
                        }
                        if (et_alternatemobile.length() != 10) {
                            et_alternatemobile.setError("Invalid Mobile No.");
                        }
                    }
                }
            });

            TextView tv_change = dialog.findViewById(R.id.tv_change);
            tv_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the address-related fields for a new entry. Mobile number, email and
                    // shop name keep their prefilled values.
                    et_city.setText("");
                    et_state.setText("");
                    et_address.setText("");
                    et_pin.setText("");
                    et_alternatemobile.setText("");
                    et_name.setText("");
                }
            });
            dialog.show();

            // The listener is added after the prefill above, so the PIN that setText puts in does
            // not start a lookup. Only later edits do.
            et_pin.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
                    // Fires on any edit that leaves exactly six characters, such as typing the
                    // sixth digit or pasting a full PIN. Clearing the field leaves zero characters
                    // and starts nothing.
                    if (arg0.length() == 6) {
                        get_city_state();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });
        } catch (Exception x) {}
    }

    /**
     * Fetches the stored profile with the mobile number and session key on a new thread. On
     * success it opens the address dialog with the returned data, and on any failure it shows an
     * error dialog.
     */
    public void get_profiledetails() {

        progress.showProgress(this);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Create a new HttpClient and Post Header
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(Apis.DisplayProfile);

                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
                    nameValuePair.add(new BasicNameValuePair("MobileNo", get_spdata(Screen_19_item_details.this, "mobile")));
                    nameValuePair.add(new BasicNameValuePair("s_key", get_spdata(Screen_19_item_details.this, "session_id")));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                    // Execute HTTP Post Request
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    final String response = httpClient.execute(httpPost, responseHandler);

                    System.out.println("Response : " + response);
                    try {
                        JSONArray jsonArray = new JSONArray("[" + response + "]");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json_data1 = (JSONObject) jsonArray.get(i);
                            string_success = json_data1.getString("XCNF1");
                            string_message = json_data1.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // dstlists arrives as a string holding a JSON array, so it is
                                // parsed a second time. If it has several entries, each one
                                // overwrites the str_ fields and the last entry wins.
                                JSONArray json_data2 = new JSONArray(json_data1.getString("dstlists"));
                                for (int k = 0; k < json_data2.length(); k++) {
                                    json_data1 = (JSONObject) json_data2.get(k);
                                    str_name = json_data1.getString("Name");
                                    str_pin = json_data1.getString("PinCode");
                                    str_city = json_data1.getString("City");
                                    str_state = json_data1.getString("State");
                                    str_address = json_data1.getString("Address");
                                    str_amobile = json_data1.getString("AlternateMobileNo");
                                    str_email = json_data1.getString("EmailId");
                                    str_shopname = json_data1.getString("ShopName");
                                }
                            }
                        }
                    } catch (Exception x) { throw x; }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // The address dialog opens only on "0X1". Otherwise the server's
                            // message is shown and the str_ fields keep whatever they held before.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                show_dialog_address();
                            } else {
                                Connection_dialog connection_dialog = new Connection_dialog();
                                connection_dialog.showAlertDialog(Screen_19_item_details.this, "Oops!", string_message, false);

                            }
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            Connection_dialog connection_dialog = new Connection_dialog();
                            // Shows the exception's own message, which for a parse failure is the
                            // JSON error text rather than a server message.
                            connection_dialog.showAlertDialog(Screen_19_item_details.this, "Error!", e.getMessage(), false);

                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Looks up city and state for the PIN in et_pin, reading the field on the worker thread when
     * the request is built. On success it fills the city and state fields, and otherwise it marks
     * the PIN field with the server's message.
     */
    public void get_city_state() {

        progress.showProgress(this);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Create a new HttpClient and Post Header
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(Apis.PinCodeDetails);

                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                    nameValuePair.add(new BasicNameValuePair("PinCode", et_pin.getText().toString()));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                    // Execute HTTP Post Request
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    final String response = httpClient.execute(httpPost, responseHandler);

                    System.out.println("Response : " + response);
                    try {
                        JSONArray jsonArray = new JSONArray("[" + response + "]");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json_data1 = (JSONObject) jsonArray.get(i);
                            string_success = json_data1.getString("XCNF1");
                            string_message = json_data1.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                JSONArray json_data2 = new JSONArray(json_data1.getString("dstlists"));
                                // As in the profile reply, the last entry in dstlists sets city
                                // and state.
                                for (int k = 0; k < json_data2.length(); k++) {
                                    json_data1 = (JSONObject) json_data2.get(k);
                                    str_city = json_data1.getString("city");
                                    str_state = json_data1.getString("state");
                                }

                            }
                        }
                    } catch (Exception x) { throw x; }

                    // Posting to a Handler on the main Looper has the same effect as runOnUiThread
                    // here: the edit texts are only touched on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                et_city.setText(str_city);
                                et_state.setText(str_state);
                            } else {

                                et_pin.setError(string_message);
                            }
                        }
                    });
                } catch (final Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Failures here appear through show_snakebar from BaseActivity, not as
                            // a dialog, so the address dialog stays open.
                            show_snakebar(e.getMessage());
                        }
                    });
                }
            }
        });
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Skipping it would leave the receiver registered
        // after the activity is gone.
        unregisterReceiver(firstReceiver);
    }

    /**
     * Inner class so it can call finish() on the enclosing activity when the close broadcast
     * arrives.
     */
    class FirstReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            Log.e("FirstReceiver", "FirstReceiver");
            // The filter admits only ACTION_CLOSE, and this check confirms the action before the
            // screen is closed.
            if (intent.getAction().equals(ACTION_CLOSE)) {
                finish();
            }
        }
    }

}
