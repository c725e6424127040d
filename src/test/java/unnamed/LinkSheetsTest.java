/*
 * Opens the privacy and FAQ bottom sheets over a running main screen and checks that tapping each
 * link starts a view intent carrying the expected address.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.obtatec.xeq.ForegroundService;
import com.obtatec.xeq.MainActivity;
import com.obtatec.xeq.MainScreenTest;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obtatec.xeq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkSheetsTest {

    @Test
    public void privacyAndFaqLinksOpenTheirAddresses() {
        // The foreground service is started before the activity and destroyed at the end, using
        // the main screen test's helpers.
        ForegroundService service = MainScreenTest.startService();
        MainActivity activity = MainScreenTest.launch(MainScreenTest.launcherIntent());

        assertEquals("https://docs.example/privacy-policy/", clickLink(activity, new PrivacySheet(), R.id.privacy_link));
        assertEquals("https://docs.example/faq/", clickLink(activity, new FaqSheet(), R.id.faq_link));
        service.onDestroy();
    }

    /**
     * show commits its fragment transaction asynchronously, so the main looper is idled before the
     * dialog's views exist. The intent the click starts is then taken from the activity's shadow,
     * checked to be ACTION_VIEW, and its data returned.
     */
    private static String clickLink(AppCompatActivity activity, BottomSheetDialogFragment sheet, int linkId) {
        sheet.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        sheet.getDialog().findViewById(linkId).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }
}
