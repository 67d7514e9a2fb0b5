// Stand-in for the RecordButton library, which no registry serves: a round press-and-hold
// record button usable in XML layouts. Pressing calls onRecord; holding for the record time
// (a postDelayed on this view) calls onRecordFinish; releasing earlier calls onRecordCancel
// and drops the pending finish.
package com.emrekose.recordbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Holding the button always ends the recording after a fixed 3000 ms, with fixed colours, and
 * draws no progress ring or icon, because the AttributeSet is passed only to View. The library
 * instead reads its record time, size, colours and icon from layout attributes.
 */
public class RecordButton extends View {
    private static final long RECORD_TIME_MS = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRecordListener recordListener;
    private boolean recording;

    private final Runnable finishRecording = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            recording = false;
            setPressed(false);
            invalidate();
            if (recordListener != null) {
                recordListener.onRecordFinish();
            }
        }
    };

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setRecordListener(OnRecordListener listener) {
        recordListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!recording) {
                    recording = true;
                    setPressed(true);
                    invalidate();
                    if (recordListener != null) {
                        recordListener.onRecord();
                    }
                    postDelayed(finishRecording, RECORD_TIME_MS);
                }
                return true;
            case MotionEvent.ACTION_UP:
                stopEarly();
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopEarly();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(finishRecording);
        recording = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(recording ? Color.rgb(183, 28, 28) : Color.rgb(229, 57, 53));
        canvas.drawCircle(cx, cy, recording ? radius : radius * 0.85f, paint);
    }

    private void stopEarly() {
        if (!recording) {
            return;
        }
        recording = false;
        removeCallbacks(finishRecording);
        setPressed(false);
        invalidate();
        if (recordListener != null) {
            recordListener.onRecordCancel();
        }
    }
}
