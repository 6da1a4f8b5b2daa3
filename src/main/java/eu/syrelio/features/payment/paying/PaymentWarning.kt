package eu.syrelio.features.payment.paying

/** A notice shown above the payment while it goes on. */
data class PaymentWarning(val title: String, val message: String)
