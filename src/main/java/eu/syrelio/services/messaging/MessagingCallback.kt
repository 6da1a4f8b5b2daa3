package eu.syrelio.services.messaging

import android.content.Context
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.dialog.DialogData
import eu.syrelio.features.dialogs.ActionDialogActivity
import eu.syrelio.user.UserManager
import javax.inject.Provider

/**
 * What the app does with pushed messages and push tokens: a message carrying a dialog shows it
 * (once per order and dialog), and a new token is sent to the backend for the signed-in account.
 */
class MessagingCallback(
    private val context: Context,
    private val userManager: UserManager,
    private val api: Provider<TaxiBackendApi>
) {

    fun onMessageReceived(message: PushMessage) {
        val dialogData = DialogData(message.data)
        if (dialogData.id != null) {
            ActionDialogActivity.startIfNotShown(context, dialogData)
        }
    }

    fun onNewToken(token: String, provider: String) {
        if (userManager.isLoggedIn()) {
            api.get().registerPushToken(token, provider).onErrorComplete().subscribe()
        }
    }
}
