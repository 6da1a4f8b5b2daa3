/*
 * Lets the user rate a finished order per criterion, attach a reason to low scores, send the
 * ratings and add the driver as a favorite. RateOrderViewModel supplies two streams: order feeds
 * DriverInfoBinder, which fills the driver views, and ratingModel is reduced to the criteria list
 * plus current ratings for the RateOrderController adapter. Controller callbacks write ratings
 * back to the view model; a score of 3 or less also opens SelectMessageActivity, whose result
 * onActivityResult merges into selectedRating. The send button posts every rating, then fires a
 * MapEvent.Refresh on HomeViewModel, going through the review runner first when all scores are 5
 * or more.
 */
package eu.syrelio.features.maps.rating

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.bumptech.glide.Glide
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.order.CriteriaRating
import eu.syrelio.api.model.order.FavoriteDriverData
import eu.syrelio.api.model.order.OptionFavoriteDriver
import eu.syrelio.api.model.order.Order
import eu.syrelio.api.model.order.OrderUpdate
import eu.syrelio.api.model.order.RatingCriteria
import eu.syrelio.api.model.order.Value
import eu.syrelio.common.extensions.disposable
import eu.syrelio.common.extensions.isNotNullOrEmpty
import eu.syrelio.resource.Resource
import eu.syrelio.data.mapNotNull
import eu.syrelio.features.dialogs.DialogHelper
import eu.syrelio.features.maps.HomeViewModel
import eu.syrelio.features.maps.MapBaseFragment
import eu.syrelio.features.maps.MapCallbacks
import eu.syrelio.features.maps.MapEvent
import eu.syrelio.features.maps.active.OrderMessageActivity
import eu.syrelio.features.maps.rating.PromptStorage
import eu.syrelio.features.maps.rating.RateOrderViewModel
import eu.syrelio.features.maps.rating.SelectMessageActivity
import eu.syrelio.features.review.CallbackRunner
import eu.syrelio.text.Text.LocalizedString
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.fragment_rate_order.*
import timber.log.Timber

class RateOrderFragment : MapBaseFragment(), MapCallbacks {

    private lateinit var controller: RateOrderController

    companion object {

        /**
         * Puts the id into the fragment's arguments bundle under "orderId", the key onViewCreated
         * reads back.
         */
        fun newInstance(orderId: String): Fragment {
            val fragment: Fragment = RateOrderFragment()
            val arguments = fragment.arguments
                    ?: Bundle().also { fragment.arguments = it }
            arguments.putString("orderId", orderId)
            return fragment
        }
    }

    /**
     * These three are not private and are never assigned here, so they must be set before use, or
     * the calls that read them throw UninitializedPropertyAccessException.
     */
    lateinit var apiService: TaxiBackendApi

    lateinit var settings: PromptStorage

    lateinit var review: CallbackRunner

    private lateinit var homeViewModel: HomeViewModel
    private lateinit var viewModel: RateOrderViewModel

    private lateinit var orderId: String

    /**
     * The rating whose reason picker is open; onActivityResult copies the chosen reason into it.
     * It is set even when openReasonSelection returns early.
     */
    private var selectedRating: CriteriaRating? = null

    override fun getLayoutResId() = R.layout.fragment_rate_order

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The home view model lives on the outermost parent fragment
        val rootFragment = generateSequence(parentFragment) { it.parentFragment }.last()
        homeViewModel = ViewModelProviders.of(rootFragment, viewModelFactory)
                .get(HomeViewModel::class.java)

        viewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(RateOrderViewModel::class.java)
        // A missing "orderId" argument yields an empty string rather than null.
        orderId = arguments!!.getString("orderId", "")

        controller = RateOrderController(
                { id, rating ->
                    val criteria = CriteriaRating(id, rating.toInt())
                    viewModel.updateRating(criteria)
                    if (rating <= 3) openReasonSelection(criteria)
                },
                { viewModel.refresh() }
        )

        with(recycler_view) {
            adapter = controller.adapter
        }

        with(recycler_view) {
            layoutManager = LinearLayoutManager(requireContext())
        }

