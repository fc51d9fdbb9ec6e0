/*
 * Covers the retailer's Home screen, the gift slab list in Gift_slabs, the gift detail screens
 * Screen_19_item_details and Screen_20_show_item_details, and the dialogs used to redeem a gift.
 * Tests set up a retailer through AppTest helpers and script or break service replies with answer.
 * They then click views and wait with idleUntil for the screen's response. Checks cover shown
 * text, the intents and extras started, dialog contents and toasts. The static helpers product and
 * redeemWithMalformedReplies are shared so that both detail screens face the same redeem checks.
 */
package welberia.catchswaadkatyohaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.theappguruz.imagezoom.ImageViewTouch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import welberia.catchswaadkatyohaar.activities.BaseActivity;
import welberia.catchswaadkatyohaar.activities.Gift_slabs;
import welberia.catchswaadkatyohaar.activities.Home;
import welberia.catchswaadkatyohaar.activities.My_account;
import welberia.catchswaadkatyohaar.activities.Offer_details;
import welberia.catchswaadkatyohaar.activities.Scan_new;
import welberia.catchswaadkatyohaar.activities.Screen_19_item_details;
import welberia.catchswaadkatyohaar.activities.Screen_20_show_item_details;

public class GiftsTest extends AppTest {

    @Test
    public void homeTurnsItsBannersAndItsTilesOpenTheirScreens() throws Exception {
        retailer(1);
        // The controller is kept so the test can later drive the activity through pause, stop and
        // destroy.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        TabLayout dots = home.findViewById(R.id.tabDots);
        // Four banner pages each have a dot; the pager advances on its own to page 1, and the
        // selected dot follows.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getTabCount());
        assertTrue(idleUntil(() -> pager.getCurrentItem() == 1));
        assertEquals(1, dots.getSelectedTabPosition());

        home.findViewById(R.id.ll_scancode).performClick();
        Intent next = nextStarted();
        assertEquals(Scan_new.class.getName(), next.getComponent().getClassName());
        // The scan tile on Home opens Scan_new with type "old", unlike the "new" the coupon flow
        // starts with.
        assertEquals("old", next.getStringExtra("type"));
        home.findViewById(R.id.ll_giftslabs).performClick();
        assertEquals(Gift_slabs.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.ll_myaccount).performClick();
        assertEquals(My_account.class.getName(), nextStarted().getComponent().getClassName());
        home.findViewById(R.id.ll_offerdetails).performClick();
        next = nextStarted();
        assertEquals(Offer_details.class.getName(), next.getComponent().getClassName());
        // Offer_details receives its heading through the "heading" extra.
        assertEquals("Offer Details (प्रस्ताव विवरण)", next.getStringExtra("heading"));

        // After destroy, the looper is drained, real time passes, and the looper must still be
        // idle, so nothing may post work once the activity is gone.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(3200); // longer than the banner timer's period
        assertTrue("the banner timer still runs", shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The product views of one slab row of Gift_slabs. */
    static View product(Gift_slabs gifts, int slab, int product) {
        // Builds the slab row with no recycled view, then its own product grid, so each call
        // renders the product afresh.
        GridView slabs = gifts.findViewById(R.id.gv_slab);
        GridView products = slabs.getAdapter().getView(slab, null, slabs).findViewById(R.id.gv_slabproducts);
        return products.getAdapter().getView(product, null, products);
    }

    @Test
    public void slabsTheBalanceReachesAreUnlockedAndAGiftOpensItsDetails() throws Exception {
        retailer(1);
        Gift_slabs gifts = start(Gift_slabs.class);
        GridView slabs = gifts.findViewById(R.id.gv_slab);
        // The adapter is set only once the slab reply has arrived.
        assertTrue(idleUntil(() -> slabs.getAdapter() != null));
        assertEquals(3, slabs.getAdapter().getCount());
        // A zero-height ll_locked overlay marks slab 0 as unlocked for a one-coupon retailer,
        // while slab 1 keeps a visible overlay.
        assertEquals(0, slabs.getAdapter().getView(0, null, slabs).findViewById(R.id.ll_locked).getLayoutParams().height);
        assertNotEquals(0, slabs.getAdapter().getView(1, null, slabs).findViewById(R.id.ll_locked).getLayoutParams().height);

        View gift = product(gifts, 0, 0);
        // The product label carries the name and a Hindi name on a second line.
        assertEquals("Spice Box\n(मसाला दानी)", text(gift.findViewById(R.id.tv_buttons)));
        gift.performClick();
        Intent details = nextStarted();
        // An unlocked gift passes redeemstatus "1" to its detail screen.
        assertEquals("1", details.getStringExtra("redeemstatus"));
        Screen_19_item_details screen = start(Screen_19_item_details.class, details);
        assertEquals("Slab 1 (1 coupon)", text(screen.findViewById(R.id.tv_hhhhhh)));
        assertEquals("Spice Box\n(मसाला दानी)", text(screen.findViewById(R.id.tv_product_name)));
        ImageViewTouch image = screen.findViewById(R.id.iv_product_image);
        // The product image loads asynchronously, so the test waits for a drawable.
        assertTrue(idleUntil(() -> image.getDrawable() != null));

        screen.findViewById(R.id.iv_show_details).performClick();
        Screen_20_show_item_details more = start(Screen_20_show_item_details.class, nextStarted());
        assertEquals("Steel spice box with 7 bowls", text(more.findViewById(R.id.tv_specification)));

        // The second product of the third slab is out of the balance's reach, so its redeem view
        // reads "Locked" and cannot be clicked.
        product(gifts, 2, 1).performClick();
        Screen_19_item_details locked = start(Screen_19_item_details.class, nextStarted());
        assertEquals("Locked", text(locked.findViewById(R.id.iv_redeem)));
        assertFalse(locked.findViewById(R.id.iv_redeem).isClickable());
    }

    @Test
    public void emptyOrBrokenGiftListsShowNoGifts() throws Exception {
        retailer(1);
        // An empty CategoryList must give an adapter with no slabs rather than no adapter.
        answer("Product1", "{\"XCNF1\":\"0X1\",\"message\":\"Gift slabs\",\"CategoryList\":[]}");
        GridView none = start(Gift_slabs.class).findViewById(R.id.gv_slab);
        assertTrue(idleUntil(() -> none.getAdapter() != null));
        assertEquals(0, none.getAdapter().getCount());

        // One slab has an empty Csubcatlst and the other a string where an array is expected; both
        // must give a product grid with zero gifts.
        answer("Product1", "{\"XCNF1\":\"0X1\",\"message\":\"Gift slabs\",\"CategoryList\":[{\"Slab\":\"Slab 1\","
                + "\"ActiveSlab\":\"1\",\"Csubcatlst\":[]},{\"Slab\":\"Slab 2\",\"ActiveSlab\":\"1\",\"Csubcatlst\":\"none\"}]}");
        GridView slabs = start(Gift_slabs.class).findViewById(R.id.gv_slab);
        assertTrue(idleUntil(() -> slabs.getAdapter() != null));
        for (int i = 0; i < 2; i++) {
            GridView products = slabs.getAdapter().getView(i, null, slabs).findViewById(R.id.gv_slabproducts);
            assertEquals(0, products.getAdapter().getCount());
        }
    }

    @Test
    public void anExpiredSessionShowsTheServicesRefusal() throws Exception {
        retailer(0);
        // A session key the service rejects must show the service's expiry message in tv_error.
        save("session_id", "stale");
        Gift_slabs gifts = start(Gift_slabs.class);
        assertTrue(idleUntil(() -> text(gifts.findViewById(R.id.tv_error)).equals("Your session has expired, please login again")));
    }

    @Test
    public void aGiftIsRedeemedWithTheTermsAndTheAddressAndThanksGivesTheOrderNo() throws Exception {
        retailer(1);
        Screen_19_item_details screen = start(Screen_19_item_details.class, gift("102", "Water Bottle", "Slab 1 (1 coupon)", "11"));
        screen.findViewById(R.id.iv_redeem).performClick();
        // The redeem dialog is found by its checkbox; the terms open a second dialog whose text
        // loads asynchronously.
        Dialog redeem = dialogWith(R.id.checkbox);
        redeem.findViewById(R.id.tv_terms_and_conditions).performClick();
        assertTrue(idleUntil(() -> text(dialogWith(R.id.tv_hhhhhh).findViewById(R.id.tv_terms_and_conditions)).startsWith("1. Each coupon")));
        dialogWith(R.id.tv_hhhhhh).findViewById(R.id.tv_cancel).performClick();
        // With the box left unticked after the terms are closed, the redeem button stays
        // invisible.
        assertEquals(View.INVISIBLE, redeem.findViewById(R.id.iv_dialog_redeem).getVisibility());

        Dialog address = openAddress(redeem);
        // The address dialog is prefilled from the retailer's stored profile.
        assertEquals("12 Main Road", text(address.findViewById(R.id.et_address)));
        // After tv_change, continuing without new input flags every field, each with its own
        // message.
        address.findViewById(R.id.tv_change).performClick();
        address.findViewById(R.id.tv_continue).performClick();
        assertEquals("Fill Address", error(address.findViewById(R.id.et_address)));
        assertEquals("Fill City", error(address.findViewById(R.id.et_city)));
        assertEquals("Fill State", error(address.findViewById(R.id.et_state)));
        assertEquals("Invalid PIN", error(address.findViewById(R.id.et_pin)));
        assertEquals("Invalid Mobile No.", error(address.findViewById(R.id.et_alternatemobile)));

        String thanks = fillAddressAndContinue(address);
        // The order number is "CL" followed by five digits.
        assertTrue(thanks, thanks.matches("Your gift is booked with order no\\. CL\\d{5}"));
        Dialog dialog = dialogWith(R.id.tv_thanks);
        assertEquals("Asha Traders", text(dialog.findViewById(R.id.tv_heading)));
        dialog.findViewById(R.id.iv_logout).performClick();
        // The logout icon on the thanks dialog asks for confirmation with a "Logout" alert, and
        // tapping the thanks text returns to Home.
        assertEquals("Logout", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        dialog.findViewById(R.id.tv_thanks).performClick();
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aGiftOfASlabTheBalanceDoesNotReachIsRefused() throws Exception {
        retailer(1);
        Screen_20_show_item_details screen = start(Screen_20_show_item_details.class, gift("301", "Mixer Grinder", "Slab 3 (5 coupons)", "13"));
        screen.findViewById(R.id.iv_redeem).performClick();
        Dialog address = openAddress(dialogWith(R.id.checkbox));
        ShadowAlertDialog.reset();
        address.findViewById(R.id.tv_continue).performClick();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // The refusal names the slab the balance falls short of.
        assertEquals("Your points are not enough for Slab 3 (5 coupons)", shadowOf(refused).getMessage().toString());
        // After the refusal, the service still reports the first category as active, so the
        // balance still unlocks slab 1.
        assertEquals(1, Integer.parseInt(post("Product1", "MobileNo", BaseActivity.get_spdata(screen, "mobile"),
                "s_key", BaseActivity.get_spdata(screen, "session_id")).getJSONArray("CategoryList").getJSONObject(0).getString("ActiveSlab")));
    }

    /** Redeems on Screen_19 or Screen_20 while the service's replies are malformed: an error shows, and no thanks. */
    static void redeemWithMalformedReplies(Activity screen) throws Exception {
        // A non-JSON profile reply makes redeeming show an "Error!" alert instead of the address
        // dialog.
        answer("DisplayProfile", "Service Unavailable");
        screen.findViewById(R.id.iv_redeem).performClick();
        Dialog redeem = dialogWith(R.id.checkbox);
        redeem.findViewById(R.id.checkbox).performClick();
        redeem.findViewById(R.id.iv_dialog_redeem).performClick();
        assertEquals("Error!", alertTitle());

        answer("DisplayProfile", null);
        // The Register reply lacks the XCNF1 field that the service's other replies carry, so it
        // must end in a "Network Error" toast and no thanks dialog.
        answer("Register", "{\"XCNF2\":\"Your gift is booked\"}");
        screen.findViewById(R.id.iv_redeem).performClick();
        openAddress(dialogWith(R.id.checkbox)).findViewById(R.id.tv_continue).performClick();
        assertTrue(idleUntil(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(dialogWith(R.id.tv_thanks));
    }

    @Test
    public void malformedRepliesOnRedeemingShowAnErrorAndNoThanks() throws Exception {
        retailer(1);
        Screen_19_item_details screen = start(Screen_19_item_details.class, gift("102", "Water Bottle", "Slab 1 (1 coupon)", "11"));
        screen.findViewById(R.id.iv_redeem).performClick();
        // A broken terms reply shows a toast; both dialogs are then closed and the toast record
        // cleared, so the helper's wait sees only its own toast.
        answer("TearmsOfUse", "Service Unavailable");
        dialogWith(R.id.checkbox).findViewById(R.id.tv_terms_and_conditions).performClick();
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        dialogWith(R.id.tv_hhhhhh).findViewById(R.id.tv_cancel).performClick();
        dialogWith(R.id.checkbox).cancel();
        ShadowToast.reset();
        redeemWithMalformedReplies(screen);

        ShadowToast.reset();
        // Both records are cleared again so Screen_20 is checked from a clean state with the same
        // steps.
        ShadowAlertDialog.reset();
        redeemWithMalformedReplies(start(Screen_20_show_item_details.class, gift("102", "Water Bottle", "Slab 1 (1 coupon)", "11")));
    }
}
