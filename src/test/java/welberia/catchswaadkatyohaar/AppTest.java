/*
 * Base class for the app's Robolectric tests. A static block starts RewardsService once per
 * process and publishes its address as the rewards.url system property, which post reads. Helpers
 * create data through the service's HTTP calls, write and read the app's preferences, drive
 * dialogs, and idle the main looper until asynchronous work lands. answer swaps in a fixed reply
 * for one call, and the @After method undoes every swap, so overrides end with their test.
 */
package welberia.catchswaadkatyohaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.rtoshiro.secure.SecureSharedPreferences;
import com.sun.net.httpserver.HttpServer;

import welberia.catchswaadkatyohaar.activities.BaseActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import rewards.RewardsService;

/** Runs the app against the stand-in service, started once in this process and named to the app by rewards.url. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The service is not restarted between tests, so the counters only count upward, which keeps
     * each test's mobile numbers and coupon codes distinct.
     */
    static final RewardsService service;
    static int mobiles, coupons = 1000;
    /**
     * Names of the calls currently overridden by answer.
     */
    static final List<String> answered = new ArrayList<>();

    static {
        try {
            service = new RewardsService(Paths.get("stubs/service"));
            // The address ends in a slash so that post can append the call name directly.
            System.setProperty("rewards.url", "http://127.0.0.1:" + service.start(0) + "/");
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static String newMobile() {
        // Eight zero-padded digits follow 98, so the first call gives 9800000001.
        return String.format("98%08d", ++mobiles);
    }

    static String newCoupon() {
        // Codes start at CSK1001, since coupons begins at 1000.
        return "CSK" + (++coupons);
    }

    /**
     * Fields come as name, value pairs, so their count must be even, and only the values are
     * URL-encoded. For example, post("Send_OTP", "MobileNo", "9800000001") sends the body
     * MobileNo=9800000001. The reply must be a JSON object, and an HTTP error status makes
     * getInputStream throw.
     */
    static JSONObject post(String name, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("rewards.url") + name).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Has the service answer this call with the given text, as a faulty server would; null: as the service does. */
    static void answer(String name, String reply) throws Exception {
        // Reaches the service's private HttpServer by reflection so that overrides can be
        // registered beside its own contexts.
        Field field = RewardsService.class.getDeclaredField("server");
        field.setAccessible(true);
        HttpServer server = (HttpServer) field.get(service);
        // HttpServer refuses a second context on the same path, so an earlier override is removed
        // first.
        if (answered.remove(name)) server.removeContext("/" + name);
        if (reply == null) return;
        server.createContext("/" + name, exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // Always sends status 200 with the exact byte length, so the app sees a successful
            // reply whatever the text is.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        answered.add(name);
    }

    @After
    public void answerAsTheServiceDoes() throws Exception {
        // Iterates over a copy because answer removes each name from answered.
        for (String name : new ArrayList<>(answered)) answer(name, null);
    }

    /** Saves key, value pairs in the app's preferences, as its screens do. */
    static void save(String... pairs) {
        // Goes through SecureSharedPreferences like BaseActivity.add_spdata, and the pairs must
        // come in even number.
        SecureSharedPreferences.Editor editor = new SecureSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int i = 0; i < pairs.length; i += 2) editor.putString(pairs[i], pairs[i + 1]);
        editor.apply();
    }

    static String saved(String key) {
        return BaseActivity.get_spdata(RuntimeEnvironment.getApplication(), key);
    }

    /** Logs in through the service and saves the session as Match_otp does; returns the session key. */
    static String login(String mobile) throws Exception {
        post("Send_OTP", "MobileNo", mobile);
        // The OTP is taken from service.sentOtp for this mobile, and the reply's q1 field becomes
        // the saved and returned session key.
        JSONObject answer = post("elasuntara", "MobileNo", mobile, "otp", service.sentOtp(mobile));
        JSONObject user = answer.getJSONArray("User_Detail").getJSONObject(0);
        save("mobile", mobile, "session_id", answer.getString("q1"), "username", user.getString("Name"),
                "first_coupon", user.getString("FirstCouponCode"), "profile_status", user.getString("IsProfileUpdate"),
                "logintype", user.getString("SalesUser"));
        return answer.getString("q1");
    }

    /** A logged-in retailer with a profile and the given number of coupons submitted. */
    static String retailer(int couponCount) throws Exception {
        String mobile = newMobile();
        String key = login(mobile);
        post("UpdateProfile", "MobileNo", mobile, "s_key", key, "Name", "Asha Traders", "PinCode", "110001",
                "City", "New Delhi", "State", "Delhi", "Address", "12 Main Road", "AlternateMobileNo", "9111111111",
                "EmailId", "asha@example.com", "ShopName", "Asha Stores", "ImageByteArray", "");
        StringBuilder codes = new StringBuilder(), numbers = new StringBuilder();
        for (int i = 0; i < couponCount; i++) {
            // Codes and invoice numbers are joined by a double comma. On a fresh counter, three
            // coupons give CSK1001,,CSK1002,,CSK1003 and INV0,,INV1,,INV2, and the invoice list
            // also fills imagepath.
            codes.append(i > 0 ? ",," : "").append(newCoupon());
            numbers.append(i > 0 ? ",," : "").append("INV").append(i);
        }
        // With no coupons the insert call is skipped.
        if (couponCount > 0) {
            post("InsertCoupon", "MobileNo", mobile, "s_key", key, "CouponCode", codes.toString(),
                    "InvoiceNo", numbers.toString(), "imagepath", numbers.toString());
        }
        // Logs in again so that the saved user details are fetched after the profile and coupons
        // exist.
        login(mobile);
        return mobile;
    }

    /** The intent Adapter_slab_products builds for a gift of an unlocked slab. */
    static Intent gift(String pid, String name, String slab, String slabId) {
        return new Intent().putExtra("product_name", name).putExtra("product_name1", name).putExtra("product_id", pid)
                .putExtra("image_path", "").putExtra("details", name).putExtra("str_pagetype", "yes")
                .putExtra("slabid", slabId).putExtra("redeemstatus", "1").putExtra("slab", slab);
    }

    /** Ticks the terms in the redeem dialog and redeems: the address dialog opens with the profile. */
    static Dialog openAddress(Dialog redeem) throws InterruptedException {
        // The redeem button must be visible once the checkbox has been ticked.
        redeem.findViewById(R.id.checkbox).performClick();
        assertEquals(View.VISIBLE, redeem.findViewById(R.id.iv_dialog_redeem).getVisibility());
        redeem.findViewById(R.id.iv_dialog_redeem).performClick();
        assertTrue(idleUntil(() -> dialogWith(R.id.tv_change) != null));
        return dialogWith(R.id.tv_change);
    }

    /** Fills the address dialog (the PIN looks up city and state) and continues; returns the thanks message. */
    static String fillAddressAndContinue(Dialog address) throws InterruptedException {
        ((TextView) address.findViewById(R.id.et_address)).setText("9 Lake View");
        ((TextView) address.findViewById(R.id.et_alternatemobile)).setText("9222222222");
        ((TextView) address.findViewById(R.id.et_pin)).setText("560001");
        // Typing the PIN triggers the city and state lookup, so the test waits for the city before
        // it checks the state and continues.
        assertTrue(idleUntil(() -> text(address.findViewById(R.id.et_city)).equals("Bengaluru")));
        assertEquals("Karnataka", text(address.findViewById(R.id.et_state)));
        address.findViewById(R.id.tv_continue).performClick();
        assertTrue(idleUntil(() -> dialogWith(R.id.tv_thanks) != null));
        return text(dialogWith(R.id.tv_thanks).findViewById(R.id.tv_message));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume, so its views exist and its
        // loading has begun.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static Intent nextStarted() {
        // Pops the oldest started-activity intent not yet read, or returns null if there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Idles the main looper until the condition holds (the app's threads post their answers to it). */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 seconds, idling the looper about every 10 ms. A last idle and check
        // after the loop let a condition met right at the deadline still count, and a false result
        // means the wait timed out.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Idles until an alert dialog shows; returns its title. */
    static String alertTitle() throws InterruptedException {
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** The newest showing dialog that holds a view with this id, or null. */
    static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog backwards and skips dismissed ones, so the dialog on
        // top wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        return null;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String error(View view) {
        // Returns null when no error is set on the field.
        CharSequence error = ((TextView) view).getError();
        return error == null ? null : error.toString();
    }
}