        viewModel.order
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DriverInfoBinder())
                .also { disposeOnDestroyView += it }

        // A model without data passes through with null data so loading and failure still reach
        // the controller; a model whose options have no ratingCriteriaList emits nothing.
        viewModel.ratingModel
                .mapNotNull { model ->
                    // Loading and failure without data are shown as such.
                    val (options, ratings) = model.data ?: return@mapNotNull model.withData<Pair<List<RatingCriteria>, Map<String, CriteriaRating>>>(null)
                    val criteria = options?.ratingCriteriaList ?: return@mapNotNull null

                    model.withData(Pair(criteria, ratings))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { controller.criteria = it }
                .also { disposeOnDestroyView += it }

        action_send.setOnClickListener {
            sendRatings()
        }
    }

    override fun observeCloseBlocked(): Observable<Boolean> {
        return Observable.just(false)
    }

    private fun openReasonSelection(criteria: CriteriaRating) {
        selectedRating = criteria

        // Needs loaded options and a criterion with the same id; otherwise no picker opens.
        val options = viewModel.options.value?.data ?: return
        val ratingCriteria = options.ratingCriteriaList ?: return
        val currentCriteria = ratingCriteria.firstOrNull { it.id == criteria.id } ?: return

        val title = LocalizedString(R.string.rate_order_reason_title_why)
        // Fixed reasons become the selectable list, while the first reason that allows custom text
        // becomes the free-text entry.
        val messages = currentCriteria.criteriaReasons.filter { !it.supportsCustomMessage }.map {
            OrderMessageActivity.Message(it.id, it.title)
        }
        val currentMessage = currentCriteria.criteriaReasons.find { it.supportsCustomMessage }?.let {
            OrderMessageActivity.Message(it.id, it.title)
        }
        startActivityForResult(
                SelectMessageActivity.newIntent(requireContext(), title, messages, currentMessage),
                451
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 451 is the request code used in openReasonSelection; every other code is passed to
        // super.
        if (requestCode == 451) {
            if (resultCode == RESULT_OK) {
                val criteria = selectedRating ?: return
                // A cancelled picker leaves the stored rating without a reason; missing extras
                // give null fields.
                val popUp = criteria.copy(
                        reasonId = data?.getStringExtra("id"),
                        reasonDescription = data?.getStringExtra("message")
                )
                viewModel.updateRating(popUp)
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private var sendRatingDisposable by disposable()

    /**
     * Reads the current value only once; nothing is sent while ratings or options are not loaded
     * yet.
     */
    private fun sendRatings() {
        val ratingModel = viewModel.ratingModel.value
        val options = ratingModel?.data?.first ?: return
        val ratings = ratingModel?.data?.second ?: return

        // Each rating becomes one Value keyed by the options object's id.
        val values = ratings.values.map { rating ->
            Value(options.id, rating, null)
        }

        val updates = OrderUpdate(values, CriteriaRating::class.java)
        sendRatingDisposable = apiService.sendRating(orderId, updates)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Scores of 5 and 5 give true and go through review.run; 5 and 4 give false.
                    // An empty map also gives true.
                    showReviewInfo(ratings.values.all { it.rating >= 5 })
                }, ErrorLogger)
    }

    private fun showReviewInfo(ratingIsGood: Boolean) {
        if (ratingIsGood) {
            // The map refresh is handed to review.run as its block instead of being fired
            // directly.
            review.run {
                homeViewModel.events().accept(MapEvent.Refresh())
            }
        } else {
            Timber.d("Skipping review info, bad rating")
            homeViewModel.events().accept(MapEvent.Refresh())
        }
    }

    /**
     * The label entered in the dialog is sent as FavoriteDriverData; on success refresh reloads
     * the order, so DriverInfoBinder binds the result again.
     */
    private fun showAddFavoriteDialog(optionId: String, driverName: String) {
        DialogHelper.showInputDialog(requireContext(), driverName, object : DialogHelper.InputListener {
            override fun onInput(label: String) {
                val favoriteDriver = FavoriteDriverData(label)

                apiService.updateOrder(orderId, OrderUpdate(listOf(Value(
                        optionId, favoriteDriver, null)), FavoriteDriverData::class.java)
                ).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    viewModel.refresh()
                }, ErrorLogger)
            }
        })
    }

    /**
     * Shared error handler for both backend calls: it only logs, and the user sees no message.
     */
    private object ErrorLogger: Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            Timber.e(throwable)
        }
    }

    /**
     * Inner so it can reach the fragment's synthetic view properties and showAddFavoriteDialog. It
     * runs on every order emission, including ones without data, when the views are bound with
     * nulls.
     */
    private inner class DriverInfoBinder: Consumer<Resource<Order>> {

        override fun accept(orderResource: Resource<Order>) {
            val order = orderResource.data
            val driverImage = driver_image
            Glide.with(driverImage)
                    .load(order?.driverImage)
                    .placeholder(R.drawable.icon_profile)
                    .circleCrop()
                    .into(driverImage)

            val driverName = order?.driverName
            val hqLabel = hq_info
            hqLabel.text = order?.opCenterName

            val driverLabel = driver_info
            driverLabel.visibility = if (driverName.isNotNullOrEmpty()) View.VISIBLE else View.GONE

            val favoriteDriver = order?.options?.firstOrNull { it is OptionFavoriteDriver? } as OptionFavoriteDriver?
            val favoriteButton = action_add_favorite
            // Shown only when the name is non-empty, a favorite-driver option exists and its
            // favoriteDriver has isActive false; a null favoriteDriver hides the button.
            favoriteButton.visibility = if (driverName.isNotNullOrEmpty()
                    && favoriteDriver != null
                    && favoriteDriver.favoriteDriver?.isActive == false) {
                View.VISIBLE
            } else {
                View.GONE
            }

            with(favoriteButton) {
                driverLabel.text = driverName
                favoriteDriver?.let {
                    // The click listener is set only when the option exists and passes an empty
                    // name when driverName is null.
                    setOnClickListener {
                        showAddFavoriteDialog(favoriteDriver.id, driverName ?: "")
                    }
                }
            }
        }
    }
}
