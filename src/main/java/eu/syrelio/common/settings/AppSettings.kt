package eu.syrelio.common.settings

import android.content.Context
import android.content.SharedPreferences
import eu.syrelio.api.model.payment.process.PaymentResult

/**
 * The user's local choices in the payment screens, which their presenters keep here.
 */
class AppSettings(context: Context) {

    val preferences: SharedPreferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /** The payment method picked to pay with. */
    var selectedPaymentMethodId: String?
        get() = preferences.getString("selected_payment_method", null)
        set(value) = preferences.edit().putString("selected_payment_method", value).apply()

    /** The vouchers picked to pay with. */
    var selectedCouponIds: Set<String>
        get() = preferences.getStringSet("selected_coupons", null) ?: emptySet()
        set(value) = preferences.edit().putStringSet("selected_coupons", value).apply()

    /** The payment process under way, which the checkout pays. */
    var paymentProcessId: String? = null

    /** The answer to the last payment sent by the checkout, for the screen that shows its end. */
    var paymentResult: PaymentResult? = null
}
