package eu.syrelio.features.payment.actions

/** A step of the payment shown over the paying screen. */
interface ActionState {

    /** True when the step used the back press itself. */
    fun handleBackPress(): Boolean
}
