/*
 * Finds the name text and the picture of an inflated driver info view once, by id, so later code
 * can set them directly; a field is null if its id is absent.
 */
package eu.syrelio.customviews.payment.driverinfo.holder;

import android.view.View;
import android.widget.TextView;

import eu.syrelio.R;
import eu.syrelio.customviews.imageview.TaxiImageView;

/**
 * The views of custom_driver_info_view.
 */
public class DriverInfoHolder {

    public final TextView nameView;
    public final TaxiImageView imageView;

    public DriverInfoHolder(View view) {
        nameView = view.findViewById(R.id.name);
        imageView = view.findViewById(R.id.image);
    }
}
