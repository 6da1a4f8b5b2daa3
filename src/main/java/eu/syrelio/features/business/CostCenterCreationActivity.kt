// Context.getUserId() (hidden in the SDK, visible in the android-all jar this build compiles against) clashes with the userId field's getter
@file:Suppress("MANY_IMPL_MEMBER_NOT_IMPLEMENTED", "RETURN_TYPE_MISMATCH_ON_INHERITANCE")

package eu.syrelio.features.business

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.google.android.material.textfield.TextInputEditText
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import eu.syrelio.tracking.ScreenNamed
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.business.CostCenter
import eu.syrelio.api.model.business.CreateCostCenter
import eu.syrelio.common.base.BaseActivity2
import eu.syrelio.resource.Resource
import eu.syrelio.resource.toResource
import eu.syrelio.storage.dao.CostCenterDao
import eu.syrelio.storage.entity.CostCenterEntity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.Date

class CostCenterCreationActivity : BaseActivity2(), ScreenNamed {

    /**
     * Builds the launch intent; ARG_NAME is also the saved-state key for the name field, and
     * ARG_DESCRIPTION is used only as a saved-state key.
     */
    companion object IntentFactory {

        private const val ARG_NAME = "name"
        private const val ARG_DESCRIPTION = "description"

        /**
         * Only the name is pre-filled from the caller, so on a fresh start the description field
         * begins empty.
         */
        fun createIntent(context: Context, costCenterName: String) =
                Intent(context, CostCenterCreationActivity::class.java)
                        .putExtra(ARG_NAME, costCenterName)
    }

    /**
     * Kotlin code still uses userId, while the JVM accessors are named costCenterUserId.
     */
    @get:JvmName("costCenterUserId") @set:JvmName("costCenterUserId")
    lateinit var userId: String
    /**
     * These lateinit fields must be assigned before a save completes; reading one unassigned
     * throws UninitializedPropertyAccessException.
     */
    lateinit var service: TaxiBackendApi
    lateinit var costCenterDao: CostCenterDao

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cost_center_creation)
        initializeApplicationSubcomponent()

        // On a fresh start the name comes from the intent extra; after recreation both fields come
        // from the bundle under the same keys.
        if (savedInstanceState == null) {
            findViewById<TextInputEditText>(R.id.name).setText(intent.getStringExtra(ARG_NAME))
        } else {
            findViewById<TextInputEditText>(R.id.name).setText(savedInstanceState.getString(ARG_NAME))
            findViewById<TextInputEditText>(R.id.description).setText(savedInstanceState.getString(ARG_DESCRIPTION))
        }

        // Emits a CreateCostCenter whenever either field changes, and once at subscription because
        // textChanges starts with the current text; a blank description such as "  " becomes null.
        // replay(1).refCount() shares one text subscription between the save clicks and
        // formValidity, and replays the newest value to the later subscriber.
        val form = Observables.combineLatest(
                findViewById<TextInputEditText>(R.id.name).textChanges()
                        .map { it.toString() },
                findViewById<TextInputEditText>(R.id.description).textChanges()
                        .map { it.toString() },
                { costCenterName, description ->
                    CreateCostCenter(costCenterName, description.takeUnless(String::isBlank))
                })
                .replay(1)
                .refCount()

        // Each click takes the newest form value and starts its own request.
        // startWith(Resource.Empty()) lets the combineLatest below emit before any click, so the
        // button state is set on first display.
        val progress = findViewById<Button>(R.id.action_save)
                .clicks()
                .withLatestFrom(form, { _, value -> value })
                .flatMap { _createCostCenter ->
                    // Store the created cost center locally before handing it back
                    service.createCostCenter(_createCostCenter)
                            .doOnNext { costCenterDao.insert(listOf(it.toStorageEntity(Date()))) }
                            .subscribeOn(Schedulers.io())
                            .toResource()
                }
                .startWith(Resource.Empty())

        // Only the name must be non-blank; the description is optional.
        val formValidity = form.map { !it.costCenter.isBlank() }

        // UI updates are moved to the main thread. For example, a valid form with Empty progress
        // enables the button, while a valid form with Loading progress disables it and shows the
        // spinner.
        Observable.combineLatest(
                formValidity,
                progress,
                { a, b -> Pair(a, b) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (isValid, progress) ->

                    findViewById<Button>(R.id.action_save)
                            .isEnabled = isValid && progress !is Resource.Success && progress !is Resource.Loading
                    findViewById<ProgressBar>(R.id.progress)
                            .visibility = if (progress is Resource.Loading) View.VISIBLE else View.INVISIBLE

                    if (progress is Resource.Success) {
                        // A Success result ends the activity, and !! assumes the success value is
                        // non-null.
                        finishWithCostCenter(progress.value!!)
                    }
                }
                .addTo(createdDisposables)

    }

    private fun finishWithCostCenter(costCenter: CostCenter) {
        // The caller reads the result under the "cost_center" key.
        setResult(RESULT_OK, Intent().putExtra("cost_center", SelectedCostCenter(costCenter)))
        finish()
    }

    /**
     * Converts a server cost center into the local entity, with lastModified stored as lastUsage.
     */
    private fun CostCenter.toStorageEntity(lastModified: Date): CostCenterEntity = CostCenterEntity(
            null,
            id = id,
            costCenter = costCenter,
            description = description,
            userId = userId,
            lastUsage = lastModified,
            active = active
    )

    override fun getScreenName(): String? {
        // Explicitly picks the ScreenNamed implementation of getScreenName.
        return super<ScreenNamed>.getScreenName()
    }
}
