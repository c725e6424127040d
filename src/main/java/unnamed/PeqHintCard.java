/*
 * Wraps a content view in a card that has a hint line below it, and opens a fine-tune dialog over
 * that content when a registered knob is pressed. The constructor builds the card, inner frame and
 * vertical layout, then picks hint visibility from saved state or a shown-count preference.
 * registerKnob records each knob's label, range and value accessors and wires its press handlers.
 * showFineDialog fixes the card height, builds the dialog, places its labels and close button,
 * then animates it in. refreshValue keeps the open dialog in step, and saveState and restoreState
 * carry the open index and hint flag across recreation.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtatec.xeq.CustomComponents.PeqKnobView;
import com.obtatec.xeq.R;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class PeqHintCard {

    /**
     * Per-knob record made at registration. labelText holds the label's text as it was then, so it
     * can be put back when a dialog opens.
     */
    public static final class KnobEntry {
        public PeqKnobView knob;
        public int index;
        public TextView labelView;
        public TextView altLabelView;
        public String labelText;
        public int valueIndex;
        public KnobRange range;
        public Supplier<Float> valueGetter;
        public Consumer<Float> valueSetter;
        public BooleanSupplier enabledCheck;
    }

    public final HostFragment fragment;
    public final String prefKey;
    public final boolean fillHeight;
    public final boolean transparentBackground;

    public final MaterialCardView card;
    public final FrameLayout cardContent;
    public final LinearLayout contentLayout;
    public final TextView hintView;

    /**
     * Each entry's position here is the index passed to showFineDialog and saved in state; entries
     * are only ever appended.
     */
    public final ArrayList<KnobEntry> knobEntries = new ArrayList<>();
    /**
     * Both callbacks start as no-op objects until replaced, so callers never see null.
     */
    public Runnable resetAction = new NoOpRunnable();
    public BiConsumer<PeqKnobView, FineTuneDialog> onFineDialogShown = new NoOpLabelConsumer();

    public FineTuneDialog fineDialog;
    /**
     * -1 means no dialog is open. It is set before the dialog is built, so a repeated call returns
     * early, and it is put back to -1 if labels are missing.
     */
    public int activeIndex = -1;
    public boolean pendingShow;
    public boolean hintVisible;

    public PeqHintCard(HostFragment fragment, View content, boolean showHint, String prefKey, Bundle savedState,
                boolean fillHeight, boolean transparentBackground) {
        this.fragment = fragment;
        this.prefKey = prefKey;
        this.fillHeight = fillHeight;
        this.transparentBackground = transparentBackground;

        Context context = fragment.getHostContext();
        float density = context.getResources().getDisplayMetrics().density;

        card = new MaterialCardView(context);
        card.setCardBackgroundColor(transparentBackground ? Color.TRANSPARENT : context.getColor(R.color.xeqDarkCardBg));
        if (transparentBackground) {
            card.setStrokeWidth(0);
        }
        card.setRadius(10f * density);
        card.setCardElevation(0f);
        cardContent = new FrameLayout(context);
        card.addView(cardContent, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            fillHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // With fillHeight, height 0 and weight 1 let the content take all space left over by the
        // hint line.
        contentLayout.addView(content, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            fillHeight ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
            fillHeight ? 1 : 0));

        hintView = new TextView(context);
        hintView.setText(R.string.peq_fine_hint);
        hintView.setTextSize(10);
        hintView.setTextColor(context.getColor(R.color.white));
        hintView.setAlpha(0.75f);
        hintView.setGravity(Gravity.CENTER);
        int pad = Math.round(8 * density);
        hintView.setPadding(pad, pad, pad, pad);
        contentLayout.addView(hintView, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cardContent.addView(contentLayout, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            fillHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER));

        SharedPreferences prefs = PreferenceStore.getInstance(context).preferences;
        // Saved state wins over the counter, so recreating the view neither counts a new showing
        // nor changes visibility.
        if (savedState != null) {
            hintVisible = savedState.getBoolean(prefKey.concat(".hint"), false);
        } else {
            int hintCount = prefs.getInt(prefKey, 0);
            // The hint shows at most five times. For example, a stored count of 4 shows it and
            // stores 5, after which it stays hidden; the store is clamped to 0..5.
            hintVisible = showHint && hintCount < 5;
            if (hintVisible) {
                hintCount++;
                prefs.edit().putInt(prefKey, Math.max(0, Math.min(5, hintCount))).apply();
            }
        }
        hintView.setVisibility(hintVisible ? View.VISIBLE : View.GONE);
    }

    public void registerKnob(PeqKnobView knob, int index, TextView labelView, TextView altLabelView,
                       int valueIndex, KnobRange range, Supplier<Float> getter,
                       Consumer<Float> setter, BooleanSupplier enabledCheck) {
        KnobEntry entry = new KnobEntry();
        entry.knob = knob;
        entry.index = index;
        entry.labelView = labelView;
        entry.altLabelView = altLabelView;
        entry.labelText = labelView.getText().toString();
        entry.valueIndex = valueIndex;
        entry.range = range;
        entry.valueGetter = getter;
        entry.valueSetter = setter;
        entry.enabledCheck = enabledCheck;

        // The size is read before adding, so it equals the new entry's position that the select
        // handler captures.
        int entryIndex = knobEntries.size();
        knobEntries.add(entry);

        knob.setPressCallbacks(
            new KnobSelectHandler(this, entryIndex),
            new KnobTouchHandler(this, (byte) 0));
    }

    public void showFineDialog(int knobIndex, boolean animateFromKnob) {
        // Refuses while a dialog is open, while the fragment is not ready, or before the frame has
        // a height; locking the card at 0 would collapse it.
        if (activeIndex != -1 || !fragment.isReady() || cardContent.getHeight() == 0) return;
        KnobEntry entry = knobEntries.get(knobIndex);
        // A disabled or hidden knob, or a null, NaN or infinite value, opens nothing and leaves
        // activeIndex at -1.
        if (!entry.enabledCheck.getAsBoolean() || !entry.knob.knobEnabled || !entry.knob.isShown()) return;
        Float value = entry.valueGetter.get();
        if (value == null || !Float.isFinite(value)) return;

        activeIndex = knobIndex;

        // Writing the cap of 5 keeps the hint from appearing in later sessions once the user has
        // found the dialog.
        PreferenceStore.getInstance(fragment.getHostContext()).preferences.edit().putInt(prefKey, 5).apply();
        hintVisible = false;
        hintView.setVisibility(View.GONE);

        if (entry.altLabelView == null) {
            entry.labelView.setText(entry.labelText);
        }

        // Sibling text views left and right of the knob's center are its limit labels
        PeqKnobView knob = entry.knob;
        ViewGroup parent = (ViewGroup) knob.getParent();
        TextView leftLabel = null;
        TextView rightLabel = null;
        // With several text views on one side, the last one wins; without both sides, no dialog is
        // shown and none counts as open.
        for (int childIndex = 0; childIndex < parent.getChildCount(); childIndex++) {
            View child = parent.getChildAt(childIndex);
            if (child instanceof TextView && child != entry.altLabelView) {
                // Sides are decided by horizontal centres. For example, a knob at left 100 and
                // width 80 has centre 140, and a label at left 20 and width 60 has centre 50, so
                // it goes left.
                float childCenter = child.getWidth() / 2.0f + child.getLeft();
                if (childCenter < knob.getWidth() / 2.0f + knob.getLeft()) {
                    leftLabel = (TextView) child;
                } else {
                    rightLabel = (TextView) child;
                }
            }
        }
        if (leftLabel == null || rightLabel == null) {
            Logger.warn("Missing knob limit labels");
            activeIndex = -1;
            return;
        }
        TextView[] edgeLabels = {leftLabel, rightLabel};

        int unscaledCardHeight = cardContent.getHeight();
        float density = card.getResources().getDisplayMetrics().density;
        int expandedHeight = Math.round(360 * density);
        // The card grows to the smaller of 360 dp and 80% of the screen height, but never below
        // its current height. At density 2 on a 2000 px screen, that is min(720, 1600) = 720 px.
        int maxCardHeight = Math.max(unscaledCardHeight,
            Math.min(expandedHeight, Math.round(card.getResources().getDisplayMetrics().heightPixels * 0.8f)));

        // Lock card to its current height
        android.view.ViewGroup.LayoutParams cardLp = cardContent.getLayoutParams();
        // Fixing the frame and layout at their measured height keeps the card from jumping when
        // the taller dialog is added; the transition bridge gets both heights to scale between.
        cardLp.height = unscaledCardHeight;
        cardContent.setLayoutParams(cardLp);
        android.view.ViewGroup.LayoutParams layoutLp = contentLayout.getLayoutParams();
        layoutLp.height = unscaledCardHeight;
        contentLayout.setLayoutParams(layoutLp);

        // Create the dialog and attach the title and limit labels
        fineDialog = new FineTuneDialog(fragment.getHostContext(), contentLayout, entry.knob, entry.index, -1,
            entry.range, entry.labelText, entry.valueIndex,
            entry.range.min, entry.range.max,
            value, entry.knob.longPressTriggered,
            new ValueChangeHandler(this, entry), new AudioState(this, (byte) 2));
        // edgeLabels holds the left limit label first and the right one second.
        fineDialog.attachLabels(entry.labelView, edgeLabels[0], edgeLabels[1], entry.altLabelView);

        // Move the close button onto the dialog's top end corner
        View closeButton = fineDialog.findViewById(R.id.peqFineClose);
        ((ViewGroup) closeButton.getParent()).removeView(closeButton);
        ViewGroup.LayoutParams closeLp = closeButton.getLayoutParams();
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeLp);
        closeParams.gravity = Gravity.TOP | Gravity.END;
        closeParams.setMarginEnd(Math.round(fineDialog.getResources().getDisplayMetrics().density * 16.0f));
        fineDialog.addView(closeButton, closeParams);
        closeButton.setVisibility(View.VISIBLE);
        onFineDialogShown.accept(entry.knob, fineDialog);

        // For a knob with an alternate label, the title gap is measured on the first shown knob
        // that has no alternate label, so the gap is the same for both kinds of knob.
        if (entry.altLabelView != null) {
            KnobEntry reference = null;
            for (KnobEntry candidate : knobEntries) {
                if (candidate.altLabelView == null && candidate.knob.isShown()) {
                    reference = candidate;
                    break;
                }
            }
            if (reference != null) {
                Rect textBounds = new Rect();
                String text = reference.labelView.getText().toString();
                reference.labelView.getPaint().getTextBounds(text, 0, text.length(), textBounds);
                int labelTop = FineTuneDialog.getViewBounds(reference.labelView).top;
                float labelBottom = reference.labelView.getBaseline() + labelTop + textBounds.bottom;
                float knobTop = FineTuneDialog.getViewBounds(reference.knob).exactCenterY()
                    - reference.knob.getExternalRadius();
                // The gap runs from the text's bottom edge (baseline + top + bounds.bottom) to the
                // top of the knob's circle (centre minus radius), as a share of knob width. For
                // example, a bottom of 200, a centre of 300 and a radius of 60 give (240 - 200) /
                // 160 = 0.25.
                fineDialog.setTitleGapRatio((knobTop - labelBottom) / reference.knob.getWidth());
            }
        }
        fineDialog.setOnTransitionProgress(new TransitionProgressBridge(
            this, unscaledCardHeight, maxCardHeight));

        // The dialog is laid out at the full target height from the start and centred, while the
        // content stays at the fixed height.
        cardContent.addView(fineDialog, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, maxCardHeight, Gravity.CENTER));

        Dialog dialog = fragment.dialog;
        if (dialog != null) {
            // Touches outside the host dialog no longer cancel it while fine-tuning is open.
            dialog.setCanceledOnTouchOutside(false);
        }

        // A local copy is captured so the posted animation runs on this dialog even if the field
        // changes; posting waits until it is attached.
        FineTuneDialog shownDialog = fineDialog;
        shownDialog.post(() -> shownDialog.animateIn(animateFromKnob));
    }

    public void refreshValue() {
        // This does nothing without a dialog, and it relies on activeIndex naming the open knob
        // whenever fineDialog is set.
        if (fineDialog == null) return;

        KnobEntry entry = knobEntries.get(activeIndex);
        // A knob that becomes disabled while its dialog is open resets and dismisses the dialog
        // instead of updating it.
        if (!entry.enabledCheck.getAsBoolean() || !entry.knob.knobEnabled) {
            fineDialog.resetState();
            if (fineDialog != null) fineDialog.dismiss();
            return;
        }

        Float value = entry.valueGetter.get();
        // Null or non-finite values are skipped, so the dialog keeps showing its last value.
        if (value != null && Float.isFinite(value)) {
            fineDialog.setValue(value);
        }
    }

    public void restoreState(Bundle savedState) {
        // Out-of-range or negative indexes, including the -1 saved when nothing was open, are
        // ignored. Knobs must be registered before this is called.
        int restoreIndex = savedState != null ? savedState.getInt(prefKey + ".index", -1) : -1;
        if (restoreIndex >= 0 && restoreIndex < knobEntries.size()) {
            // Reopening waits for layout, because showFineDialog refuses while the frame has zero
            // height.
            ViewUtils.runWhenLaidOut(cardContent, new RestoreRunnable(this, restoreIndex));
        }
    }

    public void saveState(Bundle outState) {
        // These keys, with ".index" and ".hint" appended to prefKey, are the ones read by
        // restoreState and the constructor.
        outState.putInt(prefKey + ".index", activeIndex);
        outState.putBoolean(prefKey + ".hint", hintVisible);
    }
}
