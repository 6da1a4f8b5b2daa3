/*
 * Resolves a start and destination address for an order opened from a deep link, shows both on the
 * map and lets the user edit them before continuing. Two BehaviorRelays hold the start and
 * destination as Resource values. They are filled from saved state, from an address-selection
 * result, from the current-location resolver, or by reverse geocoding the deep-link target, and
 * every view, camera and marker subscription reads from them. onViewCreated assigns
 * orderViewModel, which onStart's subscriptions and the continue button depend on. Continuing
 * writes both addresses into the view model as the "A-ADR" and "Z-ADR" options and then calls
 * proceed.
 */
package eu.syrelio.features.maps.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.Relay
import eu.syrelio.api.model.VehicleData
import eu.syrelio.api.model.VehiclesResult
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.common.extensions.disposableDelegate
import eu.syrelio.common.extensions.geo
import eu.syrelio.common.network.InternetConnection
import eu.syrelio.features.map.GeoUtils
import eu.syrelio.features.map.MapElement
import eu.syrelio.features.map.MapMarker
import eu.syrelio.features.map.MarkerIcon
import eu.syrelio.features.map.geo.MapBounds
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.map.geo.MapZoomLevel
import eu.syrelio.features.maps.AddressIcons
import eu.syrelio.features.maps.MapsActivity
import eu.syrelio.features.maps.VehicleIcons
import eu.syrelio.features.maps.address.AddressSelectionActivity
import eu.syrelio.features.maps.camera.CameraTarget
import eu.syrelio.features.maps.insets.parentInset
import eu.syrelio.features.maps.location.LocationUpdate
import eu.syrelio.geocoding.GeoCodingService
import eu.syrelio.resource.Resource
import eu.syrelio.resource.toResource
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.map_fragment_deep_link_resolution.*

class DeepLinkResolutionFragment : OrderPartFragment(), MarkerProvider {

  // Used both to reverse-geocode every camera position in onStart and to resolve the deep-link
  // destination in handleLocationUpdate.
  lateinit var geoCodingService: GeoCodingService

  // Gates retrying the vehicle stream and re-running the destination geocode when connectivity
  // changes.
  lateinit var internetConnection: InternetConnection

  // Supplies the start address only when neither a retained value nor saved state provided one.
  lateinit var currentLocationResolver: CurrentLocationResolver

  // Disposed in onDestroyView so an in-flight destination lookup stops writing into the relay once
  // the view is gone.
  private var destinationResolution: Disposable by disposableDelegate()

  private var startResolution: Disposable by disposableDelegate()

  private lateinit var orderViewModel: OrderViewModel

  // Because a BehaviorRelay keeps its latest value, addresses survive view recreation on the same
  // fragment instance, and the hasValue checks in onViewCreated rely on this.
  private val startAddress: BehaviorRelay<Resource<Address>> = BehaviorRelay.create()
  private val destinationAddress: BehaviorRelay<Resource<Address>> = BehaviorRelay.create()
  // Holds the merged vehicle and address markers, so a new subscriber to getVehicleMarkers
  // immediately receives the last list.
  private val vehicleMarkers: Relay<List<MapElement>> = BehaviorRelay.create()

  override fun getLayoutResId(): Int = R.layout.map_fragment_deep_link_resolution

  override fun getVehicleMarkers(): Observable<List<MapElement>> = vehicleMarkers

  private fun putAddressOptions(
    startAddress: Address?,
    destinationAddress: Address?
  ) {
    // A null address is still stored as an option, which only happens for the destination because
    // continue needs a start.
    orderViewModel.putOption("A-ADR", OptionValueAddress("A-ADR", startAddress))
    orderViewModel.putOption("Z-ADR", OptionValueAddress("Z-ADR", destinationAddress))
    proceedWithOrder()
  }

