/*
 * A SeekBar limited to 0..100 whose progress is its value, with no offset; a built-in change
 * listener passes every change, whether or not the user made it, straight to the one
 * OnValueChangeListener.
 */
package com.belredor.lib.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 单向调节的SeekBar, 取值 0..100
 */
public class NormalSeekBar extends SeekBar {

    private OnValueChangeListener listener;

    public NormalSeekBar(Context context) {
        this(context, null);
    }

    public NormalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        // Calling setOnSeekBarChangeListener again would replace this listener and stop
        // onValueChanged callbacks.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onValueChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public int getValue() {
        return getProgress();
    }

    /**
     * Only one listener is kept; passing null silences callbacks.
     */
    public void setOnProgressChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public interface OnValueChangeListener {
        void onValueChanged(int value);
    }
}
