/*
 * Draws a one-pixel divider under each list row except the row at the adapter's last position.
 * getItemOffsets reserves a pixel below each such row, and onDraw paints into that pixel at the
 * row's bottom edge. Insets are converted from dp in setInsets using the density read in the
 * constructor; until setInsets is called, both insets are zero.
 */
package lib.ui.list.decoration;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a one-pixel line of the given colour below every row of a vertical list but the last,
 * inset from the left and right by the given dp.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final float density;
    private int insetLeft;
    private int insetRight;

    public ListDividerDecoration(Resources resources, @ColorInt int color) {
        paint.setColor(color);
        density = resources.getDisplayMetrics().density;
    }

    /**
     * Insets of the line in dp.
     */
    public void setInsets(int left, int right) {
        // Rounds to the nearest pixel: 16 dp at density 2.75 gives 44 px.
        insetLeft = Math.round(left * density);
        insetRight = Math.round(right * density);
    }

    public void setMargins(int left, int right) {
        setInsets(left, right);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!isLast(view, parent, state)) {
            outRect.bottom = 1;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            // Adding translationY keeps the line under a row while the row moves in an animation.
            float y = child.getBottom() + child.getTranslationY();
            canvas.drawRect(parent.getPaddingLeft() + insetLeft, y,
                    parent.getWidth() - parent.getPaddingRight() - insetRight, y + 1, paint);
        }
    }

    private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // Compares the adapter position with the item count, so only the last data item goes
        // without a line, whichever rows are on screen; a row being removed reports -1, which
        // matches only when the count is 0.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }
}
