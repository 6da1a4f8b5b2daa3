/*
 * Shows a support ID and a button that places a support call. createIntent packs the ID and phone
 * number into the extras "id" and "phone", onCreate reads them back, and each click hands both to
 * SupportCallHelper.
 */
package eu.syrelio.features.support

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.common.base.BaseActivity2

class SupportCallActivity : BaseActivity2() {

    companion object {

        fun createIntent(context: Context, supportID: String, supportPhoneNumber: String) : Intent {
            // Throws IllegalArgumentException if either value is empty, so launching through here
            // keeps onCreate's non-null reads of the same keys from failing.
            require(supportID.isNotEmpty() && supportPhoneNumber.isNotEmpty()) { "support id AND phone number required" }

            return Intent(context, SupportCallActivity::class.java)
                    .putExtra("id", supportID)
                    .putExtra("phone", supportPhoneNumber)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_support_call)
        setupToolbar()
        setTitle(R.string.support_id_title)

        val supportID = intent.getStringExtra("id")!!
        val supportPhoneNumber = intent.getStringExtra("phone")!!

        val tv = findViewById<TextView>(R.id.tvSupportID)
        tv.text = supportID

        val bt = findViewById<Button>(R.id.btCallSupport)
        bt.setOnClickListener {
            SupportCallHelper(this).callSupport(supportID, supportPhoneNumber)
        }
    }
}
