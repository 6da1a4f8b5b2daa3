package eu.syrelio.customviews.payment.checkout;

/**
 * Where the Braintree client of a payment method comes from.
 */
public interface MarkerProvider {

    String getClientId();
}
