/*
 * Tests the sales screens: Home_sales searches claims by retailer mobile or by coupon, and
 * Add_concern_by_sales records a concern about a claim. retailerWithAClaim first redeems a gift as
 * a retailer, then each test logs in as a sales user and searches. search turns the first result
 * row into one string of its eight cells, so a single assertion checks a whole row. Other tests
 * script empty or non-JSON replies and expect an empty list, a "Network Error" toast or an
 * "Error!" alert instead of a result.
 */
package welberia.catchswaadkatyohaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import welberia.catchswaadkatyohaar.activities.BaseActivity;
import welberia.catchswaadkatyohaar.activities.Screen_19_item_details;
import welberia.catchswaadkatyohaar.activities.sales.Add_concern_by_sales;
import welberia.catchswaadkatyohaar.activities.sales.Home_sales;

public class SalesTest extends AppTest {

    /**
     * The eight text cells of a result row, read in this order by search.
     */
    static final int[] CELLS = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8};

    /** A retailer who redeemed the gift 101 through Screen_19; returns {mobile, coupon, claim no.}. */
    static String[] retailerWithAClaim() throws Exception {
        // The returned coupon is "CSK" + coupons, the code built from AppTest's coupons field.
        String mobile = retailer(1), coupon = "CSK" + coupons;
        Screen_19_item_details screen = start(Screen_19_item_details.class, gift("101", "Spice Box", "Slab 1 (1 coupon)", "11"));
        screen.findViewById(R.id.iv_redeem).performClick();
        String thanks = fillAddressAndContinue(openAddress(dialogWith(R.id.checkbox)));
        // The order number forms the last seven characters of the thanks message, "CL" plus five
        // digits.
        return new String[]{mobile, coupon, thanks.substring(thanks.length() - 7)};
    }

    static String search(Home_sales home, String text) throws Exception {
        ListView list = home.findViewById(R.id.lv_gifts);
        // Clearing the adapter first lets the wait tell a fresh result from the previous search's
        // list.
        list.setAdapter(null);
        ((EditText) home.findViewById(R.id.et_search)).setText(text);
        home.findViewById(R.id.iv_search).performClick();
        assertTrue(idleUntil(() -> list.getAdapter() != null || !text(home.findViewById(R.id.tv_error)).isEmpty()));
        // No adapter means the search produced an error text, which is returned in place of a row.
        if (list.getAdapter() == null) return text(home.findViewById(R.id.tv_error));
        View row = list.getAdapter().getView(0, null, list);
        String[] texts = new String[CELLS.length];
        for (int i = 0; i < CELLS.length; i++) texts[i] = text(row.findViewById(CELLS[i]));
        // Arrays.toString gives "[a, b, ...]", so an empty cell appears as nothing between two
        // commas.
        return Arrays.toString(texts);
    }

    @Test
    public void salesFindClaimsByMobileOrCouponAndOpenTheConcernPage() throws Exception {
        String[] claim = retailerWithAClaim();
        login("9000000002");
        Home_sales home = start(Home_sales.class);
        // The footer is collapsed to zero height for this sales login.
        assertEquals(0, home.findViewById(R.id.ll_footerasm).getLayoutParams().height);
        String full = search(home, claim[0]);
        // A mobile search row holds claim no., a dd-mm-yyyy date, mobile, shop, gift, address, one
        // empty cell and the status.
        assertTrue(full, full.matches("\\[" + claim[2] + ", \\d\\d-\\d\\d-\\d{4}, " + claim[0]
                + ", Asha Traders, Spice Box, 9 Lake View, Bengaluru, Karnataka - 560001, , Order placed]"));
        // A mobile search hides the add-concern button; a coupon search shows it.
        assertEquals(View.GONE, home.findViewById(R.id.fb_add_concern).getVisibility());

        // A coupon search row uses a different cell order: shop, mobile, alternate mobile, slab,
        // gift, claim no., then two empty cells.
        assertEquals("[Asha Traders, " + claim[0] + ", 9222222222, Slab 1 (1 coupon), Spice Box, " + claim[2] + ", , ]",
                search(home, claim[1]));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fb_add_concern).getVisibility());
        home.findViewById(R.id.fb_add_concern).performClick();
        Intent concern = nextStarted();
        assertEquals(Add_concern_by_sales.class.getName(), concern.getComponent().getClassName());
        // The concern screen receives the claim number as "Claimno" and the retailer mobile as
        // "mno".
        assertEquals(claim[2], concern.getStringExtra("Claimno"));
        assertEquals(claim[0], concern.getStringExtra("mno"));

        ListView list = home.findViewById(R.id.lv_gifts);
        // Clicking a row loads a fresh list, seen when an adapter replaces the cleared one; its
        // first row is the same claim.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.setAdapter(null);
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        assertEquals(claim[2], text(list.getAdapter().getView(0, null, list).findViewById(R.id.tv1)));
        assertEquals("Order placed", text(list.getAdapter().getView(0, null, list).findViewById(R.id.tv8)));

        // A coupon search and a mobile search that find nothing each show their own message.
        assertEquals("No claim found for this coupon", search(home, "NOPE9"));
        assertEquals("No claim found", search(home, "9000000999"));
    }

    @Test
    public void aConcernIsRaisedWithItsTypeAndDetails() throws Exception {
        String[] claim = retailerWithAClaim();
        login("9000000001");
        Add_concern_by_sales page = start(Add_concern_by_sales.class, new Intent(RuntimeEnvironment.getApplication(),
                Add_concern_by_sales.class).putExtra("Claimno", claim[2]).putExtra("mno", claim[0]));
        Spinner types = page.findViewById(R.id.sp_concerntype);
        // The concern types load asynchronously; three are expected.
        assertTrue(idleUntil(() -> types.getAdapter().getCount() == 3));
        assertEquals("Wrong gift delivered", types.getAdapter().getItem(2));

        EditText details = page.findViewById(R.id.et_details);
        page.findViewById(R.id.tv_submit).performClick();
        // Submitting with empty details flags the details field.
        assertEquals("Fill details", error(details));

        types.setSelection(1);
        details.setText("Box was damaged");
        ShadowAlertDialog.reset();
        page.findViewById(R.id.tv_submit).performClick();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Success!", shadowOf(answer).getTitle().toString());
        // A registered concern shows a "Success!" alert with "CN" and four digits, and the details
        // field is emptied for the next concern.
        assertTrue(shadowOf(answer).getMessage().toString().matches("Concern registered with no\\. CN\\d{4}"));
        assertEquals("", text(details));
    }

    @Test
    public void anEmptyOrMalformedReplyShowsNoClaimToRaiseAConcernOn() throws Exception {
        login("9000000002");
        Home_sales home = start(Home_sales.class);
        ListView list = home.findViewById(R.id.lv_gifts);
        // An empty dstlists gives an empty adapter, and with no claim the add-concern button
        // starts nothing.
        answer("GetCatchDayRegistrationCouponWiseDetails", "{\"XCNF1\":\"0X1\",\"XCNF2\":\"Claims\",\"dstlists\":[]}");
        ((EditText) home.findViewById(R.id.et_search)).setText("CSK1001");
        home.findViewById(R.id.iv_search).performClick();
        assertTrue(idleUntil(() -> list.getAdapter() != null));
        assertEquals(0, list.getAdapter().getCount());
        home.findViewById(R.id.fb_add_concern).performClick();
        assertNull(nextStarted());

        // The test pairs the coupon search with GetCatchDayRegistrationCouponWiseDetails and the
        // mobile search with GetWelberiaClaim; a non-JSON reply to either must show a "Network
        // Error" toast.
        answer("GetCatchDayRegistrationCouponWiseDetails", "Service Unavailable");
        home.findViewById(R.id.iv_search).performClick();
        assertTrue(idleUntil(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
        answer("GetWelberiaClaim", "Service Unavailable");
        ((EditText) home.findViewById(R.id.et_search)).setText("9000000999");
        home.findViewById(R.id.iv_search).performClick();
        assertTrue(idleUntil(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aMalformedConcernReplyIsAnErrorNotASuccess() throws Exception {
        login("9000000001");
        // A broken concern-type reply shows an "Error!" alert when the screen starts.
        answer("ConcernType", "Service Unavailable");
        start(Add_concern_by_sales.class);
        assertEquals("Error!", alertTitle());

        answer("ConcernType", null);
        // A SalesConcern reply lacking XCNF1 must be treated as an error rather than a success.
        answer("SalesConcern", "{\"XCNF2\":\"Concern registered\"}");
        Add_concern_by_sales page = start(Add_concern_by_sales.class, new Intent(RuntimeEnvironment.getApplication(),
                Add_concern_by_sales.class).putExtra("Claimno", "CL00001").putExtra("mno", "9800000001"));
        Spinner types = page.findViewById(R.id.sp_concerntype);
        assertTrue(idleUntil(() -> types.getAdapter() != null));
        ((EditText) page.findViewById(R.id.et_details)).setText("Box was damaged");
        ShadowAlertDialog.reset();
        page.findViewById(R.id.tv_submit).performClick();
        assertEquals("Error!", alertTitle());
    }
}
