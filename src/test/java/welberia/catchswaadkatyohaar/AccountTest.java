/*
 * Tests the account screens against the locally run RewardsService: the ledger and its running
 * balance, the draggable order-history button, replies the app cannot use, order history, the
 * offer and terms screen, the FAQ list, and the shared header and footer. Each test builds its own
 * retailer through AppTest helpers. Tests that need a bad reply override single service calls with
 * answer. Every test waits on the main looper with idleUntil, because the screens fill in after
 * their service calls return.
 */
package welberia.catchswaadkatyohaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import welberia.catchswaadkatyohaar.activities.BaseActivity;
import welberia.catchswaadkatyohaar.activities.Faq;
import welberia.catchswaadkatyohaar.activities.Gift_slabs;
import welberia.catchswaadkatyohaar.activities.Home;
import welberia.catchswaadkatyohaar.activities.Login;
import welberia.catchswaadkatyohaar.activities.My_account;
import welberia.catchswaadkatyohaar.activities.Offer_details;
import welberia.catchswaadkatyohaar.activities.Order_history;
import welberia.catchswaadkatyohaar.activities.Profile;

public class AccountTest extends AppTest {

    /** A retailer with 3 coupons who has redeemed the gift 101 of the first slab (1 point). */
    static String redeemed() throws Exception {
        // Three coupons give three points, and the redeemed gift costs one, which leaves the
        // balance of two that the ledger test checks.
        String mobile = retailer(3);
        // The session key saved by retailer's last login authorises the redeem call.
        post("Register", "MobileNo", mobile, "s_key", BaseActivity.get_spdata(RuntimeEnvironment.getApplication(), "session_id"),
                "Name", "Asha Traders", "Pid", "101", "GiftName", "Spice Box", "GiftSlab", "Slab 1 (1 coupon)", "GiftSlabId", "11",
                "Address", "12 Main Road", "City", "New Delhi", "State", "Delhi", "PinCode", "110001", "AlternateNo", "9111111111");
        return mobile;
    }

