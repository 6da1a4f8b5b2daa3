/*
 * Shows a driver's licence plate, name and vehicle model and colour in a horizontal row, with
 * call, message and favourite controls. The constructor inflates the layout once and caches the
 * child views, and bindDriverInfo fills them from a DriverInfo. Each text view is hidden when its
 * text is empty, and the call and message actions are hidden when the driver info marks them
 * unavailable. Clicks on call and message go to the DriverInfoCallback if one is set.
 */
package eu.syrelio.customviews.order.driverinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.common.extensions.StringExtensions;

public class DriverInfoLayout extends LinearLayout {

    private TextView licensePlateView;
    private TextView nameView;
    private TextView infoView;
    private View messageAction;
    private View callAction;
    private View favoriteAction;

    /**
     * Stays null until setCallback is called, so clicks before then are dropped.
     */
    private DriverInfoCallback callback;

    public DriverInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        // The layout is inflated with this view as its parent, so the findViewById lookups below
        // search the inflated children.
        DriverInfoLayout.inflate(getContext(), R.layout.custom_driver_info_layout, this);
        licensePlateView = findViewById(R.id.license_plate);
        nameView = findViewById(R.id.name);
        infoView = findViewById(R.id.info);
        callAction = findViewById(R.id.action_call);
        messageAction = findViewById(R.id.action_message);
        favoriteAction = findViewById(R.id.action_favorite);

        // The listener reads callback when the click happens, so a callback set or replaced after
        // construction still receives clicks.
        callAction.setOnClickListener(view -> {
            if (callback != null) {
                callback.onCallClick();
            }
        });
        messageAction.setOnClickListener(view -> {
            if (callback != null) {
                callback.onMessageClick();
            }
        });
    }

    public void bindDriverInfo(DriverInfo driverInfo) {
        licensePlateView.setText(driverInfo.getLicensePlate());
        // An empty or missing plate collapses the view with GONE, so it takes no space in the row.
        licensePlateView.setVisibility(StringExtensions.isNotEmpty(driverInfo.getLicensePlate()) ? View.VISIBLE : View.GONE);

        String name = StringExtensions.join(driverInfo.getName());
        nameView.setText(name);
        nameView.setVisibility(StringExtensions.isNotEmpty(name) ? View.VISIBLE : View.GONE);

        CarDetails vehicleInfo = driverInfo.getVehicleInfo();
        String vehicleText = StringExtensions.join(vehicleInfo.getModel(), vehicleInfo.getColor());
        infoView.setText(vehicleText);
        infoView.setVisibility(StringExtensions.isNotEmpty(vehicleText) ? View.VISIBLE : View.GONE);

        // The favourite view only shows the selected state here; no click listener is attached to
        // it.
        favoriteAction.setSelected(driverInfo.isFavorite());

        callAction.setVisibility(driverInfo.isCallAvailable() ? View.VISIBLE : View.GONE);
        messageAction.setVisibility(driverInfo.isMessageAvailable() ? View.VISIBLE : View.GONE);
    }

    public DriverInfoCallback getCallback() {
        return callback;
    }

    public void setCallback(DriverInfoCallback callback) {
        this.callback = callback;
    }

    public interface DriverInfoCallback {
        void onMessageClick();

        void onCallClick();
    }
}
