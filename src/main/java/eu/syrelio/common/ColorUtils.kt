package eu.syrelio.common

import android.graphics.Color
import androidx.core.graphics.ColorUtils as AndroidColorUtils

object ColorUtils {

    /** Black or white, whichever reads better on [background]. */
    @JvmStatic
    fun toTextColor(background: Int): Int =
            if (AndroidColorUtils.calculateLuminance(background) > 0.5) Color.BLACK else Color.WHITE
}
