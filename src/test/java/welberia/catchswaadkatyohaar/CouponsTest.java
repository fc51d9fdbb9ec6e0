/*
 * Drives the coupon and invoice steps of Scan_new and Add_invoice under Robolectric, checking both
 * what the screens show and the preference values they save. Each test sets up a retailer and
 * coupons with helpers inherited from AppTest and scripts service replies with answer. It then
 * clicks views and idles the main looper until the expected dialog, activity start or saved value
 * appears. The two screens pass their progress to each other only through saved keys such as
 * coupon_count, coupon_added, coupon_temp and invoice_temp. So a test can seed those keys with
 * save and start a screen part-way through the flow; keys holding several entries join them with
 * ",,".
 */
package welberia.catchswaadkatyohaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import welberia.catchswaadkatyohaar.activities.Add_invoice;
import welberia.catchswaadkatyohaar.activities.BaseActivity;
import welberia.catchswaadkatyohaar.activities.Gift_slabs;
import welberia.catchswaadkatyohaar.activities.Home;
import welberia.catchswaadkatyohaar.activities.Scan_new;

public class CouponsTest extends AppTest {

    /** Types a code on Scan_new and adds it; returns the message of the refusal dialog, or null if it was taken. */
    static String addCode(Scan_new scan, String code) throws Exception {
        // Clears the dialog record first, so a refusal left over from an earlier call is not read
        // as this code's refusal.
        ShadowAlertDialog.reset();
        ((EditText) scan.findViewById(R.id.et_coupon)).setText(code);
        scan.findViewById(R.id.tv_addcode).performClick();
        // Either outcome ends the wait: the screen finishing means the code was taken, and a new
        // dialog means it was refused; if idleUntil gives up, the test fails here.
        assertTrue(idleUntil(() -> scan.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // No dialog means the screen finished, so null stands for an accepted code.
        return refused == null ? null : shadowOf(refused).getMessage().toString();
    }

    static Object[] items(ListAdapter adapter) {
        Object[] items = new Object[adapter.getCount()];
        // Each row is built with no recycled view and no parent, so every call renders the row
        // afresh from the adapter's data.
        for (int i = 0; i < items.length; i++) items[i] = text(adapter.getView(i, null, null));
        return items;
    }

    @Test
    public void couponsAreCountedCheckedAndListedThenTheLastOpensAddInvoice() throws Exception {
        retailer(1);
        String used = "CSK" + coupons, first = newCoupon(), second = newCoupon();
        Scan_new scan = start(Scan_new.class, new Intent().putExtra("type", "new"));
        // Starting with type "new" opens the dialog that asks how many coupons and invoices will
        // be entered.
        Dialog count = dialogWith(R.id.tv_couponcount);
        // Continuing while the coupon count is still zero must put an error on the count field
        // rather than close the dialog.
        count.findViewById(R.id.tv_continue).performClick();
        assertNotNull(error(count.findViewById(R.id.tv_couponcount)));
        // Three plus clicks and one minus leave 2 coupons, and one invoice plus leaves 1; the
        // counts are saved as the strings "2" and "1".
        count.findViewById(R.id.iv_pluscoupon).performClick();
        count.findViewById(R.id.iv_pluscoupon).performClick();
        count.findViewById(R.id.iv_pluscoupon).performClick();
        count.findViewById(R.id.iv_minuscoupon).performClick();
        count.findViewById(R.id.iv_plusinvoice).performClick();
        count.findViewById(R.id.tv_continue).performClick();
        assertEquals("2", saved("coupon_count"));
        assertEquals("1", saved("invoice_count"));
        // Progress reads added/total, here 0 of the 2 coupons just chosen.
        assertEquals("0/2", text(scan.findViewById(R.id.tv_coupons)));

        assertEquals("Invalid coupon code NOPE1", addCode(scan, "NOPE1"));
        // A non-JSON reply from ValidateCoupon must surface as the connectivity message, not as a
        // coupon refusal.
        answer("ValidateCoupon", "Service Unavailable");
        assertTrue(addCode(start(Scan_new.class), first).startsWith("We can not detect any internet connectivity"));
        // The test passes null for ValidateCoupon before the checks that need the service's normal
        // answers.
        answer("ValidateCoupon", null);
        assertEquals("Coupon " + used + " is already used", addCode(start(Scan_new.class), used));
        // An accepted code finishes the screen; with one of two coupons added, the next screen is
        // Scan_new again.
        assertEquals(null, addCode(start(Scan_new.class), first));
        assertEquals(Scan_new.class.getName(), nextStarted().getComponent().getClassName());

        Scan_new again = start(Scan_new.class);
        // The new screen rebuilds its count from the saved keys, so it shows 1/2.
        assertEquals("1/2", text(again.findViewById(R.id.tv_coupons)));
        EditText code = again.findViewById(R.id.et_coupon);
        code.setText(first);
        again.findViewById(R.id.tv_addcode).performClick();
        // Re-entering a code that was already added is reported as an error on the field, not as a
        // dialog.
        assertEquals("Coupon already added", error(code));

        // The second of two coupons completes the count, so the flow moves on to Add_invoice.
        assertEquals(null, addCode(again, second));
        assertEquals(Add_invoice.class.getName(), nextStarted().getComponent().getClassName());
        Add_invoice invoice = start(Add_invoice.class);
        invoice.findViewById(R.id.fl_coupons).performClick();
        // The coupon grid in Add_invoice must list both codes in the order they were added.
        GridView list = dialogWith(R.id.gv_coupons).findViewById(R.id.gv_coupons);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(first, text(list.getAdapter().getView(0, null, null)));
        assertEquals(second, text(list.getAdapter().getView(1, null, null)));
    }

    @Test
    public void resetClearsTheAddedCouponsAndInvoices() {
        // Seeds a half-finished flow with a session and a completed profile, so Scan_new opens
        // without the count dialog or a profile redirect.
        save("session_id", "k", "profile_status", "Y", "coupon_count", "2", "invoice_count", "1", "coupon_added", "1",
                "coupon_temp", "CSK1", "invoice_added", "1", "invoice_temp", "abc", "invoiceno_temp", "7");
        Scan_new scan = start(Scan_new.class);
        scan.findViewById(R.id.iv_delete).performClick();
        // The delete icon asks for confirmation; only the positive button clears the flow.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the looper so that work posted by the button runs before the keys are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (String key : new String[]{"coupon_count", "invoice_count", "coupon_added", "coupon_temp", "invoice_added", "invoice_temp", "invoiceno_temp"}) {
            // Every flow key must be emptied to "", and the key name labels any failure.
            assertEquals(key, "", saved(key));
        }
        assertEquals(Scan_new.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Picks an image in the gallery for Add_invoice and gives it the invoice number. */
    static void addInvoice(Add_invoice invoice, String number) throws Exception {
        // While invoices are still missing, tv_submit opens the dialog that offers a gallery
        // source.
        invoice.findViewById(R.id.tv_submit).performClick();
        dialogWith(R.id.ll_gallery).findViewById(R.id.ll_gallery).performClick();
        // Picking from the gallery starts an ACTION_PICK activity for a result, which the shadow
        // records instead of launching.
        ShadowActivity.IntentForResult pick = shadowOf(invoice).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The URI is fake; the cursor registered for it answers the _data column with a real PNG
        // path in the source tree, so the activity has a file to read.
        Uri picked = Uri.parse("content://gallery.test/images/" + number);
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(List.of("_data"));
        cursor.setResults(new Object[][]{{new File("src/main/res/drawable/banner.png").getAbsolutePath()}});
        shadowOf(invoice.getContentResolver()).setCursor(picked, cursor);
        shadowOf(invoice).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The invoice-number dialog appears only after the picked image has been handled, hence
        // the wait.
        assertTrue(idleUntil(() -> dialogWith(R.id.et_invoiceno) != null));
        Dialog dialog = dialogWith(R.id.et_invoiceno);
        ((EditText) dialog.findViewById(R.id.et_invoiceno)).setText(number);
        dialog.findViewById(R.id.tv_continue).performClick();
    }

    @Test
    public void invoicesAreAddedRemovedAndSubmittedWithTheCoupons() throws Exception {
        String mobile = retailer(0), first = newCoupon(), second = newCoupon();
        // Read-storage permission is granted so that the gallery path is not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both coupons are already added, joined as first + ",," + second, so the screen only
        // needs the one invoice.
        save("coupon_count", "2", "invoice_count", "1", "coupon_added", "2", "coupon_temp", first + ",," + second);
        Add_invoice invoice = start(Add_invoice.class);
        // The button reads "Add Invoice" while invoices are short and "Submit" once they are
        // complete.
        assertEquals("Add Invoice (बिल संलग्न करें)", text(invoice.findViewById(R.id.tv_submit)));

        addInvoice(invoice, "INV-1");
        assertEquals("1/1", text(invoice.findViewById(R.id.tv_invoicaddedcount)));
        GridView grid = invoice.findViewById(R.id.gv_invoice);
        // Removing the only invoice through its cross and confirmation brings the count back to
        // 0/1 and hides the empty grid.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_cross).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0/1", text(invoice.findViewById(R.id.tv_invoicaddedcount)));
        assertEquals(View.GONE, grid.getVisibility());

        addInvoice(invoice, "INV-2");
        assertEquals("Submit (दर्ज करें)", text(invoice.findViewById(R.id.tv_submit)));
        invoice.findViewById(R.id.tv_submit).performClick();
        // first_coupon turning "y" marks this first submission as done; the next screen is
        // Gift_slabs and coupon_temp is emptied.
        assertTrue(idleUntil(() -> saved("first_coupon").equals("y")));
        assertEquals(Gift_slabs.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", saved("coupon_temp"));
        // The service's ledger must then credit both coupons, so the first entry's Total is 2.
        JSONArray ledger = post("GetCreditDebitCoupon", "MobileNo", mobile, "s_key", saved("session_id")).getJSONArray("dstlists");
        assertEquals(2, ledger.getJSONObject(0).getInt("Total"));

        String third = newCoupon();
        // A later submission of a single coupon with a seeded invoice leads to Home instead of
        // Gift_slabs.
        save("coupon_count", "1", "invoice_count", "1", "coupon_added", "1", "coupon_temp", third,
                "invoice_added", "1", "invoice_temp", "aW52", "invoiceno_temp", "INV-3");
        start(Add_invoice.class).findViewById(R.id.tv_submit).performClick();
        assertTrue(idleUntil(() -> saved("coupon_temp").isEmpty()));
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        // After that submission, the service reports the third coupon as already used.
        assertEquals("Coupon " + third + " is already used", post("ValidateCoupon", "MobileNo", mobile,
                "s_key", saved("session_id"), "CouponCode", third).getString("XCNF2"));

        // Three invoices with their numbers; removing index 1 must drop the middle entry from both
        // lists, so "5,,15,,7" becomes "5,,7".
        save("coupon_count", "3", "invoice_count", "3", "invoice_added", "3", "invoice_temp", "aW1n,,aW1n,,aW1h", "invoiceno_temp", "5,,15,,7");
        GridView three = start(Add_invoice.class).findViewById(R.id.gv_invoice);
        three.getAdapter().getView(1, null, three).findViewById(R.id.ll_cross).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("aW1n,,aW1h", saved("invoice_temp"));
        assertEquals("5,,7", saved("invoiceno_temp"));
    }
}