    /**
     * Builds a fresh row view for the position and returns the texts of the given child views in
     * order, so the assertions read exactly what the adapter renders.
     */
    static String[] row(ListView list, int position, int... ids) {
        View view = list.getAdapter().getView(position, null, list);
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) texts[i] = text(view.findViewById(ids[i]));
        return texts;
    }

    static MotionEvent touch(int action, float x, float y) {
        // A single-pointer event at (x, y), which the tests dispatch straight into the button's
        // touch handling.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /**
     * Row 0 credits 3 for a balance of 3, and row 1 debits 1 to leave 2. The totals row sums
     * credits of 3 and debits of 1 to the same balance of 2, and it puts its label in the date
     * cell, so that label is read through tv_date.
     */
    @Test
    public void theLedgerRunsTheBalanceAndTotalsAndTheButtonOpensOrderHistory() throws Exception {
        redeemed();
        My_account account = start(My_account.class);
        ListView ledger = account.findViewById(R.id.lv_myaccount);
        assertTrue(idleUntil(() -> ledger.getAdapter() != null));
        int[] cells = {R.id.tv_type, R.id.tv_credit, R.id.tv_debit, R.id.tv_balance};
        assertEquals(3, ledger.getAdapter().getCount());
        assertEquals("[3 coupon scaned, 3, 0, 3]", java.util.Arrays.toString(row(ledger, 0, cells)));
        assertEquals("[Redeemed, 0, 1, 2]", java.util.Arrays.toString(row(ledger, 1, cells)));
        assertEquals("[Total (कुल), 3, 1, 2]", java.util.Arrays.toString(row(ledger, 2, R.id.tv_date, R.id.tv_credit, R.id.tv_debit, R.id.tv_balance)));

        View button = account.findViewById(R.id.fb_orderhistory);
        float x = button.getX();
        // A move of 100 pixels to the left is beyond the touch slop, so the button is dragged and
        // no screen opens. The second press, with no movement, counts as a click.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -90, 10));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -90, 10));
        assertNotEquals(x, button.getX(), 0.5f);
        assertNull(nextStarted());
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        assertEquals(Order_history.class.getName(), nextStarted().getComponent().getClassName());

        // This reply has a blank total, a total of 4 and a literal null total. The blank and null
        // totals count as 0, so the fourth row is the totals row, with 4 credited, 0 debited and a
        // balance of 4.
        answer("GetCreditDebitCoupon", "{\"XCNF1\":\"0X1\",\"XCNF2\":\"Ledger\",\"dstlists\":[{\"AddedOn\":\"01-12-2026\","
                + "\"Type\":\"Credit\",\"Total\":\"\"},{\"AddedOn\":\"02-12-2026\",\"Type\":\"Credit\",\"Total\":\"4\"},"
                + "{\"AddedOn\":\"03-12-2026\",\"Type\":\"Redeemed\",\"Total\":\"null\"}]}");
        ListView blanks = start(My_account.class).findViewById(R.id.lv_myaccount);
        assertTrue(idleUntil(() -> blanks.getAdapter() != null));
        assertEquals("[Redeemed, 0, 0, 4]", java.util.Arrays.toString(row(blanks, 2, cells)));
        assertEquals("[Total (कुल), 4, 0, 4]", java.util.Arrays.toString(row(blanks, 3, R.id.tv_date, R.id.tv_credit, R.id.tv_debit, R.id.tv_balance)));
    }

    /**
     * Covers three failure shapes. A non-JSON body toasts Network Error on the ledger, an offer
     * reply without content raises some toast, and an FAQ reply without its list shows Network
     * Error in tv_error.
     */
    @Test
    public void aMalformedReplyShowsAnErrorInPlaceOfTheScreensData() throws Exception {
        retailer(0);
        answer("GetCreditDebitCoupon", "Service Unavailable");
        start(My_account.class);
        assertTrue(idleUntil(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast())));

        // Cleared so that the next wait only sees a toast raised by the offer screen.
        ShadowToast.reset();
        answer("OfferDetails", "{\"XCNF2\":\"Offer details\"}");
        start(Offer_details.class, new Intent().putExtra("heading", "Offer Details (प्रस्ताव विवरण)"));
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));

        answer("Faq", "{\"XCNF1\":\"0X1\",\"XCNF2\":\"FAQs\"}");
        Faq faq = start(Faq.class);
        assertTrue(idleUntil(() -> text(faq.findViewById(R.id.tv_error)).equals("Network Error")));
    }

    /**
     * The claim number must be CL followed by five digits. A retailer with no claims gets the No
     * order found message instead of a list.
     */
    @Test
    public void orderHistoryListsEachClaimOrSaysThereIsNone() throws Exception {
        redeemed();
        Order_history history = start(Order_history.class);
        ListView orders = history.findViewById(R.id.lv_orderhistory);
        assertTrue(idleUntil(() -> orders.getAdapter() != null));
        String[] order = row(orders, 0, R.id.tv_date, R.id.tv_orderno, R.id.tv_product, R.id.tv_slab);
        assertTrue(order[1], order[1].matches("CL\\d{5}"));
        assertEquals("Spice Box", order[2]);
        assertEquals("Slab 1 (1 coupon)", order[3]);

        // retailer saves a new session, so the next screen loads as a user with no orders.
        retailer(0);
        Order_history none = start(Order_history.class);
        assertTrue(idleUntil(() -> text(none.findViewById(R.id.tv_error)).equals("No order found")));
    }

    /**
     * The heading extra decides the content. With offer text the terms footer entry stays
     * clickable, while with terms text it is disabled and its label turns buttonyellow.
     */
    @Test
    public void theHeadingPicksOfferDetailsOrTerms() throws Exception {
        retailer(0);
        Offer_details offer = start(Offer_details.class, new Intent().putExtra("heading", "Offer Details (प्रस्ताव विवरण)"));
        assertTrue(idleUntil(() -> text(offer.findViewById(R.id.tv_terms_and_conditions)).startsWith("Festival offer\nBuy spices")));
        assertTrue(offer.findViewById(R.id.ll_terms).isClickable());

        Offer_details terms = start(Offer_details.class, new Intent().putExtra("heading", "Terms (शर्तें)"));
        assertTrue(idleUntil(() -> text(terms.findViewById(R.id.tv_terms_and_conditions)).startsWith("1. Each coupon can be used once.")));
        assertFalse(terms.findViewById(R.id.ll_terms).isClickable());
        assertEquals(ContextCompat.getColor(terms, R.color.buttonyellow), ((android.widget.TextView) terms.findViewById(R.id.tv_terms)).getCurrentTextColor());
    }

    /**
     * Expanding group 1 collapses group 0, and the FAQ footer entry is not clickable on the FAQ
     * screen itself.
     */
    @Test
    public void faqQuestionsOpenToTheirAnswersOneAtATime() throws Exception {
        retailer(0);
        Faq faq = start(Faq.class);
        ExpandableListView list = faq.findViewById(R.id.faq_list);
        assertTrue(idleUntil(() -> list.getExpandableListAdapter() != null));
        // The service's FAQ has three questions. The group and child views are built straight from
        // the adapter to check the question and answer text.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Question 1. How do I earn points?",
                text(list.getExpandableListAdapter().getGroupView(0, false, null, list)));
        assertEquals("Answer 2. When your points reach a slab, its gifts are unlocked and can be redeemed.",
                text(list.getExpandableListAdapter().getChildView(1, 0, true, null, list)));
        list.expandGroup(0);
        list.expandGroup(1);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
        assertFalse(faq.findViewById(R.id.ll_faqs).isClickable());
    }

    /**
     * Each header or footer tap queues one intent, and nextStarted reads them back in order. Home
     * disables its own logo, and Profile disables its own footer entry.
     */
    @Test
    public void theFrameShowsTheUserAndItsHeaderAndFooterOpenTheirScreens() throws Exception {
        retailer(1);
        Gift_slabs screen = start(Gift_slabs.class);
        assertEquals("Asha Traders", text(screen.findViewById(R.id.tv_heading)));
        screen.findViewById(R.id.iv_dslogo).performClick();
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(start(Home.class).findViewById(R.id.iv_dslogo).isClickable());
        screen.findViewById(R.id.ll_profile).performClick();
        assertEquals(Profile.class.getName(), nextStarted().getComponent().getClassName());
        screen.findViewById(R.id.ll_faqs).performClick();
        assertEquals(Faq.class.getName(), nextStarted().getComponent().getClassName());
        screen.findViewById(R.id.ll_terms).performClick();
        Intent terms = nextStarted();
        assertEquals(Offer_details.class.getName(), terms.getComponent().getClassName());
        assertEquals("Terms (शर्तें)", terms.getStringExtra("heading"));
        assertFalse(start(Profile.class).findViewById(R.id.ll_profile).isClickable());

        // Confirming logout clears the saved session_id and mobile to empty strings and opens
        // Login. The looper must idle first so that this work runs.
        screen.findViewById(R.id.iv_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", BaseActivity.get_spdata(screen, "session_id"));
        assertEquals("", BaseActivity.get_spdata(screen, "mobile"));
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
    }
}
