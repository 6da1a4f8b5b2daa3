package eu.syrelio.customviews.maxheightlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import util.display.screen.ScreenMetrics;

public class MaxHeightLinearLayout extends LinearLayout {

    private int maxHeight;

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateMaxHeight();
    }

    // Limits the layout to 65 percent of the screen height
    private void updateMaxHeight() {
        // Integer division drops the remainder first: a screen height of 1999 gives 19 * 65 = 1235.
        maxHeight = ScreenMetrics.getScreenHeight(getContext()) / 100 * 65;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced, so only maxHeight limits the height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }

}
