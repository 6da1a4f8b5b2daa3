/*
 * Builds a vertical notice in code from two TextViews, title above message, without a layout file.
 * setWarning fills both.
 */
package eu.syrelio.features.payment.paying;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A notice above the payment: a title and its message.
 */
public class PaymentWarningView extends LinearLayout {

    private final TextView titleView;
    private final TextView messageView;

    /**
     * The two-argument constructor is the one layout inflation calls, so the view can be declared
     * in XML.
     */
    public PaymentWarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        messageView = new TextView(context);
        addView(titleView);
        addView(messageView);
    }

    public void setWarning(String title, String message) {
        titleView.setText(title);
        messageView.setText(message);
    }
}
