/*
 * Shows a bottom-sheet offer for the pro version. onCreate reads the paywall source, analytics
 * tracker and preferences that the later callbacks use. onViewCreated then logs the view, styles
 * the restore and terms texts and wires the buttons, and the upgrade and restore listeners share
 * one PurchaseFlowState along with the same controls. updatePrice fills the price from a cached
 * preference, while setLoading and showMessage lock the sheet during a billing step and report its
 * outcome.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obtatec.xeq.R;
import com.obtatec.xeq.XeqApplication;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

public class ProConversionSheet extends BottomSheetDialogFragment {

    /**
     * preferences, paywallSource and analytics are assigned only in onCreate, which the fragment
     * lifecycle runs before onViewCreated and onResume read them.
     */
    public PreferencesHelper preferences;
    public String paywallSource;
    public AnalyticsTracker analytics;

    public static ProConversionSheet newInstance(String source) {
        ProConversionSheet sheet = new ProConversionSheet();
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate; a missing value is read as "unknown".
        args.putString("paywall_source", source);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialog);
        analytics = ((XeqApplication) requireActivity().getApplication()).getAppOpenManager();
        // A sheet built without newInstance, or with no source stored, reports its source as
        // unknown.
        paywallSource = requireArguments().getString("paywall_source", "unknown");
        preferences = PreferencesHelper.getInstance(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pro_conversion, container, false);
    }

    @Override
    public void onResume() {
        // Re-reads the cached price on every resume, so a price stored while the sheet was hidden
        // shows when it comes back.
        super.onResume();
        View view = getView();
        if (view != null) {
            TextView priceView = view.findViewById(R.id.txt_price);
            updatePrice(priceView);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A saved state means the view is being recreated, so the offer view is logged only on the
        // first creation.
        if (savedInstanceState == null) {
            analytics.logEvent("pro_offer_view", paywallSource, null, null);
        }

        TextView priceText            = view.findViewById(R.id.txt_price);
        MaterialButton upgradeButton  = view.findViewById(R.id.btn_upgrade);
        TextView restoreButton        = view.findViewById(R.id.btn_restore);

        // coloured restore text
        SpannableString restoreString = new SpannableString(restoreButton.getText());
        String full     = restoreString.toString();
        // Only the text up to and including the first '?' is coloured. For "Paid? Restore" the '?'
        // sits at index 4, so the span covers 0 to 5 exclusive. Text without a '?' keeps its plain
        // style.
        int questIndex  = full.indexOf('?');
        if (questIndex >= 0) {
            int accent = ContextCompat.getColor(requireContext(), R.color.colorSecondary);
            restoreString.setSpan(new ForegroundColorSpan(accent),
                                  0, questIndex + 1,
                                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            restoreButton.setText(restoreString);
        }

        TextView termsText   = view.findViewById(R.id.btn_terms);
        termsText.setPaintFlags(termsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsText.setOnClickListener(new ClickDispatcher(this, (byte) 2));

        View closeButton      = view.findViewById(R.id.btn_close);

        ProgressBar progress  = view.findViewById(R.id.billing_progress);
        TextView    status    = view.findViewById(R.id.billing_status);

        updatePrice(priceText);

        // One flow state is passed to both listeners, so upgrade and restore act on the same state
        // and the same controls.
        final PurchaseFlowState flow = new PurchaseFlowState(
                this,
                upgradeButton, restoreButton, closeButton,
                progress, status);

        upgradeButton.setOnClickListener(
                new UpgradeClickListener(this,
                        upgradeButton, restoreButton, closeButton,
                        progress, status, flow));

        restoreButton.setOnClickListener(
                new RestoreClickListener(this,
                        upgradeButton, restoreButton, closeButton,
                        progress, status, flow));

        closeButton.setOnClickListener(
                new ClickDispatcher(this, (byte) 4));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        d.setOnShowListener(new DialogShowListener());
        return d;
    }

    public final void updatePrice(TextView priceView) {
        // A missing key reads as the NoPrice marker, so it lands in the same fallback branch as an
        // empty or NoPrice value, in any letter case.
        String raw = preferences.prefs.getString("pro_version_price_cache", "NoPrice");
        // A real cached price is shown large at 30sp, and the fallback is a localized hint at
        // 14sp.
        if (raw != null && !raw.isEmpty() && !raw.equalsIgnoreCase("NoPrice")) {
            priceView.setTextSize(30f);
            priceView.setText(raw);
        } else {
            priceView.setText(R.string.pro_price_on_google_play);
            priceView.setTextSize(14f);
        }
    }

    public final void setLoading(boolean isLoading,
                                 MaterialButton upgrade,
                                 TextView restore,
                                 View close,
                                 ProgressBar progress,
                                 TextView status) {

        // While loading, every control is disabled, restore and close are dimmed to half opacity
        // and the sheet cannot be cancelled, so the user cannot leave mid-step.
        upgrade.setEnabled(!isLoading);
        restore.setEnabled(!isLoading);
        restore.setAlpha(isLoading ? .5f : 1f);
        close.setEnabled(!isLoading);
        close.setAlpha(isLoading ? .5f : 1f);
        progress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // Ending a load does not touch the status, so whatever showMessage made visible stays
        // visible.
        if (isLoading) status.setVisibility(View.GONE);
        setCancelable(!isLoading);
    }

    /**
     * restoreSuccess is a string resource id, and the message is always drawn in the secondary
     * colour whatever it says.
     */
    public final void showMessage(TextView status, int restoreSuccess) {
        status.setText(restoreSuccess);
        status.setTextColor(ContextCompat.getColor(requireContext(),
                                         R.color.colorSecondary));
        status.setVisibility(View.VISIBLE);
    }
}
