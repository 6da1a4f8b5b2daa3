/*
 * Serializable help entry decoded by Moshi as a tree, where each node has a title, a URL and a
 * list of child entries of the same type. The child list is null when its key is absent.
 */
package eu.syrelio.api.model;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.List;

public class Help implements Serializable {

    @Json(name = "titel")
    private String mTitle;

    @Json(name = "unter_punkte")
    private List<Help> mSubItems;

    @Json(name = "url")
    private String mUrl;

    public Help() {}

    public List<Help> getSubItems() {
        return mSubItems;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }
}
