package eu.syrelio.features.maps.order

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.jakewharton.rxrelay2.BehaviorRelay
import eu.syrelio.R
import eu.syrelio.api.model.order.OptionAddress
import eu.syrelio.api.model.order.OptionCheckbox
import eu.syrelio.api.model.order.OptionCostCenter
import eu.syrelio.api.model.order.OptionDate
import eu.syrelio.api.model.order.OptionList
import eu.syrelio.api.model.order.OptionStationSchedule
import eu.syrelio.api.model.order.OptionTextField
import eu.syrelio.api.model.order.OptionPayment
import eu.syrelio.api.model.order.OptionValueEmpty
import eu.syrelio.api.model.order.Product
import eu.syrelio.api.model.order.ProductOption
import eu.syrelio.features.maps.order.OrderStep.FinalStep
import eu.syrelio.features.maps.order.OrderStep.OptionStep
import eu.syrelio.features.maps.order.OrderStep.Popped
import eu.syrelio.features.maps.order.OrderStep.ProductStep
import eu.syrelio.features.maps.order.OrderStep.StartStep
import eu.syrelio.features.maps.order.mandatory.MandatoryCheckboxOptionFragment
import eu.syrelio.features.maps.order.mandatory.MandatoryCostCenterOptionFragment
import eu.syrelio.features.maps.order.mandatory.MandatoryDateOptionFragment
import eu.syrelio.features.maps.order.mandatory.MandatoryListOptionFragment
import eu.syrelio.features.maps.order.mandatory.MandatoryScheduleOptionFragment
import eu.syrelio.features.maps.order.mandatory.MandatoryTextInputOptionFragment
import eu.syrelio.features.maps.order.product.ProductPickerFragment
import eu.syrelio.features.maps.order.target.DestinationSelectionFragment
import io.reactivex.Observable

/**
 * The steps of an order, shown one at a time in [fragmentManager]'s step container: the start
 * (pick-up and destination), the product, each mandatory option of the product that has no value
 * yet, then sending ([send]; with quick-order branding, or a pick-up time, [showFinal] confirms).
 * Steps left by going back are reported to [onPopped].
 */
class StepHandler(
    private val fragmentManager: FragmentManager,
    private val viewModel: OrderViewModel,
    private val quickOrder: Boolean,
    private val showFinal: () -> Unit,
    private val onPopped: (OrderStep) -> Unit,
    private val send: (Boolean) -> Unit
) {

    private val stack = BehaviorRelay.createDefault<List<OrderStep>>(emptyList())
    private var product: Product? = null

    /** Whether the steps of a restored order may invite others (see [ShareOrderHolder]). */
    var canInvite = false
        private set

    val steps: List<OrderStep> get() = stack.value!!

    val currentStep: Observable<OrderStep> = stack.filter { it.isNotEmpty() }.map { it.last() }.distinctUntilChanged()

    /** Starts on the start step; with [validate] false (an unresolved deep link) the map counts as moved by the user. */
    fun initialize(validate: Boolean) {
        if (steps.isEmpty()) show(listOf(StartStep(!validate)))
    }

    fun updateProduct(product: Product) {
        this.product = product
    }

    /** On to the next step; [isUserAction] tells whether the user asked for it. */
    fun moveToNextStep(isUserAction: Boolean) {
        val current = steps.lastOrNull() ?: return
        if (current is FinalStep) return send(isUserAction)
        // A link's destination is confirmed by the user on its own start step first.
        if (current is StartStep && !isUserAction && viewModel.deepLinkTarget != null) return
        val next = if (current is StartStep) ProductStep else nextOption() ?: FinalStep
        show(steps + next)
        if (next is FinalStep) send(isUserAction)
    }

    /** The product's pick-up time as the next step, for a pre-order. */
    fun moveToPreOrder() {
        val time = product?.allOptions?.firstOrNull { it.id == PICKUP_TIME } ?: return
        show(steps.filter { it !is FinalStep } + OptionStep(time))
    }

    /** Back to the start; the values of the option steps left are dropped. */
    fun backToStart() {
        steps.filterIsInstance<OptionStep>().forEach { onPopped(Popped(it.option)) }
        show(steps.take(1).ifEmpty { listOf(StartStep(false)) })
    }

    /** Goes back one step (the back press); the step left is reported to [onPopped]. false on the start step. */
    fun back(): Boolean {
        val last = steps.lastOrNull()
        if (steps.size < 2 || last == null) return false
        show(steps.dropLast(1))
        onPopped(if (last is OptionStep) Popped(last.option) else last)
        return true
    }

    /** Shows the saved [steps] again, on the last one with a screen (the sending is asked for anew). */
    fun restore(trip: OrderState, steps: List<OrderStep>, canInvite: Boolean) {
        this.canInvite = canInvite
        if (trip.start.address != null) show(steps - FinalStep)
    }

    /** Forgets the steps; [initialize] starts again. */
    fun reset() {
        stack.accept(emptyList())
        canInvite = false
    }

    fun clear() {
        product = null
    }

    /** The first mandatory option after the current one that has no value; payment and the trip's ends are asked elsewhere. */
    private fun nextOption(): OptionStep? {
        val asked = steps.filterIsInstance<OptionStep>().map { it.option.id }
        val values = viewModel.orderDataState.value!!.data?.options.orEmpty()
        return product?.mandatoryOptions
            ?.filter { it !is OptionAddress && it !is OptionPayment && it.id !in asked }
            ?.firstOrNull { values[it.id] == null || values[it.id] is OptionValueEmpty }
            ?.let { OptionStep(it) }
    }

    private fun show(steps: List<OrderStep>) {
        stack.accept(steps)
        val step = steps.lastOrNull() ?: return
        val fragment = fragmentFor(step) ?: return
        if (fragmentManager.isStateSaved) return
        fragmentManager.beginTransaction().replace(R.id.order_step, fragment).commitNow()
    }

    private fun fragmentFor(step: OrderStep): Fragment? = when (step) {
        is StartStep -> if (viewModel.deepLinkTarget != null) DeepLinkResolutionFragment() else DestinationSelectionFragment()
        is ProductStep -> ProductPickerFragment()
        is OptionStep -> optionFragment(step.option)
        else -> null
    }

    /** The mandatory step screen for [option]. */
    private fun optionFragment(option: ProductOption<*>): Fragment? = when (option) {
        is OptionCheckbox -> MandatoryCheckboxOptionFragment.newInstance(option.id)
        is OptionDate -> MandatoryDateOptionFragment.newInstance(option.id)
        is OptionStationSchedule -> MandatoryScheduleOptionFragment.newInstance(option.id)
        is OptionCostCenter -> MandatoryCostCenterOptionFragment.newInstance(option.id)
        is OptionTextField -> MandatoryTextInputOptionFragment.newInstance(option.id)
        is OptionList -> MandatoryListOptionFragment.newInstance(option.id)
        else -> null
    }

    companion object {
        const val PICKUP_TIME = "A-TERMIN"
    }
}
