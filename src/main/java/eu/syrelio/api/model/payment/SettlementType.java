/*
 * Moshi fills one settlement option with an ID and a display title; PaymentMethodsResult returns a
 * list of these for the user to pick from.
 */
package eu.syrelio.api.model.payment;

import com.squareup.moshi.Json;

import java.io.Serializable;

public class SettlementType implements Serializable {

    @Json(name = "id")
    private String mID;
    @Json(name = "titel")
    private String mTitle;


    public String getID() {
        return mID;
    }

    public String getTitle() {
        return mTitle;
    }
}
