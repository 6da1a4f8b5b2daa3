/*
 * Finds the permission button, the permission-denied view and the input container under the given
 * root once, so callers reach them as final fields.
 */
package eu.syrelio.features.payment.addpaymentmethod.coupon.input.viewholder;

import android.view.View;
import android.view.ViewGroup;

import eu.syrelio.R;

/**
 * The views of fragment_new_coupon.
 */
public class CouponViewHolder {

    public final View permissionButton;
    public final View permissionDeniedView;
    public final ViewGroup inputContainer;

    /**
     * Each field is null when the inflated layout has no view with that id.
     */
    public CouponViewHolder(View view) {
        permissionButton = view.findViewById(R.id.permissionButton);
        permissionDeniedView = view.findViewById(R.id.permissionDeniedView);
        inputContainer = view.findViewById(R.id.inputContainer);
    }
}
