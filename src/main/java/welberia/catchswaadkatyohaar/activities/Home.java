/*
 * Home screen with an auto-rotating banner and four shortcuts to other screens. A Timer thread
 * wakes after DELAY_MS and then every PERIOD_MS. Each time, it posts the Update runnable to a
 * Handler made on the main thread, which advances the ViewPager and wraps to the first banner
 * after the last. onDestroy cancels the timer.
 */
package welberia.catchswaadkatyohaar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import welberia.catchswaadkatyohaar.R;
import welberia.catchswaadkatyohaar.adapters.Adapter_home_banner;

import com.google.android.material.tabs.TabLayout;

import java.util.Timer;
import java.util.TimerTask;

public class Home extends BaseActivity {

    ViewPager viewpager;
    Timer timer;
    /**
     * Index of the next page to show, shared by every tick of Update.
     */
    int currentPage = 0;
    int[] array_image = new int[]{
            R.drawable.bannerrr,
            R.drawable.bannerr,
            R.drawable.banner,
            R.drawable.bannerrrr
    };
    final long DELAY_MS = 500;//delay in milliseconds before task is to be executed
    final long PERIOD_MS = 3000; // time in milliseconds between successive task executions.

    LinearLayout ll_scancode, ll_giftslabs, ll_myaccount, ll_offerdetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_home, frameLayout);

        viewpager = findViewById(R.id.viewpager);

        TabLayout tabLayout = findViewById(R.id.tabDots);
        ll_scancode = findViewById(R.id.ll_scancode);
        ll_giftslabs = findViewById(R.id.ll_giftslabs);
        ll_myaccount = findViewById(R.id.ll_myaccount);
        ll_offerdetails = findViewById(R.id.ll_offerdetails);

        // Passing true lets the dot indicator refresh when the adapter's data changes.
        tabLayout.setupWithViewPager(viewpager, true);

        Adapter_home_banner adapter = new Adapter_home_banner(Home.this, array_image);
        viewpager.setAdapter(adapter);

        // Created on the main thread, so runnables posted to it from the timer thread run where
        // the ViewPager may be touched.
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == array_image.length) {
                    currentPage = 0;
                }
                // Post-increment shows currentPage and then advances it; with four images it shows
                // 0, 1, 2, 3, reaches 4, and the next tick resets it to 0.
                viewpager.setCurrentItem(currentPage++, true);
            }
        };

        timer = new Timer(); // This will create a new Thread
        // The first tick comes after 500 ms, then one every 3000 ms.
        timer.schedule(new TimerTask() { // task to be scheduled

            @Override
            public void run() {
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);

        ll_scancode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home.this, Scan_new.class);
                // The extra type = "old" is passed to Scan_new as is.
                intent.putExtra("type", "old");
                startActivity(intent);
            }
        });

        ll_giftslabs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home.this, Gift_slabs.class);
                startActivity(intent);
            }
        });

        ll_myaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home.this, My_account.class);
                startActivity(intent);
            }
        });

        ll_offerdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Home.this, Offer_details.class);
                intent.putExtra("heading", "Offer Details (प्रस्ताव विवरण)");
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The logo cannot be clicked while this screen is in front and becomes clickable again
        // when it pauses.
        iv_dslogo.setClickable(false);

    }

    @Override
    protected void onPause() {
        super.onPause();
        iv_dslogo.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so it no longer posts page changes after the activity is gone.
        timer.cancel();
    }

}
