/*
 * A text view that shows the app's version as versionName followed by the version code in
 * parentheses. It appends " - DEBUG" for debuggable builds and falls back to "???" if reading
 * package info throws.
 */
package eu.syrelio.common

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import android.util.AttributeSet
import androidx.annotation.Keep
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.google.android.gms.common.annotation.KeepName

@Keep
@KeepName
class VersionNumberView @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null)
    : androidx.appcompat.widget.AppCompatTextView(context, attributes, R.attr.version_number_style) {

    init {
        readDisplayVersion()
        text = readDisplayVersion()
    }

    private fun readDisplayVersion(): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val version = readVersion(packageInfo)
            // Example: versionName 2.1 with code 45 in a debuggable build shows "2.1 (45) -
            // DEBUG".
            if (packageInfo.applicationInfo.flags.contains(ApplicationInfo.FLAG_DEBUGGABLE)) "$version - DEBUG" else version
        }
        catch(e: Exception) {
            "???"
        }
    }

    private fun readVersion(packageInfo: PackageInfo): String {
        val version = readVersionCode(packageInfo)
        return "${packageInfo.versionName} ($version)"
    }

    private fun readVersionCode(packageInfo: PackageInfo): Long {
        // longVersionCode exists from API 28; older releases only have the int versionCode.
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        }
    }

    /**
     * Bit test that is true only when every bit of value is set in this flag word.
     */
    private fun Int.contains(value: Int): Boolean = this and value == value
}
