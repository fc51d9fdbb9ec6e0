package welberia.catchswaadkatyohaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import welberia.catchswaadkatyohaar.activities.BaseActivity;
import welberia.catchswaadkatyohaar.activities.Home;
import welberia.catchswaadkatyohaar.activities.Login;
import welberia.catchswaadkatyohaar.activities.Match_otp;
import welberia.catchswaadkatyohaar.activities.Profile;
import welberia.catchswaadkatyohaar.activities.Scan_new;
import welberia.catchswaadkatyohaar.activities.Splash;
import welberia.catchswaadkatyohaar.activities.sales.Home_sales;

public class StartAndLoginTest extends AppTest {

    static String launch() {
        start(Splash.class);
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void launcherRoutesBySavedState() {
        assertEquals(Login.class.getName(), launch());
        save("session_id", "k");
        save("logintype", "Sales");
        assertEquals(Home_sales.class.getName(), launch());
        save("logintype", "");
        save("profile_status", "N");
        assertEquals(Profile.class.getName(), launch());
        save("profile_status", "Y");
        assertEquals(Scan_new.class.getName(), launch());
        save("first_coupon", "CSK1");
        assertEquals(Home.class.getName(), launch());
    }

    /** Types the mobile on Login and follows it to Match_otp. */
    static Match_otp askOtp(String mobile) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        login.findViewById(R.id.tv_generateotp).performClick();
        assertTrue(idleUntil(login::isFinishing));
        Intent next = nextStarted();
        assertEquals(Match_otp.class.getName(), next.getComponent().getClassName());
        return start(Match_otp.class, next);
    }

    @Test
    public void newRetailerLogsInWithTheOtpAndOpensProfile() throws Exception {
        String mobile = newMobile();
        Match_otp match = askOtp(mobile);
        Dialog sent = dialogWith(R.id.tv_message);
        assertEquals("OTP sent to " + mobile, text(sent.findViewById(R.id.tv_message)));

        EditText otp = match.findViewById(R.id.et_otp);
        otp.setText(service.sentOtp(mobile).equals("0000") ? "1111" : "0000");
        match.findViewById(R.id.tv_submit).performClick();
        assertTrue(idleUntil(() -> "Invalid OTP, please try again".equals(error(otp))));

        otp.setText(service.sentOtp(mobile));
        match.findViewById(R.id.tv_submit).performClick();
        assertTrue(idleUntil(() -> !BaseActivity.get_spdata(match, "session_id").isEmpty()));
        assertEquals(Profile.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(mobile, BaseActivity.get_spdata(match, "mobile"));
        assertEquals(Profile.class.getName(), launch()); // a second start skips Login
    }

    @Test
    public void aLoginReplyWithoutTheUserLogsNoOneIn() throws Exception {
        String mobile = newMobile();
        Match_otp match = askOtp(mobile);
        answer("elasuntara", "{\"XCNF1\":\"0X1\",\"XCNF2\":\"Login successful\"}");
        ((EditText) match.findViewById(R.id.et_otp)).setText(service.sentOtp(mobile));
        match.findViewById(R.id.tv_submit).performClick();
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("", BaseActivity.get_spdata(match, "session_id"));
        assertNull(nextStarted());
    }

    @Test
    public void salesMobileOpensSalesHome() throws Exception {
        Match_otp match = askOtp("9000000001");
        ((EditText) match.findViewById(R.id.et_otp)).setText(service.sentOtp("9000000001"));
        match.findViewById(R.id.tv_submit).performClick();
        assertTrue(idleUntil(() -> BaseActivity.get_spdata(match, "logintype").equals("Sales")));
        assertEquals(Home_sales.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongLengthsAreRefusedBeforeAnyCall() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Login login = start(Login.class);
        EditText mobile = login.findViewById(R.id.et_mobile);
        mobile.setText("98765");
        login.findViewById(R.id.tv_generateotp).performClick();
        assertEquals("Invalid Mobile Number", error(mobile));

        Match_otp match = start(Match_otp.class, new Intent().putExtra("mobile", "9876543210").putExtra("message", "sent"));
        EditText otp = match.findViewById(R.id.et_otp);
        otp.setText("12");
        match.findViewById(R.id.tv_submit).performClick();
        assertEquals("Invalid OTP (अमान्य ओटीपी)", error(otp));
    }
}
