/*
 * Opens the home page through Open_home_page and finishes at once, so this screen does not stay
 * behind.
 */
package welberia.catchswaadkatyohaar.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import welberia.catchswaadkatyohaar.constants.Open_home_page;

public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Open_home_page().open_home(this);
        finish();
    }
}