  private fun proceedWithOrder() {
    orderViewModel.proceed()
  }

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)
    // Both edit click listeners use 3145, so a result from either the start or the destination
    // editor arrives here and replaces both addresses.
    if (requestCode == 3145 && resultCode == Activity.RESULT_OK && data != null) {
      restoreAddresses(data)
    }
  }

  private fun restoreAddresses(data: Intent) {
    // A missing extra, or missing extras, yields Resource.Empty, which clears that address.
    val startAddress = data.extras.addressFromBundle("start")
    val destinationAddress = data.extras.addressFromBundle("destination")
    this.startAddress.accept(startAddress)
    this.destinationAddress.accept(destinationAddress)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    destinationResolution.dispose()
    startResolution.dispose()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Only the data is saved, so a Loading or Empty resource is saved as null and read back as
    // Empty.
    outState.putSerializable("start", startAddress.value?.data)
    outState.putSerializable("destination", destinationAddress.value?.data)
  }

  override fun onStart() {
    super.onStart()

    // Each camera move is reverse-geocoded and failed lookups are dropped. Consecutive addresses
    // whose GeoUtils.distance is under 0.1 count as the same, so the product reloads only after a
    // real move.
    stopDisposables += map.flatMapObservable { it.cameraPositions() }
        .flatMapMaybe { pos -> geoCodingService.reverseGeocode(pos.target).onErrorComplete() }
        .distinctUntilChanged { a: Address, b: Address -> GeoUtils.distance(a.geo(), b.geo()) < 0.1 }
        .subscribe { orderViewModel.loadProduct(it) }

    // Entries with null data are skipped. On error, the stream waits for the first connection
    // emission: true re-subscribes, false rethrows the original error. startWith emits an empty
    // list, so address markers appear before any vehicles arrive.
    val vehicleMarkers = orderViewModel.vehicles()
        .filter { it.data != null }
        .map(this::mapToMarkers)
        .retryWhen { errors ->
          errors.flatMap { error ->
            internetConnection.awaitConnection()
                .firstElement()
                .flatMap { connected -> if (connected) Maybe.just(Unit) else Maybe.error<Unit>(error) }
                .toObservable()
          }
        }
        .startWith(emptyList<MapMarker>())

    // combineLatest emits only once both relays hold a value, which onViewCreated ensures.
    val addressMarkers = Observables.combineLatest(startAddress, destinationAddress) { start, destination ->
      listOfNotNull(
          start.data?.let { startMarkerStyle.copy(position = it.geo()) },
          destination.data?.let { destinationMarkerStyle.copy(position = it.geo()) }
      )
    }

    stopDisposables += Observables.combineLatest(vehicleMarkers, addressMarkers) { vehicles, addresses ->
      vehicles + addresses
    }.subscribe { this.vehicleMarkers.accept(it) }
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    // A null bundle or a missing key gives Empty, so both relays always hold a value after these
    // two lines. A value retained from an earlier view takes precedence over the bundle.
    if (!startAddress.hasValue()) startAddress.accept(savedInstanceState.addressFromBundle("start"))
    if (!destinationAddress.hasValue()) destinationAddress.accept(savedInstanceState.addressFromBundle("destination"))

    orderViewModel = ViewModelProviders.of(orderFragment(), viewModelFactory)[OrderViewModel::class.java]
    // With no destination, a missing deep-link target becomes a null update (Empty); otherwise its
    // first element is geocoded.
    if (destinationAddress.value?.data == null) {
      handleLocationUpdate(Pair(null, orderViewModel.deepLinkTarget?.let { LocationUpdate.LocationUpdateResolved(it.first) }))
    }

    if (startAddress.value?.data == null) {
      startResolution = currentLocationResolver.resolve()
          .subscribe { startAddress.accept(it) }
    }

    disposeOnDestroyView += destinationAddress.observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          destination_lines.address = it
        }

    disposeOnDestroyView += startAddress.observeOn(AndroidSchedulers.mainThread())
        .subscribe { start ->
          start_lines.address = start
          // Continue stays disabled until a start address exists.
          action_continue.isEnabled = start.data != null
        }

    disposeOnDestroyView += Observables.combineLatest(startAddress, destinationAddress)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { (startAddress, destinationAddress) ->
          val startData = startAddress.data
          val destinationData = destinationAddress.data

          val targets = listOfNotNull(startData, destinationData)
          // For example, both addresses known gives bounds around the two points with small
          // padding, one known gives zoom 14 on that point, and none gives the last camera
          // position.
          val cameraTarget = when (targets.size) {
              0 -> CameraTarget.Last.create()
              1 -> CameraTarget.Position(targets.first().geo(), MapZoomLevel.ZoomWithBearing(14.0f))
              else -> CameraTarget.Bounds(
                  MapBounds.fromPoints(targets.map { it.geo() }),
                  resources.getDimensionPixelSize(R.dimen.paddingSmall)
              )
          }

          (requireActivity() as MapsActivity).moveCamera(cameraTarget)

          // Intents are rebuilt and listeners replaced on every emission, so a click always opens
          // the editor with the latest pair. The start intent passes true and the destination
          // intent passes false.
          val startIntent = AddressSelectionActivity.newEditIntentWithDefaults(
              requireContext(), OrderLocation.Editable(startData), OrderLocation.Editable(destinationData), true
          )
          start_address.setOnClickListener {
            startActivityForResult(startIntent, 3145)
          }

          val destinationIntent = AddressSelectionActivity.newEditIntentWithDefaults(
              requireContext(), OrderLocation.Editable(startData), OrderLocation.Editable(destinationData), false
          )
          destination_address.setOnClickListener {
            startActivityForResult(destinationIntent, 3145)
          }

          // The start address is required to proceed, but the destination may still be null.
          if (startData != null) {
            action_continue.setOnClickListener {
              putAddressOptions(startData, destinationData)
            }
          } else {
            action_continue.setOnClickListener(null)
          }
        }

    // 4 selects the bottom edge
    disposeOnDestroyView += parentInset(4, card)
        .subscribe { insetRelay.accept(it) }
  }

  private fun handleLocationUpdate(locations: Pair<LocationUpdate?, LocationUpdate?>) {
    when (val destination = locations.second) {
      is LocationUpdate.LocationUpdateResolved -> {
        // The lookup is wrapped into Resource emissions and re-subscribed whenever
        // connectionChanges emits. It ends after the first Success or Empty, so failures are
        // retried on connectivity changes.
        destinationResolution = geoCodingService.reverseGeocode(destination.position)
            .toObservable()
            .toResource()
            .repeatWhen {
              internetConnection.connectionChanges()
                  .filter { true }
                  .toObservable()
            }
            .takeUntil(Predicate { it is Resource.Success || it is Resource.Empty })
            .subscribe { destinationAddress.accept(it) }
      }
      is LocationUpdate.LocationUpdateAddress -> destinationAddress.accept(Resource.Success(destination.address))
      null -> destinationAddress.accept(Resource.Empty())
    }
  }

  // Requires non-null data, which the filter in onStart guarantees. One icon is shared by all
  // markers, and ids are "car" plus the vehicle id, for example id 7 gives "car7".
  private fun mapToMarkers(vehicles: Resource<VehiclesResult>): List<MapMarker> {
    val (label, vehicleList) = vehicles.data!!
    val icon: MarkerIcon = if (label != null) {
      // With a label, the default vehicle icon is wrapped with the label text.
      MarkerIcon.Labeled("$label", VehicleIcons.defaultIcon())
    } else {
      VehicleIcons.defaultIcon()
    }
    return vehicleList.map { MapMarker("car${it.id}", GeoPoint(it.latitude, it.longitude), icon) }
  }

  // A null receiver or an absent key both map to Resource.Empty.
  private fun Bundle?.addressFromBundle(key: String): Resource<Address> {
    val address = this?.getSerializable(key) as Address?
    return if (address != null) Resource.Success(address) else Resource.Empty()
  }

  private companion object {
    /**
     * Base style with an empty point. The start and destination copies change only the icon, and
     * onStart fills in each position from the address.
     */
    val pickupMarkerStyle = MapMarker(
        "pickup",
        GeoPoint.empty(),
        MarkerIcon.Default
    )

    val startMarkerStyle = pickupMarkerStyle.copy(
        icon = AddressIcons.start()
    )

    val destinationMarkerStyle = pickupMarkerStyle.copy(
        icon = AddressIcons.destination()
    )
  }
}
