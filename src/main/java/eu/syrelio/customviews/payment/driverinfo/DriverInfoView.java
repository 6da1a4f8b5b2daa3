/*
 * Shows a driver's name and profile image through a holder bound to the inflated layout, and makes
 * itself visible once driver data is set.
 */
package eu.syrelio.customviews.payment.driverinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.customviews.payment.driverinfo.holder.DriverInfoHolder;

public class DriverInfoView extends LinearLayout
{

    private DriverInfoHolder holder;

    public DriverInfoView( final Context context,
                           final AttributeSet attrs )
    {
        super( context, attrs );

        initViews();
    }

    private void initViews()
    {
        inflate( getContext(), R.layout.custom_driver_info_view, this );
        // The holder is built after inflation so that it can find the inflated child views.
        holder = new DriverInfoHolder( this );
    }

    public void setDriverInfo( final String name, final String imageURL )
    {
        holder.nameView.setText( name );
        setVisibility( VISIBLE );
        // The image is loaded after the view is made visible, and a profile icon drawable is
        // passed along with the URL.
        holder.imageView.loadImage( imageURL, R.drawable.icon_profile );
    }
}
