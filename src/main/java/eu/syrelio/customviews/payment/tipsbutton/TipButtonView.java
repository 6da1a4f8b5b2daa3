/*
 * Builds one centred, clickable text view in code for a tip choice, styled by a background
 * drawable and a text colour resource, and labels it with a percentage through a format string.
 */
package eu.syrelio.customviews.payment.tipsbutton;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import eu.syrelio.R;

/**
 * One tip button of TipsButtonView, showing its percentage; its look follows the selected state.
 */
class TipButtonView extends AppCompatTextView {

    TipButtonView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.tip_button_background);
        setTextColor(ContextCompat.getColor(context, R.color.tip_button_text));
        // Converts 12 dp to pixels: at density 2.0 the padding is 24 px, and at 1.5 it is 18 px.
        // Only top and bottom are padded, so the width is left to the parent.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setClickable(true);
    }

    void setTipValue(int tipValue) {
        setText(getContext().getString(R.string.tip_value, tipValue));
    }
}
