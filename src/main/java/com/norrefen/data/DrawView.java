/*
 * Custom view that paints every Line it holds as an 8-pixel, anti-aliased dark grey stroke;
 * callers hand it a list through setLines, which triggers the redraw.
 */
package com.norrefen.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the edges of a level's graph as straight lines. setLines redraws the view.
 */
public class DrawView extends View {
    private List<Line> lines = new ArrayList<>();
    private final Paint paint = new Paint();

    public DrawView(Context context) {
        super(context);
        initPaint();
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(8f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    public List<Line> getLines() {
        return lines;
    }

    /**
     * Keeps the caller's list, not a copy: later edits to it, or to the list from getLines, show
     * only after the next invalidate.
     */
    public void setLines(List<Line> lines) {
        this.lines = lines;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Line line : lines) {
            canvas.drawLine(line.getStartX(), line.getStartY(), line.getStopX(), line.getStopY(), paint);
        }
    }
}
