package eu.syrelio.features.maps

import android.content.Context
import android.content.Intent
import eu.syrelio.api.model.dialog.DialogData
import eu.syrelio.features.dialogs.ActionDialogActivity

/**
 * Shows the server dialog an intent carries (a tapped push message's extras, or the query of a
 * link), once per order and dialog.
 */
class CheckDialogDataUseCase(private val context: Context) {

    /** True when [intent] carries a dialog, which then is shown unless it was shown before. */
    fun check(intent: Intent): Boolean {
        val dialogData = listOfNotNull(intent.extras?.let { DialogData(it) }, intent.data?.takeIf { it.isHierarchical }?.let { DialogData(it) })
            .firstOrNull { it.id != null } ?: return false
        ActionDialogActivity.startIfNotShown(context, dialogData)
        return true
    }
}
