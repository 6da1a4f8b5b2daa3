/*
 * Shows one past order as a detail fragment above a map with the order's route. The order comes
 * whole from the intent or later from the fragment through onOrderLoaded, and both paths push it
 * into orderSubject. Its subscriber sets the formatted appointment date as title and hands start
 * and destination to RouteAdapter. The map view supplies a Single of the map, used by onMapReady
 * and RouteAdapter, plus a lifecycle listener that the activity callbacks forward to.
 */
package eu.syrelio.features.menu.history.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.App;
import eu.syrelio.api.model.Address;
import eu.syrelio.api.model.Order;
import eu.syrelio.common.DateFormatter;
import eu.syrelio.common.base.BaseActivity2;
import eu.syrelio.features.map.DisplayMap;
import eu.syrelio.features.map.DisplayMapView;
import eu.syrelio.features.map.MapLifecycle;
import eu.syrelio.features.map.geo.GeoPoint;
import eu.syrelio.features.map.geo.MapInsets;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.BehaviorSubject;

public class HistoryDetailActivity extends BaseActivity2 implements HistoryDetailFragment.OrderListener {

    private RouteAdapter presenter;
    /**
     * Holds the latest order. Each order pushed, from the intent or through onOrderLoaded,
     * refreshes the title and the route.
     */
    private BehaviorSubject<Order> orderSubject = BehaviorSubject.create();

    private Disposable destroyDisposable = Disposables.empty();

    public static Intent newIntentForOrderId(Context context, String orderId) {
        Intent intent = new Intent(context, HistoryDetailActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        return intent;
    }

    private static final String EXTRA_ORDER_ID = "EXTRA_ORDER_ID";
    private static final String EXTRA_ORDER = "EXTRA_ORDER";

    private int bottomPaddingPx;
    private int sidePaddingPx;

    private MapLifecycle mapLifecycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_detail);

        // Either extra may be missing; newIntentForOrderId sets only the id, so on that path the
        // order extra is null.
        Order order = (Order) getIntent().getSerializableExtra(EXTRA_ORDER);

        String orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);

        // calculate map padding
        bottomPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49f, getResources().getDisplayMetrics());
        // With a display density of 2.0 these come to 98 px at the bottom and 16 px on the sides;
        // the cast drops any fraction.
        sidePaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());

        // and then wait for data and show them on screen.
        Disposable disposable = orderSubject.subscribe(currentOrder -> {
            // show date as title
            setTitle(DateFormatter.formatDate(currentOrder.getAppointment()));

            // and then add route to the map.
            showRoute(currentOrder);
        });
        getDisposables().add(disposable);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            HistoryDetailFragment fragment = null;
            // A whole order is passed straight to the fragment; an id alone makes the fragment
            // load it. With neither, no fragment is added and no order ever reaches orderSubject.
            if (order != null) {
                fragment = HistoryDetailFragment.newInstanceForOrder(order);
            } else if (!TextUtils.isEmpty(orderId)) {
                fragment = HistoryDetailFragment.newInstanceForOrderId(orderId);
            }

            if (fragment != null) {
                FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
                fragmentManager.add(R.id.vwContainer, fragment);
                fragmentManager.commit();
            }
        }

        DisplayMapView displayMapView = findViewById(R.id.map_view);
        mapLifecycle = displayMapView.getLifecycleListener();

        Single<DisplayMap> displayMap = displayMapView.getDisplayMap();

        Disposable mapDisposable = displayMap.subscribe(this::onMapReady);
        getDisposables().add(mapDisposable);

        App app = App.getInstance();
        presenter = new RouteAdapter(this, app.component.getRouteService());
        // bind takes the same map Single, and its Disposable joins the activity's other
        // subscriptions.
        Disposable adapterDisposable = presenter.bind(displayMap);
        getDisposables().add(adapterDisposable);

        if (order != null) {
            // This push comes only after presenter is created, because the subscriber calls
            // showRoute, which uses presenter; pushing it before would hit a null presenter.
            orderSubject.onNext(order);
        }

        mapLifecycle.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyDisposable.dispose();

        mapLifecycle.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mapLifecycle.onSaveInstanceState(outState);
    }

    /**
     * onStart, onStop, onSaveInstanceState and onDestroy each forward to mapLifecycle after
     * calling super, keeping the map view in step with the activity.
     */
    @Override
    protected void onStart() {
        super.onStart();

        mapLifecycle.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mapLifecycle.onStop();
    }

    public void onMapReady(DisplayMap map) {
        // The first three arguments get the 8 dp side padding and the fourth the 49 dp bottom
        // padding.
        MapInsets insets = new MapInsets(sidePaddingPx, sidePaddingPx, sidePaddingPx, bottomPaddingPx);
        map.setInsets(insets);

        // disable compass and rotation.
        map.getSettings().setCompassEnabled(false);
        map.getSettings().setRotateGesturesEnabled(false);

        // register map interactions.
        Disposable mapInteraction = map.getInteractions().subscribe();
        // The stream is subscribed without a handler, and the subscription is kept with the
        // others.
        getDisposables().add(mapInteraction);
    }

    private void showRoute(Order order) {
        // Either point stays null when the order lacks that address, and the null is passed on to
        // setRoute with the order's show-route flag.
        GeoPoint start = null;

        Address startAddress = order.getStartAddress();
        if (startAddress != null) {
            start = new GeoPoint(startAddress.getLatitude(), order.getStartAddress().getLongitude());
        }

        GeoPoint destination = null;
        Address destinationAddress = order.getDestinationAddress();
        if (destinationAddress != null) {
            destination = new GeoPoint(destinationAddress.getLatitude(), destinationAddress.getLongitude());
        }

        presenter.setRoute(start, destination, order.isShowRoute());
    }

    @Override
    public void onOrderLoaded(Order order) {
        // Called by the fragment once it has the order; each push redraws the title and route, and
        // a later push replaces both.
        orderSubject.onNext(order);
    }
}
