/*
 * Shows an error text that the caller passes in the "text" extra, or a generic connection error
 * when none is given. The recheck button hands off to DebugSettingsActivity.restartApp.
 */
package eu.syrelio.features.login.serverblocked

import android.content.Context
import android.content.Intent
import android.os.Bundle
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.common.base.BaseActivity
import eu.syrelio.features.menu.debugsettings.DebugSettingsActivity
import kotlinx.android.synthetic.main.activity_blocked.*

class ServerBlockedActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked)
        showError(intent.getStringExtra("text"))

        btRecheck.setOnClickListener { openDebugSettings() }
    }

    private fun openDebugSettings() {
        DebugSettingsActivity.restartApp(this)
    }

    private fun showError(errorText: String?) {
        // A null extra, which createIntent passes along unchanged, falls back to the string
        // resource.
        tvError.text = errorText ?: getString(R.string.error_connection_description)
    }

    companion object {

        /**
         * The text may be null, and showError then uses the default message.
         */
        fun createIntent(context: Context, text: String?): Intent = Intent(context, ServerBlockedActivity::class.java).apply {
            putExtra("text", text)
        }

    }

}
