package util.display.screen;

import android.content.Context;

/**
 * Sizes of the device's screen.
 */
public final class ScreenMetrics {

    private ScreenMetrics() {
    }

    /**
     * The screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
