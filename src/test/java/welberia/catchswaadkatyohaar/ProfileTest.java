/*
 * Tests the Profile screen for a new retailer filling in a profile, for field validation, for a
 * completed profile being shown, and for broken service replies. A new retailer types a PIN, which
 * triggers a lookup that fills city and state. The retailer takes a camera photo through a faked
 * activity result and submits; success shows as profile_status "Y", a start of Scan_new, and the
 * service's DisplayProfile reply holding the typed values. For a completed profile the test writes
 * the data straight to the service with post and expects Profile to show it read-only.
 */
package welberia.catchswaadkatyohaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import welberia.catchswaadkatyohaar.activities.BaseActivity;
import welberia.catchswaadkatyohaar.activities.Profile;
import welberia.catchswaadkatyohaar.activities.Scan_new;

public class ProfileTest extends AppTest {

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newRetailerCompletesTheProfile() throws Exception {
        String mobile = newMobile();
        // A fresh mobile number logs in with no profile, so the screen greets the retailer with
        // "Welcome!".
        login(mobile);
        Profile profile = start(Profile.class);
        assertEquals("Welcome!", text(profile.findViewById(R.id.tv_heading)));

        type(profile, R.id.et_pin, "999999");
        // Typing a PIN starts a lookup on its own; an unknown PIN puts an error on the field.
        assertTrue(idleUntil(() -> "Invalid PIN code".equals(error(profile.findViewById(R.id.et_pin)))));
        type(profile, R.id.et_pin, "110001");
        // A known PIN fills city and state from the lookup reply.
        assertTrue(idleUntil(() -> text(profile.findViewById(R.id.et_city)).equals("New Delhi")));
        assertEquals("Delhi", text(profile.findViewById(R.id.et_state)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ImageView photo = profile.findViewById(R.id.iv_profileimage);
        // The placeholder drawable is kept so the photo update can be detected by identity.
        Drawable placeholder = photo.getDrawable();
        profile.findViewById(R.id.iv_camera).performClick();
        dialogWith(R.id.ll_camera).findViewById(R.id.ll_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // The camera result carries a 40 by 30 bitmap in the "data" extra, the form the
        // image-capture action returns a thumbnail in.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertTrue(idleUntil(() -> photo.getDrawable() != placeholder));

        type(profile, R.id.et_name, "Ravi Kirana");
        type(profile, R.id.et_shopname, "Ravi Stores");
        type(profile, R.id.et_emailid, "ravi@example.com");
        type(profile, R.id.et_alternatemobile, "9123456789");
        type(profile, R.id.et_address, "4 Market Lane");
        profile.findViewById(R.id.tv_submit).performClick();
        // Success is seen as profile_status turning "Y", then a start of Scan_new, with the name
        // saved as username.
        assertTrue(idleUntil(() -> BaseActivity.get_spdata(profile, "profile_status").equals("Y")));
        assertEquals(Scan_new.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Ravi Kirana", BaseActivity.get_spdata(profile, "username"));

        JSONObject stored = post("DisplayProfile", "MobileNo", mobile, "s_key", BaseActivity.get_spdata(profile, "session_id"))
                .getJSONArray("dstlists").getJSONObject(0);
        assertEquals("4 Market Lane", stored.getString("Address"));
        assertEquals("New Delhi", stored.getString("City"));
        assertNotEquals("", stored.getString("imagepath"));
    }

    @Test
    public void eachWrongFieldShowsItsOwnErrorAndNothingIsSent() throws Exception {
        login(newMobile());
        Profile profile = start(Profile.class);
        type(profile, R.id.et_emailid, "not-an-email");
        type(profile, R.id.et_alternatemobile, "912");
        profile.findViewById(R.id.tv_submit).performClick();
        assertEquals("Fill name", error(profile.findViewById(R.id.et_name)));
        assertEquals("Invalid PIN", error(profile.findViewById(R.id.et_pin)));
        // With no PIN looked up, the city field shows the PIN error rather than a message of its
        // own.
        assertEquals("Invalid PIN", error(profile.findViewById(R.id.et_city)));
        assertEquals("Fill address", error(profile.findViewById(R.id.et_address)));
        assertEquals("Invalid mobile no", error(profile.findViewById(R.id.et_alternatemobile)));
        assertEquals("Fill business name", error(profile.findViewById(R.id.et_shopname)));
        assertEquals("Invalid email-id", error(profile.findViewById(R.id.et_emailid)));
        // Any invalid field keeps profile_status "N" and starts no screen.
        assertEquals("N", BaseActivity.get_spdata(profile, "profile_status"));
        assertNull(nextStarted());
    }

    @Test
    public void doneProfileIsShownWithItsPhoto() throws Exception {
        String mobile = retailer(0);
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/banner.png"));
        // login returns the session key used as s_key, and the photo is sent as Base64 PNG bytes.
        post("UpdateProfile", "MobileNo", mobile, "s_key", login(mobile), "Name", "Asha Traders", "PinCode", "400001",
                "City", "Mumbai", "State", "Maharashtra", "Address", "7 Shore Road", "AlternateMobileNo", "9111111111",
                "EmailId", "", "ShopName", "Asha Stores", "ImageByteArray", Base64.getEncoder().encodeToString(png));
        Profile profile = start(Profile.class);
        // A completed profile hides the submit button and fills the fields from the service.
        assertEquals(View.GONE, profile.findViewById(R.id.tv_submit).getVisibility());
        assertTrue(idleUntil(() -> text(profile.findViewById(R.id.et_address)).equals("7 Shore Road")));
        assertEquals("Asha Traders", text(profile.findViewById(R.id.et_name)));
        assertEquals("Mumbai", text(profile.findViewById(R.id.et_city)));
        assertEquals("400001", text(profile.findViewById(R.id.et_pin)));
        assertEquals("Asha Stores", text(profile.findViewById(R.id.et_shopname)));
        ImageView photo = profile.findViewById(R.id.iv_profileimage);
        // The assertion expects the downloaded photo to be drawn wider than tall.
        assertTrue(idleUntil(() -> photo.getDrawable().getIntrinsicWidth() > photo.getDrawable().getIntrinsicHeight()));
    }

    @Test
    public void malformedRepliesShowAnErrorAndMarkNothingDone() throws Exception {
        login(newMobile());
        Profile profile = start(Profile.class);
        answer("PinCodeDetails", "Service Unavailable");
        type(profile, R.id.et_pin, "110001");
        // A broken lookup reply closes the progress dialog and leaves the city empty.
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("", text(profile.findViewById(R.id.et_city)));

        answer("PinCodeDetails", null);
        type(profile, R.id.et_pin, "400001");
        assertTrue(idleUntil(() -> text(profile.findViewById(R.id.et_city)).equals("Mumbai")));
        type(profile, R.id.et_name, "Ravi Kirana");
        type(profile, R.id.et_shopname, "Ravi Stores");
        type(profile, R.id.et_emailid, "ravi@example.com");
        type(profile, R.id.et_alternatemobile, "9123456789");
        type(profile, R.id.et_address, "4 Market Lane");
        // An update reply lacking XCNF1 must give an "Error!" alert, keep profile_status "N" and
        // start nothing.
        answer("UpdateProfile", "{\"XCNF2\":\"Profile updated\"}");
        profile.findViewById(R.id.tv_submit).performClick();
        assertEquals("Error!", alertTitle());
        assertEquals("N", BaseActivity.get_spdata(profile, "profile_status"));
        assertNull(nextStarted());

        ShadowAlertDialog.reset();
        save("profile_status", "Y");
        // A completed profile whose DisplayProfile reply is broken shows the error as soon as the
        // screen starts.
        answer("DisplayProfile", "Service Unavailable");
        start(Profile.class);
        assertEquals("Error!", alertTitle());
    }
}
