/*
 * Immutable pair of device identifiers that login and sign-up bodies embed under "deviceinfo".
 */
package eu.syrelio.api.model.signup;

import com.squareup.moshi.Json;

public class DeviceInfo {

    /**
     * Both fields are final, so this one shared instance with null identifiers cannot be altered
     * by any holder.
     */
    public static final DeviceInfo DEFAULT = new DeviceInfo(null, null);

    @Json(name = "imei") private final String deviceID;
    @Json(name = "installation_id") private final String installationID;

    public DeviceInfo(String deviceID, String installationID) {
        this.deviceID = deviceID;
        this.installationID = installationID;
    }
}
