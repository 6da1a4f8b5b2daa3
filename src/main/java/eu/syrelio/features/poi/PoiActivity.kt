/*
 * Shows points of interest near an Address passed in the intent and returns the one the user
 * picks. onCreate reads the "position" extra, gets a PoiRepository from the app's component,
 * starts loading for that position and wires a PoiController whose row click finishes with the
 * address and whose retry calls the repository. Each value emitted by poiRepository.data is
 * assigned to controller.pois, and the subscription is added to compositeDisposable. Callers build
 * the intent with createIntent and read the "address" extra from a RESULT_OK result.
 */
package eu.syrelio.features.poi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.App
import eu.syrelio.api.model.order.Address
import eu.syrelio.common.base.BaseActivity
import eu.syrelio.features.analytics.Analytics
import eu.syrelio.forms.SpacingDecoration
import eu.syrelio.tracking.ScreenNamed
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_pois.*

class PoiActivity : BaseActivity(), ScreenNamed {
    // Both are set in onCreate: the repository from the app's component, the controller after it.
    lateinit var poiRepository: PoiRepository
    lateinit var controller: PoiController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pois)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The cast throws if the extra is missing or not an Address, so this activity must be
        // started with createIntent's intent.
        val position = intent.getSerializableExtra("position") as Address
        // The !! throws if the app's component has not been created.
        poiRepository = (application as App).component!!.poiRepository()
        poiRepository.load(position)

        // The controller must exist before the subscription below, because each emission writes
        // into it.
        controller = PoiController({ finishWithAddress(it) }, { poiRepository.retry() })
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = controller.adapter
        recycler_view.addItemDecoration(SpacingDecoration(this))
        compositeDisposable += poiRepository.data
            .subscribe { controller.pois = it }
    }

    private fun finishWithAddress(address: Address) {
        Analytics.trackEvent("ORDER", "POI_SELECTED")
        val data = Intent().putExtra("address", address)
        // Sets the result that the caller reads under the "address" key.
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up finishes without setting a result, so the caller gets RESULT_CANCELED and no
                // address.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        fun createIntent(context: Context, position: Address): Intent =
            Intent(context, PoiActivity::class.java)
                .putExtra("position", position)
    }
}
