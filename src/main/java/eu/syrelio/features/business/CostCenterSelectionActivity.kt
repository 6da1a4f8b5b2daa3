// Context.getUserId() (hidden in the SDK, visible in the android-all jar this build compiles against) clashes with the userId field's getter
@file:Suppress("MANY_IMPL_MEMBER_NOT_IMPLEMENTED", "RETURN_TYPE_MISMATCH_ON_INHERITANCE")

package eu.syrelio.features.business

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxrelay2.PublishRelay
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.business.CostCenter
import eu.syrelio.common.base.BaseActivity2
import eu.syrelio.features.maps.MapOverlays
import eu.syrelio.resource.Resource
import eu.syrelio.resource.asResource
import eu.syrelio.resource.flattenResource
import eu.syrelio.resource.mapResource
import eu.syrelio.tracking.ScreenNamed
import eu.syrelio.storage.dao.CostCenterDao
import eu.syrelio.storage.entity.CostCenterEntity
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_cost_center.*
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Lets the user pick a cost center and hands it back to the caller as a SelectedCostCenter in the
 * "cost_center" extra with RESULT_OK, either by tapping a listed center or through the creation
 * screen.
 */
class CostCenterSelectionActivity : BaseActivity2(), ScreenNamed {

    companion object {
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, CostCenterSelectionActivity::class.java)
    }

    /**
     * Exposed to the JVM as costCenterUserId; this value tags every saved entity and filters every
     * DAO query here.
     */
    @get:JvmName("costCenterUserId") @set:JvmName("costCenterUserId")
    lateinit var userId: String
    /**
     * These lateinit fields are never assigned in this class, so reading one before it is set
     * throws UninitializedPropertyAccessException.
     */
    lateinit var costCenterDao: CostCenterDao
    lateinit var apiService: TaxiBackendApi

    private lateinit var controller: CostCenterController
    /**
     * Never terminates; each triggerRetry emission reruns the current non-blank search.
     */
    private val retryRelay = PublishRelay.create<Unit>()

    /**
     * Holds only the subscriptions made in onStart, whereas the fetch started in onCreate goes
     * into createdDisposables.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cost_center)
        setupToolbar()
        initializeApplicationSubcomponent()

        controller = CostCenterController(
                ::openCreation,
                ::selectCenter,
                ::triggerRetry
        )

        recycler_view.adapter = controller.adapter
        recycler_view.addItemDecoration(CostCenterItemDecoration(this))
        recycler_view.layoutManager = LinearLayoutManager(this)

        vgResetSearch.setOnClickListener { etSearch.setText("") }

        // Fetches all centers once per creation and caches them locally; after one retry, any
        // error is swallowed, so nothing is saved and subscribe never sees the failure.
        apiService.getCostCenters()
                .subscribeOn(Schedulers.io())
                .retry(1)
                .onErrorResumeNext(Observable.empty())
                .subscribe(::saveCenters)
                .addTo(createdDisposables)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 33 must match the request code in openCreation; any other result is passed only to
        // super.
        if (requestCode == 33 && resultCode == Activity.RESULT_OK && data != null) {
            val costCenter: SelectedCostCenter = data.getParcelableExtra("cost_center")
            finishWithCenter(costCenter)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()

        // Initialize controller with default centers
        costCenterDao.queryLastUsed(userId)
                .subscribeOn(Schedulers.io())
                .map(::entitiesToModels)
                .toObservable()
                .asResource()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { controller.defaultCostCenters = it }
                .addTo(disposables)

        // switchMap drops the previous term's stream, so typing "ab" then "abc" disposes the "ab"
        // search before its delayed remote call returns.
        etSearch
                .let(RxTextView::textChanges)
                .map { it.toString() }
                .subscribeOn(AndroidSchedulers.mainThread())
                .switchMap { searchTerm ->
                    MapOverlays.setVisible(vgResetSearch, searchTerm.isNotEmpty())
                    // A whitespace-only term such as " " still shows the reset button (isNotEmpty)
                    // but loads the unused list, because it is blank.
                    if (searchTerm.isBlank())
                        loadUnusedCostCenters()
                    else
                        retryRelay
                                .startWith(Unit)
                                .flatMap { searchRemote(searchTerm) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { controller.costCenters = it }
                .addTo(disposables)

    }

    override fun onStop() {
        super.onStop()

        // clear rather than dispose keeps the container usable when onStart subscribes again.
        disposables.clear()
    }

    /**
     * The remote branch emits no items, so every result downstream comes from the local query; the
     * remote call contributes only by writing into the DAO through saveCenters.
     */
    private fun searchRemote(searchTerm: String): Observable<Resource<CostCenterSearchResult>> {
        val localResult = queryCostCenters(searchTerm)
                .asResource()

        // The remote result is only stored locally; failures are ignored
        val remoteResult = apiService.searchCostCenters(searchTerm, 0, 50)
                .delay(1, TimeUnit.SECONDS)
                .doOnSuccess { centers -> saveCenters(centers) }
                .ignoreElement()
                .onErrorComplete()
                .toObservable<Resource<List<CostCenter>>>()

        // subscribeOn moves the whole merged query to the io scheduler, and each result is tagged
        // with the term that produced it.
        return Observable.merge(localResult, remoteResult)
                .flattenResource()
                .subscribeOn(Schedulers.io())
                .mapResource { centers -> CostCenterSearchResult(searchTerm, centers) }

    }

    /**
     * The blank-search result carries an empty term.
     */
    private fun loadUnusedCostCenters() =
            costCenterDao.queryUnused(userId)
                    .map { CostCenterSearchResult("", entitiesToModels(it)) }
                    .asResource()

    private fun queryCostCenters(searchTerm: String): Observable<List<CostCenter>> {
        // The term is wrapped in asterisks, for example "ab" becomes "*ab*".
        return costCenterDao.queryCostCenters(userId, "*$searchTerm*")
                .map(::entitiesToModels)
    }

    /**
     * Shared exit path for both a tapped center and a center returned by the creation screen.
     */
    private fun finishWithCenter(center: SelectedCostCenter) {
        val data = Intent()
                .putExtra("cost_center", center)

        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun saveCenters(list: List<CostCenter>) {
        // The first and sixth constructor arguments are null, and every row is tagged with the
        // current userId.
        costCenterDao.insertAll(list.map {
            CostCenterEntity(
                    null,
                    it.id,
                    it.costCenter,
                    it.description,
                    userId,
                    null,
                    it.active
            )
        })
    }

    private fun entitiesToModels(entities: List<CostCenterEntity>): List<CostCenter> =
            entities.map { e -> CostCenter(e.id, e.costCenter, e.description, e.active) }

    private fun openCreation(initialName: String) {
        startActivityForResult(
                CostCenterCreationActivity.createIntent(this, initialName),
                33
        )
    }

    private fun selectCenter(center: CostCenter) {
        // Fire-and-forget: the update is not added to disposables, so it keeps running after
        // finish, and its outcome is ignored.
        Completable.fromCallable { costCenterDao.updateLastUsed(center.id, Date()) }
                .subscribeOn(Schedulers.io())
                .subscribe()

        finishWithCenter(SelectedCostCenter(center))
    }

    private fun triggerRetry() {
        retryRelay.accept(Unit)
    }
}
