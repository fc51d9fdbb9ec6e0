/*
 * Chooses the next screen from values in secure shared preferences: no session goes to Login, a
 * sales login to Home_sales, an incomplete profile to Profile, and a completed one to Scan_new or
 * Home depending on whether a first coupon is recorded. Each route starts its activity in a
 * cleared new task, so earlier screens are dropped and Back cannot return to them.
 */
package welberia.catchswaadkatyohaar.constants;

import android.content.Context;
import android.content.Intent;

import welberia.catchswaadkatyohaar.activities.Home;
import welberia.catchswaadkatyohaar.activities.Login;
import welberia.catchswaadkatyohaar.activities.Profile;
import welberia.catchswaadkatyohaar.activities.Scan_new;
import welberia.catchswaadkatyohaar.activities.sales.Home_sales;

import com.github.rtoshiro.secure.SecureSharedPreferences;

public class Open_home_page {
    public void open_home(final Context context) {
        // A session counts as absent when the key was never written and also when the literal text
        // "null" was stored.
        if (get_spdata(context,"session_id").equalsIgnoreCase("") || get_spdata(context,"session_id").equalsIgnoreCase("null")) {
            Intent in_splash = new Intent(context, Login.class);
            in_splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            in_splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in_splash);
        } else {
            // Login type is checked before profile status, so a sales user reaches Home_sales
            // whatever profile_status holds.
            if (get_spdata(context,"logintype").equalsIgnoreCase("Sales")) {
                Intent in_splash = new Intent(context, Home_sales.class);
                in_splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                in_splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(in_splash);
            } else {
                if (get_spdata(context,"profile_status").equalsIgnoreCase("Y")) {

                    // A completed profile with no first coupon yet is sent to scan one; both
                    // customer screens receive type "new".
                    if (get_spdata(context,"first_coupon").equalsIgnoreCase("") || get_spdata(context,"first_coupon").equalsIgnoreCase("null")) {
                        Intent in_splash = new Intent(context, Scan_new.class);
                        in_splash.putExtra("type", "new");

                        in_splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        in_splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(in_splash);
                    } else {
                        Intent in_splash = new Intent(context, Home.class);
                        in_splash.putExtra("type", "new");
                        in_splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        in_splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(in_splash);


                    }
                } else {
                    Intent in_splash = new Intent(context, Profile.class);
                    in_splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    in_splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in_splash);
                }
            }
        }
    }
    
    /**
     * Opens a new SecureSharedPreferences on every call and falls back to "" for a missing key, so
     * callers can compare without null checks.
     */
    public static String get_spdata(Context context, String preferenceid) {
        SecureSharedPreferences preferences = new SecureSharedPreferences(context);
        return preferences.getString(preferenceid, "");
    }
}
