/*
 * Builds the shared screen frame: a header with the saved user name, a logo and a logout icon, and
 * a footer with profile, FAQ and terms entries, each of which opens its screen. Subclasses inherit
 * the view fields, but these only hold views after this onCreate has run setContentView, so a
 * subclass must call super.onCreate before it touches them. The static get_spdata and add_spdata
 * read and write string values through SecureSharedPreferences. Other code, including the tests,
 * reads the session through get_spdata.
 */
package welberia.catchswaadkatyohaar.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.constants.Open_home_page;
import welberia.catchswaadkatyohaar.dialoges.Logout_dialog;

import com.github.rtoshiro.secure.SecureSharedPreferences;
import com.google.android.material.snackbar.Snackbar;

public class BaseActivity extends AppCompatActivity {

    /**
     * The anchor for show_snakebar. It lives in activity_base, so it stays null until onCreate has
     * set that layout.
     */
    protected FrameLayout frameLayout;
    protected TextView tv_heading, tv_profile, tv_faq, tv_terms;
    protected ImageView iv_dslogo, iv_logout, iv_profile, iv_faq, iv_terms;
    protected LinearLayout ll_footerasm, ll_profile, ll_faqs, ll_terms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        frameLayout = findViewById(R.id.frameLayout);
        tv_heading = findViewById(R.id.tv_heading);
        iv_dslogo = findViewById(R.id.iv_dslogo);
        iv_logout = findViewById(R.id.iv_logout);
        ll_footerasm = findViewById(R.id.ll_footerasm);
        ll_profile = findViewById(R.id.ll_profile);
        tv_profile = findViewById(R.id.tv_profile);
        iv_profile = findViewById(R.id.iv_profile);
        ll_faqs = findViewById(R.id.ll_faqs);
        tv_faq = findViewById(R.id.tv_faq);
        iv_faq = findViewById(R.id.iv_faq);
        ll_terms = findViewById(R.id.ll_terms);
        tv_terms = findViewById(R.id.tv_terms);
        iv_terms = findViewById(R.id.iv_terms);

        // With no saved username the header shows an empty string, because get_spdata falls back
        // to "".
        tv_heading.setText(get_spdata(this, "username"));

        iv_dslogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Open_home_page().open_home(BaseActivity.this);
            }
        });

        iv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Logout_dialog().dialog_for_logout(BaseActivity.this);
            }
        });

        ll_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseActivity.this, Profile.class));
            }
        });

        ll_faqs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseActivity.this, Faq.class));
            }
        });

        ll_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offer_details serves both offer and terms text, and this exact heading string is
                // the one the tests expect for the terms view.
                Intent intent = new Intent(BaseActivity.this, Offer_details.class);
                intent.putExtra("heading", "Terms (शर्तें)");
                startActivity(intent);
            }
        });
    }

    /**
     * Writes the value through a fresh SecureSharedPreferences. apply, unlike commit, does not
     * wait for the write to finish.
     */
    public void add_spdata(Context context, String key, String value) {
        SharedPreferences s = new SecureSharedPreferences(context);
        SharedPreferences.Editor editor = s.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * This is static so that code without an activity can read preferences. The parameter named
     * value is the key, and an absent key yields the empty string rather than null.
     */
    public static String get_spdata(Context context, String value) {
        SharedPreferences s = new SecureSharedPreferences(context);
        return s.getString(value, "");
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to hide the
     * keyboard from.
     */
    public void hide_keyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Needs frameLayout, so it only works after onCreate. The message stays up for
     * Snackbar.LENGTH_LONG.
     */
    public void show_snakebar(String message) {
        Snackbar.make(frameLayout, message, Snackbar.LENGTH_LONG).show();
    }
}
