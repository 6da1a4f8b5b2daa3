package eu.syrelio.features.stationselection

import android.content.Context

/** What the station screen remembers: whether it showed the list rather than the map. */
class Preferences(context: Context) {

    private val prefs = context.getSharedPreferences("station_selection", Context.MODE_PRIVATE)

    var showList: Boolean
        get() = prefs.getBoolean("show_list", false)
        set(value) = prefs.edit().putBoolean("show_list", value).apply()
}
