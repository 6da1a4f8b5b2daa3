/*
 * Moshi-decoded wrapper holding the list of welcome items read from the pages key.
 */
package eu.syrelio.api.model;

import com.squareup.moshi.Json;

import java.util.List;

public class WelcomeData {

    @Json(name = "pages")
    private List<WelcomeItem> mWelcomeItemList;

    public WelcomeData() {}

    public List<WelcomeItem> getWelcomeItemList() {
        return mWelcomeItemList;
    }

}
