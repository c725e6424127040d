/*
 * Walks the pro offer sheet through price display, upgrade, restore and close on top of the main
 * activity. With the BillingClient shown in this program, products have no price, a purchase flow
 * ends cancelled and a purchases query finds nothing, so every path ends unpaid. The test also
 * counts the offer-view analytics log entries, showing the offer is logged once even after the
 * activity is paused and resumed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.obtatec.xeq.ForegroundService;
import com.obtatec.xeq.MainActivity;
import com.obtatec.xeq.MainScreenTest;
import com.obtatec.xeq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProConversionSheetTest {

    @Test
    public void offerIsLoggedOnceAndUpgradeRestoreAndCloseEndUnpaid() {
        ForegroundService service = MainScreenTest.startService();
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ProConversionSheet sheet = ProConversionSheet.newInstance("test");
        sheet.show(activity.getSupportFragmentManager(), "pro");
        shadowOf(Looper.getMainLooper()).idle();
        View root = sheet.requireView();
        TextView price = root.findViewById(R.id.txt_price);
        TextView status = root.findViewById(R.id.billing_status);
        // No store price exists, so the sheet shows the fixed fallback string.
        assertEquals(activity.getString(R.string.pro_price_on_google_play), price.getText().toString());

        // The price cached by the product query is read again on resume.
        sheet.preferences.prefs.edit().putString("pro_version_price_cache", "4,99 €").commit();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4,99 €", price.getText().toString());

        // The purchase flow is answered as cancelled before performClick returns, so the status
        // shows at once and both buttons are enabled again.
        root.findViewById(R.id.btn_upgrade).performClick();
        assertEquals(View.VISIBLE, status.getVisibility());
        assertTrue(root.findViewById(R.id.btn_upgrade).isEnabled());
        assertTrue(root.findViewById(R.id.btn_restore).isEnabled());

        root.findViewById(R.id.btn_restore).performClick();
        // An empty purchases answer leads to the no-purchases message with the progress view
        // hidden.
        assertEquals(activity.getString(R.string.pro_restore_none), status.getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.billing_progress).getVisibility());

        // Counts log entries tagged FirebaseAnalytics that mention pro_offer_view; a count of one
        // means the resume did not log the offer again.
        long offers = ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(item -> item.msg.contains("pro_offer_view")).count();
        assertEquals(1, offers);

        root.findViewById(R.id.btn_close).performClick();
        // Dismissal runs through the fragment manager, so the looper is idled before checking that
        // the sheet is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
        service.onDestroy();
    }
}
