/*
 * Lists the payment-method types the backend offers and starts the add screen for the picked one,
 * returning RESULT_OK to its activity once an add succeeds. onCreateView builds the list and
 * starts PaymentMethodListPresenterImpl, which calls back through the PaymentMethodListView
 * methods here. The types list and the adapter are filled together, so a row's position is the
 * index of the type it shows.
 */
package eu.syrelio.features.payment.addpaymentmethod.list;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eu.syrelio.R;

import eu.syrelio.App;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.payment.PaymentMethodPostResult;
import eu.syrelio.api.model.payment.PaymentMethodType;
import eu.syrelio.api.model.payment.PaymentMethodTypesResult;
import eu.syrelio.api.model.payment.SettlementType;
import eu.syrelio.customviews.dialogs.AlertDialogs;
import eu.syrelio.features.login.signin.RegisterSignInActivity;
import eu.syrelio.features.payment.addpaymentmethod.coupon.input.NewCouponActivity;
import eu.syrelio.features.payment.addpaymentmethod.wirecard.WireCardActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment-method types the user can add. A card type opens the card page, a type with input
 * fields (a voucher) the code input; a type given by id is opened at once. A successful add ends the screen with RESULT_OK.
 */
public class NewPaymentMethodListFragment extends Fragment implements PaymentMethodListView {

    /**
     * Tags the add screen's result, so onActivityResult finishes only for that request.
     */
    private static final int REQUEST_ADD = 1;

    /**
     * Kept in the same order as the adapter's titles; the click listener maps a row position to
     * its type through it.
     */
    private final List<PaymentMethodType> types = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private View progress;
    private TextView emptyView;

    /**
     * An instance made here has no settlementTypes argument; the other factory's instance has no
     * id, so nothing opens by itself.
     */
    public static NewPaymentMethodListFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("id", id);
        NewPaymentMethodListFragment fragment = new NewPaymentMethodListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static NewPaymentMethodListFragment newInstance(List<SettlementType> settlementTypes) {
        Bundle args = new Bundle();
        // Copied into an ArrayList so the list can go into the Bundle as a Serializable; null
        // stays null.
        args.putSerializable("settlementTypes", settlementTypes == null ? null : new ArrayList<>(settlementTypes));
        NewPaymentMethodListFragment fragment = new NewPaymentMethodListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_payment_method_list, container, false);
        progress = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.emptyView);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(adapter);
        // Valid because types and adapter get their entries in the same loop.
        list.setOnItemClickListener((parent, item, position, id) -> onPaymentMethodSelected(types.get(position)));

        // The presenter is not kept in a field; it holds this fragment as its view, and each new
        // view, for example after recreation, loads again.
        new PaymentMethodListPresenterImpl(this, ((App) requireActivity().getApplication()).getBackendApi())
                .loadPaymentMethodTypes();
        return view;
    }

    /** The provider's page sends the user back here once the method is added. */
    public void handleUri(Uri uri) {
        // Any uri ends the screen with RESULT_OK and no result data.
        finishWith(Activity.RESULT_OK, null);
    }

    private void finishWith(int resultCode, Intent data) {
        // The result is set before finish so the calling activity receives it.
        requireActivity().setResult(resultCode, data);
        requireActivity().finish();
    }

    @Override
    public void onPaymentMethodsLoading() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onPaymentMethodsEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPaymentMethodTypes(PaymentMethodTypesResult result) {
        // Both are cleared so a reload does not append duplicates or shift positions apart.
        types.clear();
        adapter.clear();
        // Null for an instance from the settlement-types factory or once the id has been removed;
        // then no type opens by itself.
        String id = getArguments().getString("id");
        // The asked-for type opens once; a rebuilt screen does not open it again.
        getArguments().remove("id");
        for (PaymentMethodType type : result.getPaymentMethodTypes()) {
            // Only cards (on their page) and types with an input form can be added in the app.
            if (type.isCreditCard() || type.getPaymentInput() != null) {
                types.add(type);
                adapter.add(type.getTitle());
            }
        }
        // The presenter only reports a non-empty list, but the filter can drop every type, for
        // example when none is a card or has an input form.
        if (types.isEmpty())
            onPaymentMethodsEmpty();
        // Only kept types are searched, so an id of a type the filter dropped opens nothing.
        for (PaymentMethodType type : types) {
            if (type.getID().equals(id))
                onPaymentMethodSelected(type);
        }
    }

    @Override
    public void onPaymentMethodSelected(PaymentMethodType type) {
        // Card types go to WireCardActivity; all other kept types, which have an input form, go to
        // NewCouponActivity.
        startActivityForResult(type.isCreditCard() ? WireCardActivity.createIntent(requireContext(), type)
                : NewCouponActivity.createIntent(requireContext(), type), REQUEST_ADD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including a cancelled add, leaves the list open for another pick.
        if (requestCode == REQUEST_ADD && resultCode == Activity.RESULT_OK)
            finishWith(Activity.RESULT_OK, data);
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSettlementTypes(List<SettlementType> list) {
    }

    @Override
    public void onSignInRequired() {
        // Opens sign-in and closes this screen without setting a result.
        startActivity(RegisterSignInActivity.createPaymentIntent(requireContext()));
        requireActivity().finish();
    }

    @Override
    public void onLoadingStarted() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFinished() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onPaymentMethodPosted(PaymentMethodPostResult result) {
        finishWith(Activity.RESULT_OK, null);
    }

    @Override
    public void onPostError(BackendError error) {
        // The screen closes with RESULT_CANCELED only when the dialog's button is pressed; error
        // is null when the failure was not a backend answer.
        AlertDialogs.showError(requireContext(), error, (dialog, which) -> finishWith(Activity.RESULT_CANCELED, null));
    }
}
