/*
 * Alert dialog shown after a payment method is added, with the backend message as its body and an
 * OK button. The title is the added method's title, falling back to the type's title and then a
 * fixed string. OK runs whatever listener the caller set.
 */
package eu.syrelio.features.payment.addpaymentmethod.list;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.api.model.payment.PaymentMethodPostResult;
import eu.syrelio.api.model.payment.PaymentMethodType;

/**
 * dialog after successful payment addition
 */
public class NewPaymentMethodDialogFragment extends AppCompatDialogFragment {

    /**
     * Kept only on this instance and not in the arguments, so it must be set before show;
     * onCreateDialog binds it to the OK button.
     */
    private DialogInterface.OnClickListener confirmListener;

    public static NewPaymentMethodDialogFragment newInstance(PaymentMethodPostResult paymentMethodPostResult, PaymentMethodType paymentMethodType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", paymentMethodPostResult);
        bundle.putSerializable("method", paymentMethodType);
        NewPaymentMethodDialogFragment dialogFragment = new NewPaymentMethodDialogFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final PaymentMethodPostResult result = (PaymentMethodPostResult)getArguments().getSerializable("result");
        final PaymentMethodType type = (PaymentMethodType)getArguments().getSerializable("method");

        String title = getString(R.string.menu_main_payment_method);

        // Title precedence: a result with a payment method uses that method's title; otherwise a
        // non-null type's title; otherwise the menu string.
        if (result != null && result.getPaymentMethod() != null) {
            title = result.getPaymentMethod().getTitle();
        } else if (type != null) {
            title = type.getTitle();
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A null result gives an empty message rather than failing.
        builder.setMessage((result == null) ? "" : result.getMessage());
        builder.setTitle(title);
        builder.setPositiveButton(android.R.string.ok, confirmListener);

        return builder.create();
    }

    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }
}
