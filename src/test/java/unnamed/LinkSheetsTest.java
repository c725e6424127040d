package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obtatec.xeq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LinkSheetsTest {

    @Test
    public void privacyAndFaqLinksOpenTheirAddresses() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_Xeq);
        AppCompatActivity activity = controller.setup().get();

        assertEquals("https://docs.example/privacy-policy/", clickLink(activity, new PrivacySheet(), R.id.privacy_link));
        assertEquals("https://docs.example/faq/", clickLink(activity, new FaqSheet(), R.id.faq_link));
    }

    private static String clickLink(AppCompatActivity activity, BottomSheetDialogFragment sheet, int linkId) {
        sheet.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        sheet.getDialog().findViewById(linkId).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }
}
