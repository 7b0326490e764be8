/*
 * Stand-in for the circleprogress library's DonutProgress (not served by any registry): a full
 * ring that fills to the progress, with a text in its middle.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.util.AttributeSet;

public class DonutProgress extends CircleProgress {
    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    float sweep() {
        return 360;
    }

    @Override
    float start() {
        return -90;
    }

    /** The progress given as text. */
    public void setDonut_progress(String percent) {
        setProgress(Float.parseFloat(percent));
    }
}
