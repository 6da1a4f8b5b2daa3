/*
 * Base for the steps that ask the user for one mandatory product option while ordering. onCreate
 * reads the option id from the arguments, and onCreateView wraps the subclass layout in a shared
 * template with a title and a continue button. onViewCreated gets the OrderViewModel from the
 * enclosing order fragment and wires up the continue button, the insets and the product colors,
 * and onStart then subscribes to the order draft. Each draft emission is reduced to the option and
 * its stored value, which set the title and the continue button's enabled state and are passed to
 * the subclass through bindOption; load failures abort the order. viewModel is lateinit and
 * assigned only in onViewCreated, so it must not be used before the view exists.
 */
package eu.syrelio.features.maps.order.mandatory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import at.austrosoft.t4me.MB_TCA_Amsterdam.R

import com.google.firebase.crashlytics.FirebaseCrashlytics

import eu.syrelio.api.model.order.OptionValue
import eu.syrelio.api.model.order.OptionValueEmpty
import eu.syrelio.api.model.order.ProductOption
import eu.syrelio.features.analytics.Analytics
import eu.syrelio.features.maps.BackListener
import eu.syrelio.features.maps.LoadingViewModel
import eu.syrelio.features.maps.VisibilityMode
import eu.syrelio.features.maps.insets.parentInset
import eu.syrelio.features.maps.order.OrderPartFragment
import eu.syrelio.features.maps.order.OrderViewModel
import eu.syrelio.resource.Resource
import eu.syrelio.resource.mapData
import eu.syrelio.theme.ColorApplier
import eu.syrelio.theme.ProductColors

import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

@Suppress("UNCHECKED_CAST")
abstract class MandatoryOptionFragment : OrderPartFragment(), BackListener {

    protected lateinit var viewModel: OrderViewModel

    protected lateinit var optionId: String

    override fun getBottomSheetState(): VisibilityMode
        = VisibilityMode.VISIBLE_BLOCKING

    protected abstract fun bindOption(option: Pair<ProductOption<*>, OptionValue?>)

    protected open fun onColorsChanged(colors: ProductColors) {
        // can be overwritten
    }

    /**
     * Options that are not mandatory are always valid; a mandatory one needs a stored value that
     * is not OptionValueEmpty. For example, mandatory with null gives false, and mandatory with an
     * OptionValueString gives true.
     */
    protected open fun isOptionValid(data: Pair<ProductOption<*>, OptionValue?>): Boolean {
        val (option, value) = data
        return !option.isMandatory || (value != null && value !is OptionValueEmpty)
    }

    private fun reportLoadError(t: Throwable) {
        val exception = IllegalStateException("Option for id $optionId could not be loaded", t)
        Timber.e(exception)
        FirebaseCrashlytics.getInstance().recordException(exception)

        // The stream's error path may report from any thread, so the abort is posted to the UI
        // thread.
        requireActivity().runOnUiThread {
            viewModel.abort()
        }
    }

    /**
     * Starts with the default colors and is replaced whenever productColor emits; subclasses read
     * it when they build their views.
     */
    protected var colors: ProductColors = ProductColors.defaultColors()

    protected open fun onContinueClicked() {
        viewModel.proceed()
    }

    override fun onBackPressed(): Boolean {
        Analytics.track("MANDATORY_OPTION", "BACK_PRESSED", optionId) { }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing id argument fails at once; the subclass newInstance stores the id under this
        // same key.
        optionId = arguments?.getString("id") ?: throw IllegalStateException()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.map_item_mandatory_option_template, container, false)

        val optionLayout: FrameLayout = contentView.findViewById(R.id.option_layout)
        // A layout id of 0 means the subclass adds no content, so nothing is inflated into
        // option_layout.
        getLayoutResId().takeIf { it != 0 }
                ?.let { inflater.inflate(it, optionLayout, true) }

        return contentView
    }

    override fun onStart() {
        super.onStart()

        val loadingViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(LoadingViewModel::class.java)
        loadingViewModel.setLoading(true)

        stopDisposables += viewModel.draft
                .mapData { draft ->
                    val newOffers = draft.products.data

                    // With no products the value maps to null; otherwise the selected product is
                    // used, and the first product offered is the fallback.
                    if (newOffers.isNullOrEmpty().not()) {
                        val orderProduct = draft.selectedProduct
                                ?: draft.products.data!!.first()

                        // first throws NoSuchElementException if the product has no option whose
                        // id is optionId.
                        val option = orderProduct.allOptions.first { it.id == optionId }
                        option to draft.optionValues[option.id]
                    } else {
                        null
                    }
                }
                .doOnNext { optionResource ->
                    optionResource.data?.let { (option, _) ->
                        requireView().findViewById<TextView>(R.id.title).text = option.title
                    }

                }
                .subscribe(
                        { optionResource ->
                            when(optionResource) {
                                is Resource.Success -> {
                                    requireView().findViewById<Button>(R.id.action_continue).isEnabled = isOptionValid(optionResource.data)
                                    bindOption(optionResource.data)
                                }
                                is Resource.Failure -> {
                                    reportLoadError(optionResource.error)
                                }
                                else -> {
                                    // Any other state disables continue but still binds data that
                                    // is already present, so the previous choices stay visible.
                                    requireView().findViewById<Button>(R.id.action_continue).isEnabled = false
                                    optionResource.data?.let { bindOption(it) }
                                }
                            }
                        },
                        { reportLoadError(it) }
                )

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(findOrderFragment(), viewModelFactory)[OrderViewModel::class.java]

        requireView().findViewById<Button>(R.id.action_continue).setOnClickListener { onContinueClicked() }

        destroyViewDisposables += requireView().findViewById<LinearLayout>(R.id.card)
                // 4 is the bottom edge
                .let { contentView -> parentInset(4, contentView).distinctUntilChanged() }
                .subscribe { insetRelay.accept(it) }

        destroyViewDisposables += viewModel.productColor().subscribe {
            // The field is updated before onColorsChanged runs, so a subclass reading colors
            // inside the hook sees the new value.
            colors = it
            ColorApplier.styleButton(requireView().findViewById<Button>(R.id.action_continue), it)
            onColorsChanged(it)
        }
    }

}
