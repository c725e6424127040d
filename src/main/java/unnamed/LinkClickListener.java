/*
 * Click handler shared by two bottom sheets, with action picking the behavior. Action 0 opens the
 * privacy-policy page through the host's launchIntent, and any other value opens the FAQ page
 * through LinkOpener.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public final class LinkClickListener implements View.OnClickListener {
    public final byte action;
    public final BottomSheetDialogFragment host;

    public LinkClickListener(BottomSheetDialogFragment host, byte action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        // The host is cast to the sheet type that matches the action, so pairing the wrong host
        // with an action throws ClassCastException.
        switch (this.action) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/privacy-policy/"));
                ((PrivacySheet) this.host).launchIntent(intent);
                return;
            default:
                LinkOpener.openUrl(((FaqSheet) this.host).requireContext(), "https://docs.example/faq/");
                return;
        }
    }
}
