/*
 * Bookmark category with id, icon and name decoded by Moshi, plus one shared, lazily built "other"
 * category whose id is BOOKMARK_OTHER_ID.
 */
package eu.syrelio.api.model;

import android.content.Context;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.squareup.moshi.Json;

public class BookmarkCategory {

    public final static String BOOKMARK_OTHER_ID = "0";

    /**
     * Cache filled by getOther and null until its first call.
     */
    private static BookmarkCategory OTHER = null;

    @Json(name = "id")
    private String mID;

    @Json(name = "icon")
    private String mIcon;

    @Json(name = "name")
    private String mName;

    /**
     * Builds the shared category on the first call, taking the name from the given context's
     * string resource. Later calls return that same object, and its name stays the one resolved on
     * the first call.
     */
    public static BookmarkCategory getOther(Context context) {
        if (OTHER == null) {
            OTHER = new BookmarkCategory();
            OTHER.setId(BOOKMARK_OTHER_ID);
            OTHER.setName(context.getString(R.string.category_type_other));
            OTHER.setIcon("icon-other-category");
        }
        return OTHER;
    }

    public BookmarkCategory() {}

    public String getId() {
        return mID;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getName() {
        return mName;
    }

    public void setId(String id) {
        this.mID = id;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
