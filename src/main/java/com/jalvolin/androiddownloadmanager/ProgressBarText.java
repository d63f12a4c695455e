/*
 * Draws a white, centred label over a horizontal bar that runs from 0 to 100. setText stores the
 * label and calls postInvalidate, so any thread may change it. The synchronized methods share the
 * view's lock, so onDraw always reads a label that has been fully set.
 */
package com.jalvolin.androiddownloadmanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar from 0 to 100 that draws a text over its progress.
 */
public class ProgressBarText extends ProgressBar {

    private String text = "";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressBarText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size scales with screen density: 14 at density 2.0 gives 28 pixels.
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public synchronized void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    public synchronized String getText() {
        return text;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ascent is negative, so this puts the text's visual middle at the bar's middle: with
        // height 40, ascent -20 and descent 5, the baseline is (40 + 20 - 5) / 2 = 27.5.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
