/*
 * Saved address that adds an id, category id, city and icon to the Address fields, all decoded by
 * Moshi. It is created empty or copied from an existing Address. Display text is derived from the
 * inherited POI name, street, house number, postcode and locality, and getDisplayName builds on
 * getStreetWithNumber.
 */
package eu.syrelio.api.model;

import android.text.TextUtils;

import com.squareup.moshi.Json;

import java.io.Serializable;

public class Bookmark extends Address implements Serializable {

    public final static String HOME = "1";
    public final static String WORK = "2";
    public final static String OTHER = "3";

    @Json(name = "id")
    private String mID;

    @Json(name = "kategorie_id")
    private String mCategoryID;

    @Json(name = "ort_name")
    private String mCity;

    @Json(name = "icon")
    private String mIcon;

    public Bookmark() {
        super();
    }

    /**
     * Copies ten address fields from a non-null address. Label, station id and name, customer name
     * and phone are not copied and stay null, as do id, category, city and icon.
     */
    public Bookmark(Address address) {
        super();
        setCountry(address.getCountry());
        setCountryShort(address.getCountryShort());
        setHouseNumber(address.getHouseNumber());
        setLatitude(address.getLatitude());
        setLongitude(address.getLongitude());
        setLocality(address.getLocality());
        setStreetName(address.getStreetName());
        setText(address.getText());
        setZip(address.getZip());
        setPoiName(address.getPoiName());
    }

    /**
     * Street, then a space and the house number when both exist. A house number without a street
     * yields an empty string, for example street null and number "3" give "".
     */
    public String getStreetWithNumber() {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(getStreetName())) {
            sb.append(getStreetName());

            if (!TextUtils.isEmpty(getHouseNumber())) {
                sb.append(' ');
                sb.append(getHouseNumber());
            }
        }

        return sb.toString();
    }

    /**
     * Returns the POI name when it is non-empty. Otherwise it builds the street with its number,
     * then ", zip", then a space and the locality. Example: street "Main St", number "5", zip
     * "1010" and no locality gives "Main St 5, 1010".
     */
    public String getDisplayName() {
        // Null and empty POI names both fall through to the built address text.
        if (getPoiName() != null && !getPoiName().isEmpty()) {
            return getPoiName();
        } else {
            StringBuilder sb = new StringBuilder(getStreetWithNumber());

            if (!TextUtils.isEmpty(getZip())) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(getZip());
            }

            // The locality is always preceded by a space. With no street and no postcode the text
            // therefore starts with one, for example " Wien".
            if (!TextUtils.isEmpty(getLocality())) {
                sb.append(' ');
                sb.append(getLocality());
            }

            return sb.toString();
        }
    }

    public String getCategoryId() {
        return mCategoryID;
    }

    public String getCity() {
        return mCity;
    }

    public String getId() {
        return mID;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setCategoryId(String categoryId) {
        this.mCategoryID = categoryId;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public void setId(String id) {
        this.mID = id;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }
}
