/*
 * Draws a track with two round thumbs and lets a drag move one of them. Positions live as
 * fractions and are turned into screen x by normalizedToScreen and into values of T by
 * normalizedToValue. On a touch the view picks the nearer thumb on down, moves it on each move,
 * keeps the two from crossing and reports both values to the listener.
 */
package com.dralelin.fastslow.motion.speedvideo.widgets.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. Values are
 * of the type given to setRangeValues (Integer, Long, Float, Double, Short or Byte); the range is
 * 0..100 (Integer) until then. The thumbs are kept as fractions 0..1 of the bar.
 */
public class RangeSeekBar<T extends Number> extends ImageView {

    private enum Thumb { MIN, MAX }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The thumb radius, 10 dp, is also the inset at each end of the track, so a thumb at 0 or 1
     * stays inside the view.
     */
    private final float thumbRadius;
    private final float lineHeight;

    private T absoluteMinValue;
    private T absoluteMaxValue;
    /**
     * The setters and the drag clamp min to 0..max and max to min..1.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    /**
     * null while no thumb is being dragged; a drag moves only MIN or only MAX.
     */
    private Thumb pressedThumb = null;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        lineHeight = 4 * density;
        // Through these unchecked casts, the getters return Integer until setRangeValues, whatever
        // T is.
        absoluteMinValue = (T) Integer.valueOf(0);
        absoluteMaxValue = (T) Integer.valueOf(100);
    }

    /**
     * Keeps the fractions, so the selected values scale with the range: 25 in 0..100 becomes 50
     * after 0..200. Call it before setSelected* so that values map into the new range.
     */
    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        invalidate();
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public void setSelectedMinValue(T value) {
        // With the range 0..100 and max at 0.6, 25 gives 0.25, 80 is held at 0.6, and values below
        // the minimum give 0.
        normalizedMinValue = Math.max(0d, Math.min(valueToNormalized(value), normalizedMaxValue));
        invalidate();
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    public void setSelectedMaxValue(T value) {
        normalizedMaxValue = Math.min(1d, Math.max(valueToNormalized(value), normalizedMinValue));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only down chooses the thumb; a touch anywhere on the bar starts a drag of the
                // nearer one.
                pressedThumb = nearerThumb(event.getX());
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the gesture while a thumb is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouchEvent(event.getX());
                    // The listener hears every move and the final up, but not the down.
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != null) {
                    trackTouchEvent(event.getX());
                    pressedThumb = null;
                    setPressed(false);
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = null;
                setPressed(false);
                invalidate();
                return true;
        }
        // Also true for every other action, so the view keeps receiving the gesture.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        // The natural height is one thumb diameter plus padding, 40 px plus padding at density 2;
        // EXACTLY overrides it and AT_MOST can shrink it.
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float left = getPaddingLeft() + thumbRadius;
        // The track ends are the thumb centres at 0 and 1, so the track sits a thumb radius inside
        // the padding.
        float right = getWidth() - getPaddingRight() - thumbRadius;
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        int alpha = isEnabled() ? 255 : 110;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#BDBDBD"));
        paint.setAlpha(alpha);
        canvas.drawRect(left, centerY - lineHeight / 2, right, centerY + lineHeight / 2, paint);
        paint.setColor(Color.parseColor("#F57C00"));
        paint.setAlpha(alpha);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);
        drawThumb(canvas, minX, centerY, pressedThumb == Thumb.MIN, alpha);
        drawThumb(canvas, maxX, centerY, pressedThumb == Thumb.MAX, alpha);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed, int alpha) {
        paint.setColor(Color.parseColor(pressed ? "#E65100" : "#FFFFFF"));
        paint.setAlpha(alpha);
        // An outer circle of thumbRadius with a disc of half that radius on top; the outer fill
        // changes while pressed.
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setColor(Color.parseColor("#F57C00"));
        paint.setAlpha(alpha);
        canvas.drawCircle(x, y, thumbRadius / 2, paint);
    }

    private Thumb nearerThumb(float x) {
        float minDistance = Math.abs(x - normalizedToScreen(normalizedMinValue));
        float maxDistance = Math.abs(x - normalizedToScreen(normalizedMaxValue));
        // With both thumbs at 1, MIN is chosen, as only it can move; with both at 0 and a touch to
        // their right, MAX is chosen.
        if (minDistance == maxDistance) {
            // Thumbs on top of each other: take the one that can move towards the touch.
            return x < normalizedToScreen(normalizedMinValue) || normalizedMaxValue >= 1d ? Thumb.MIN : Thumb.MAX;
        }
        return minDistance < maxDistance ? Thumb.MIN : Thumb.MAX;
    }

    private void trackTouchEvent(float x) {
        double value = screenToNormalized(x);
        if (pressedThumb == Thumb.MIN) {
            // MIN stops at MAX and MAX at MIN, so dragging past the other thumb leaves the two
            // together.
            normalizedMinValue = Math.min(value, normalizedMaxValue);
        } else {
            normalizedMaxValue = Math.max(value, normalizedMinValue);
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private float normalizedToScreen(double normalized) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        // For width 220, no padding and radius 10: left is 10 and right 210, so 0.5 maps to x 110.
        return (float) (left + normalized * (right - left));
    }

    private double screenToNormalized(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        if (right <= left) {
            // A view too narrow for the two insets maps every touch to 0.
            return 0d;
        }
        // x 60 in the example above gives 0.25; touches beyond either end clamp to 0 or 1.
        return Math.max(0d, Math.min(1d, (x - left) / (right - left)));
    }

    private double valueToNormalized(T value) {
        double min = absoluteMinValue.doubleValue();
        double max = absoluteMaxValue.doubleValue();
        if (max == min) {
            return 0d;
        }
        return (value.doubleValue() - min) / (max - min);
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double min = absoluteMinValue.doubleValue();
        double value = min + normalized * (absoluteMaxValue.doubleValue() - min);
        // The result's type follows absoluteMinValue: integral types are rounded, so 24.6 gives
        // 25, while Float and Double keep the fraction.
        if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMinValue instanceof Double) {
            return (T) Double.valueOf(value);
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        } else if (absoluteMinValue instanceof Short) {
            return (T) Short.valueOf((short) Math.round(value));
        } else if (absoluteMinValue instanceof Byte) {
            return (T) Byte.valueOf((byte) Math.round(value));
        }
        return (T) Integer.valueOf((int) Math.round(value));
    }

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }
}
