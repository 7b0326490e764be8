/*
 * Stand-in for the circleprogress library's ArcProgress (not served by any registry): a ring open
 * at the bottom, where its bottom text is drawn.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class ArcProgress extends CircleProgress {
    private final Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String bottomText = "";

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    float sweep() {
        return 288;
    }

    @Override
    float start() {
        return 126;
    }

    /** The whole-number progress that ObjectAnimator's "progress" property reads and writes. */
    public void setProgress(int progress) {
        super.setProgress(progress);
    }

    public int getProgress() {
        return (int) progress;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bottomPaint.setTextAlign(Paint.Align.CENTER);
        bottomPaint.setTextSize(getHeight() / 10f);
        canvas.drawText(bottomText, getWidth() / 2f, getHeight() - getHeight() / 10f, bottomPaint);
    }
}
