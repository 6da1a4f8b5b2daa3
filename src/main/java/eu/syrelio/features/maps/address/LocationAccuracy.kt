package eu.syrelio.features.maps.address

import android.location.Location
import eu.syrelio.api.model.order.Address
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.geocoding.GeoCodingService
import io.reactivex.Observable

/** Each fix's address, with the fix's accuracy; a fix without an address is skipped. */
fun Observable<Location>.toAddressWithAccuracy(geoCodingService: GeoCodingService): Observable<Pair<Address, Float>> =
    concatMapMaybe { location -> geoCodingService.reverseGeocode(location.toGeoPoint()).map { it to location.accuracy } }
