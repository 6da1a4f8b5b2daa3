/*
 * Shows and hides a loading overlay. show makes both the overlay and its text visible.
 */
package eu.syrelio.features.payment.paying;

import android.view.View;
import android.widget.TextView;

/**
 * The loading overlay of the paying screen with its text.
 */
public class LoadingIndicator {

    private final View view;
    private final TextView text;

    public LoadingIndicator(View view, TextView text) {
        this.view = view;
        this.text = text;
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Only the overlay is set GONE. The text keeps its VISIBLE state, so the next show does
        // not depend on it.
        view.setVisibility(View.GONE);
    }
}
