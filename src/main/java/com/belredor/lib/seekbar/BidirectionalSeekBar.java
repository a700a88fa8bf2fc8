/*
 * Maps a stock SeekBar's 0..254 progress onto a signed value -127..127 centred on 0. The
 * overridden setProgress and getValue both shift by OFFSET, and an internal change listener
 * forwards every change to the single OnValueChangeListener as the shifted value.
 */
package com.belredor.lib.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 双向调节的SeekBar, 取值 -127..127, 0 在中间
 */
public class BidirectionalSeekBar extends SeekBar {
    /**
     * Progress 0, 127 and 254 read as values -127, 0 and 127.
     */
    private static final int OFFSET = 127;

    private OnValueChangeListener listener;

    public BidirectionalSeekBar(Context context) {
        this(context, null);
    }

    public BidirectionalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(OFFSET * 2);
        // super is called here because the override would add OFFSET a second time and land at
        // 254.
        super.setProgress(OFFSET);
        // The saved progress would come back through setProgress, which here takes a value.
        setSaveEnabled(false);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so setProgress calls notify the listener too.
                if (listener != null) {
                    listener.onValueChanged(getValue());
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

    /**
     * @param value -127..127
     */
    @Override
    public synchronized void setProgress(int value) {
        // E.g. setProgress(-27) stores progress 100.
        super.setProgress(value + OFFSET);
    }

    public int getValue() {
        return getProgress() - OFFSET;
    }

    public void setOnProgressChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public interface OnValueChangeListener {
        void onValueChanged(int value);
    }
}
