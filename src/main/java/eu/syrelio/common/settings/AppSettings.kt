package eu.syrelio.common.settings

import android.content.Context
import android.content.SharedPreferences

/**
 * The user's local choices in the payment screens, which their presenters keep here.
 */
class AppSettings(context: Context) {

    val preferences: SharedPreferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
}
