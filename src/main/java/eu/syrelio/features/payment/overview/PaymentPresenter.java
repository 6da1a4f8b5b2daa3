/*
 * Payment overview actions: load methods and settings, change tip, round-up or default, delete.
 */
package eu.syrelio.features.payment.overview;

public interface PaymentPresenter {

	void loadPaymentMethods();

	void loadPaymentSettings();

	void setRoundUp(boolean roundUp);

	void setTip(int tipAsPercent);

	void setDefaultMethod(String methodId);

	void deleteMethod(String methodId);
}
