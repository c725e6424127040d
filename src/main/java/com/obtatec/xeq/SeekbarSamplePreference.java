/*
 * Shows the sample buffer setting and keeps its summary in step. Each value persisted through
 * persistInt updates bufferSizeIndex and rewrites the summary, and the initial value is handled
 * the same way. The showWarning flag adds a warning line to the summary.
 */
package com.obtatec.xeq;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SeekBarPreference;

import unnamed.BufferSizeMapper;
import unnamed.PresetConverter;

/**
 * The sample buffer size setting: index 0 leaves the engine's default block, 1 to 4 pick a fixed
 * block. Its summary shows the block in frames and milliseconds, and a warning when the device
 * reported a different timing.
 */
public class SeekbarSamplePreference extends SeekBarPreference {
    public int bufferSizeIndex;
    public boolean showWarning;

    public SeekbarSamplePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        super.onSetInitialValue(defaultValue);
        bufferSizeIndex = getValue();
        updateSummary();
    }

    @Override
    protected boolean persistInt(int value) {
        bufferSizeIndex = value;
        // Picking the default block drops any warning.
        if (value == 0) {
            showWarning = false;
        }
        boolean persisted = super.persistInt(value);
        updateSummary();
        return persisted;
    }

    public void updateSummary() {
        Context context = getContext();
        String summary;
        if (bufferSizeIndex == 0) {
            summary = context.getString(R.string.sample_buffer_default);
        } else {
            // Indexes 1 to 4 are passed to BufferSizeMapper shifted up by one.
            int frames = BufferSizeMapper.map(bufferSizeIndex + 1);
            // For example, 480 frames at 48000 Hz give 10 ms.
            float millis = frames * 1000.0f / PresetConverter.getNativeSampleRate();
            summary = context.getString(R.string.sample_buffer_summary, frames, millis);
        }
        if (showWarning) {
            summary = summary + "\n" + context.getString(R.string.sample_buffer_warning);
        }
        setSummary(summary);
    }
}
