/*
 * One listener class serves both Pro sheet controls, which it tells apart by the kind byte given
 * at construction.
 */
package unnamed;

import android.view.View;

/** Clicks of the Pro sheet: kind 2 opens the terms, any other kind closes the sheet. */
public final class ClickDispatcher implements View.OnClickListener {
    public static final String TERMS_URL = "https://docs.example/terms/";

    public final ProConversionSheet sheet;
    public final byte kind;

    public ClickDispatcher(ProConversionSheet sheet, byte kind) {
        this.sheet = sheet;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 2) {
            // requireContext throws if the sheet is no longer attached when the click arrives.
            LinkOpener.openUrl(sheet.requireContext(), TERMS_URL);
        } else {
            sheet.dismiss();
        }
    }
}
