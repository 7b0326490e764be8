/*
 * Stand-in for the circleprogress library (not served by any registry): the shared part of
 * DonutProgress and ArcProgress, a ring that fills to progress/max with a text in its middle.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

abstract class CircleProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    float progress;
    private int max = 100;
    private int finishedColor = 0xFF1565C0, unfinishedColor = 0xFFBDBDBD, textColor = 0xFF000000;
    private float finishedWidth = 10, unfinishedWidth = 4, textSize = 30;
    private String text = "";

    /**
     * The attrs go only to View, so XML attributes such as colors, widths or max are ignored in
     * this stub and the defaults below stay, unlike the library, which reads its own styled
     * attributes from them.
     */
    CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The ring's sweep in degrees and where it starts; the arc variant leaves a gap at the bottom. */
    abstract float sweep();

    abstract float start();

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setMax(int max) {
        if (max > 0) this.max = max;
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setFinishedStrokeColor(int color) { finishedColor = color; invalidate(); }

    public void setUnfinishedStrokeColor(int color) { unfinishedColor = color; invalidate(); }

    public void setFinishedStrokeWidth(float width) { finishedWidth = width; invalidate(); }

    public void setUnfinishedStrokeWidth(float width) { unfinishedWidth = width; invalidate(); }

    public void setTextColor(int color) { textColor = color; invalidate(); }

    public void setTextSize(float size) { textSize = size; invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(finishedWidth, unfinishedWidth) / 2;
        box.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(unfinishedColor);
        paint.setStrokeWidth(unfinishedWidth);
        canvas.drawArc(box, start(), sweep(), false, paint);
        paint.setColor(finishedColor);
        paint.setStrokeWidth(finishedWidth);
        canvas.drawArc(box, start(), sweep() * progress / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f + textSize / 3, paint);
    }
}
