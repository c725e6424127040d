/*
 * Looks up the preset by the list item's current name, builds its share code and offers it through
 * the system share chooser. If no stored preset has that name, nothing is shared.
 */
package unnamed;

import android.content.Intent;
import android.util.Base64;

import com.google.gson.Gson;
import com.obtatec.xeq.R;
import com.obtatec.xeq.presets.EffectsParametersEntity;
import com.obtatec.xeq.presets.PresetEqHelper;
import com.obtatec.xeq.presets.PresetShareManager;
import com.obtatec.xeq.presets.ReorderPresetDragAdapter;
import com.obtatec.xeq.presets.ReorderPresetsDialogFragment;

/** The preset list's share action: sends the preset's share code as text. */
public final class EqClickListener implements ReorderPresetDragAdapter.OnShareClickListener {
    public final ReorderPresetsDialogFragment fragment;

    public EqClickListener(ReorderPresetsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShareClick(int position, ReorderPresetDragAdapter.PresetItemWrapper item) {
        EffectsParametersEntity preset = fragment.mainActivity().presetRepository.findByName(item.currentName);
        if (preset == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, shareCode(preset));
        fragment.startActivity(Intent.createChooser(send, fragment.getString(R.string.share_preset)));
    }

    /** The code PresetShareManager.parseShared reads: short keys, deflated, URL-safe Base64. */
    public static String shareCode(EffectsParametersEntity preset) {
        // The header is added after key shortening, so it is never shortened itself, and only PEQ
        // presets carry it.
        String header = PresetEqHelper.isPeqPreset(preset) ? "XEQ-PEQ:2\n" : "";
        String json = header + PresetShareManager.shortenKeys(new Gson().toJson(preset));
        // URL_SAFE swaps + and / for - and _, and NO_WRAP keeps the code on one line so it can be
        // pasted as text.
        return Base64.encodeToString(PresetShareManager.compress(json), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
