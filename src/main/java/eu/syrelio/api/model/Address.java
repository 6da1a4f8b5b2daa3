/*
 * Serializable address that Moshi fills from JSON: street, house number, postcode, locality,
 * country, station, POI, customer and phone fields, plus coordinates. Besides plain accessors it
 * builds two display strings. getStreetOrLabel gives one short line, and getFormattedAddress joins
 * street, postcode and locality while avoiding a repeat of the label. Both treat null and empty
 * strings alike through TextUtils.isEmpty.
 */
package eu.syrelio.api.model;

import android.text.TextUtils;

import com.squareup.moshi.Json;

import java.io.Serializable;

@Deprecated
public class Address implements Serializable {
    /**
     * Fixed serial version, so changing it makes objects serialized earlier unreadable.
     */
    private static final long serialVersionUID = 7289371646156958546L;

    @Json(name = "ort_staat")
    private String mCountry;

    @Json(name = "ort_staat_isoalpha2")
    private String mCountryShort;

    @Json(name = "hausnummer_ecke")
    private String mHouseNumber;

    @Json(name = "label")
    private String mLabel;

    /**
     * JSON key y maps to latitude and key x to longitude.
     */
    @Json(name = "y")
    private double mLatitude;

    @Json(name = "ort_ortname")
    private String mLocality;

    @Json(name = "x")
    private double mLongitude;

    @Json(name = "poi_name")
    private String mPoiName;

    @Json(name = "strasse_name")
    private String mStreetName;

    @Json(name = "haltestellen_id")
    private String mStationID;

    @Json(name = "haltestellen_name")
    private String mStationName;

    @Json(name = "ort_plz")
    private String mZip;

    @Json(name = "kunde_name")
    private String mCustomerName;

    @Json(name = "telefonnummer")
    private String mPhoneNumber;

    @Json(name = "text")
    private String mText;

    public Address() {}

    private boolean hasLabel() {
        return !TextUtils.isEmpty(mLabel);
    }

    public void setStationName(String stationName) {
        this.mStationName = stationName;
    }

    public void setStreetName(String streetName) {
        this.mStreetName = streetName;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setZip(String zip) {
        mZip = zip;
    }

    /**
     * Gives the street plus house number when a street is present, else the label, else an empty
     * string; a house number without a street is never shown. Example: street "Ring" and number
     * "3" give "Ring 3", while no street and label "Airport" give "Airport".
     */
    public String getStreetOrLabel() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(mStreetName)) {
            sb.append(mStreetName);

            if (!TextUtils.isEmpty(mHouseNumber)) {
                sb.append(' ');
                sb.append(mHouseNumber);
            }
        } else if (!TextUtils.isEmpty(mLabel)) {
            sb.append(mLabel);
        }
        return sb.toString();
    }

    /**
     * The street part is only considered when a label is set; without a label the result is just
     * postcode and locality. Example: label "Home", street "Main St", number "5", postcode "1010"
     * and locality "Wien" give "Main St 5, 1010 Wien".
     */
    public String getFormattedAddress() {
        StringBuilder sb = new StringBuilder();

        if (hasLabel()) {
            StringBuilder labelBuilder = new StringBuilder();
            // A street that begins with the label text is left out. For example, label "Main" and
            // street "Main St" leave only postcode and locality.
            if (!TextUtils.isEmpty(mStreetName) && !mStreetName.startsWith(mLabel)) {
                labelBuilder.append(mStreetName);

                if (!TextUtils.isEmpty(mHouseNumber)) {
                    labelBuilder.append(' ');
                    labelBuilder.append(mHouseNumber);
                }
            }

            String label = labelBuilder.toString();
            // The built part is skipped when it equals the label. An empty part appends nothing
            // and adds no comma, because sb is still empty.
            if (!label.equals(mLabel)) {
                sb.append(label);

                if (sb.length() > 0) {
                    sb.append(", ");
                }
            }
        }

        if (!TextUtils.isEmpty(mZip)) {
            sb.append(mZip);
        }

        if (!TextUtils.isEmpty(mLocality)) {
            // A space separates postcode and locality, as in "1010 Wien"; with nothing before it
            // the locality stands alone.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(mLocality);
        }

        return sb.toString();
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCountryShort() {
        return mCountryShort;
    }

    public String getHouseNumber() {
        return mHouseNumber;
    }

    public String getLabel() {
        return mLabel;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public String getLocality() {
        return mLocality;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getPoiName() {
        return mPoiName;
    }

    public String getStationId() {
        return mStationID;
    }

    public String getStationName() {
        return mStationName;
    }

    public String getStreetName() {
        return mStreetName;
    }

    public String getText() {
        return mText;
    }

    public String getZip() {
        return mZip;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    public void setCountryShort(String countryShort) {
        this.mCountryShort = countryShort;
    }

    public void setHouseNumber(String houseNumber) {
        this.mHouseNumber = houseNumber;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public void setLocality(String locality) {
        this.mLocality = locality;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public void setPoiName(String poiName) {
        this.mPoiName = poiName;
    }

    public void setStationId(String stationId) {
        this.mStationID = stationId;
    }
}
