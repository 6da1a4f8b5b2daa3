/*
 * Replacement for SimpleRatingBar (com.iarcuschin:simpleratingbar), which no registry serves:
 * a row of five stars showing a rating that the user can set by tapping a star. Only the members
 * the app calls.
 */
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Always five stars, tapped to a whole-star rating, with the layout's style attributes ignored and
 * colours fixed, unlike the library, which reads star count, step size and colours from them.
 * Drawing rounds the rating to whole stars, so 2.5 fills three, where the library fills part of a
 * star.
 */
public class SimpleRatingBar extends View {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private static final int NUMBER_OF_STARS = 5;

    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;
    private OnRatingBarChangeListener listener;

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        filled.setColor(Color.rgb(0xFF, 0xC4, 0x00));
        empty.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
    }

    /**
     * Clamped to 0..5; tells the listener with fromUser false.
     */
    public void setRating(float rating) {
        setRating(rating, false);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    private void setRating(float rating, boolean fromUser) {
        this.rating = Math.max(0, Math.min(NUMBER_OF_STARS, rating));
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, this.rating, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int starSize = Math.round(32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(starSize * NUMBER_OF_STARS, widthMeasureSpec), resolveSize(starSize, heightMeasureSpec));
    }

    /**
     * A tap on the n-th star sets the rating to n.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float starWidth = (float) getWidth() / NUMBER_OF_STARS;
            setRating((float) Math.ceil(event.getX() / starWidth), true);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min((float) getWidth() / NUMBER_OF_STARS, getHeight());
        for (int i = 0; i < NUMBER_OF_STARS; i++) {
            starPath(i * size + size / 2, getHeight() / 2f, size / 2);
            canvas.drawPath(star, i < Math.round(rating) ? filled : empty);
        }
    }

    private void starPath(float cx, float cy, float radius) {
        star.reset();
        for (int point = 0; point < 10; point++) {
            double angle = Math.PI / 5 * point - Math.PI / 2;
            float r = point % 2 == 0 ? radius : radius * 0.4f;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (point == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
