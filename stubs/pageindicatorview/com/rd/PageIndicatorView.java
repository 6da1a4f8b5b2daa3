/*
 * Replacement for PageIndicatorView (com.romandanylyk:pageindicatorview), which no registry serves:
 * one dot per page of a ViewPager, the current page's dot highlighted. Only the members the app
 * calls.
 */
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Draws one dot per adapter page, spaced four radii apart and centred, the selected page's dot
 * dark. Unlike the library, it ignores the layout's style attributes, using a fixed radius and
 * colours, and does not animate while pages scroll; the dot changes only when a page is selected.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private final Paint selected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private boolean dynamicCount;
    private int count;
    private int selection;

    private final DataSetObserver countObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
        selected.setColor(Color.rgb(0x21, 0x21, 0x21));
        unselected.setColor(Color.rgb(0xBD, 0xBD, 0xBD));
    }

    /**
     * Follows the pager's pages and current page; its adapter must be set before.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            selection = pager.getCurrentItem();
        }
        observeAdapter();
        updateCount();
    }

    /**
     * When true, the number of dots follows later changes of the adapter's count.
     */
    public void setDynamicCount(boolean dynamicCount) {
        this.dynamicCount = dynamicCount;
        observeAdapter();
    }

    private void observeAdapter() {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(countObserver);
            observedAdapter = null;
        }
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (dynamicCount && adapter != null) {
            adapter.registerDataSetObserver(countObserver);
            observedAdapter = adapter;
        }
    }

    private void updateCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        count = adapter == null ? 0 : adapter.getCount();
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selection = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(count * radius * 4);
        int height = Math.round(radius * 4);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = (getWidth() - count * radius * 4) / 2 + radius * 2;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * radius * 4, getHeight() / 2f, radius, i == selection ? selected : unselected);
        }
    }
}
