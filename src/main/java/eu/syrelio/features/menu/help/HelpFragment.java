/*
 * Shows a list of help entries and handles taps through a presenter that calls back into the
 * HelpView methods here. onAttach reads the arguments: a selected entry supplies its sub items as
 * a ready list, otherwise the filter is kept. onCreateView builds the view holder, creates
 * HelpPresenterImpl with the app's backend API, sets up the RecyclerView and loads. A ready list
 * is shown at once, else the presenter fetches entries for the filter. Taps either open a nested
 * help screen or a URL screen.
 */
package eu.syrelio.features.menu.help;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.App;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.Help;
import eu.syrelio.features.dataprivacy.UrlLoadingActivity;
import eu.syrelio.features.menu.help.view.HelpViewHolder;

import lib.ui.list.decoration.ListDividerDecoration;

import java.util.List;

public class HelpFragment extends Fragment implements HelpView {

    private HelpPresenter presenter;
    private HelpViewHolder views;

    private HelpAdapter adapter;
    private String filter;
    private List<Help> helpList;

    /**
     * Retry runs the same load as start-up, so with a ready sub item list it only redraws that
     * list and never calls the presenter.
     */
    private View.OnClickListener retryClickListener = v -> loadHelp();

    private HelpAdapter.OnHelpClickListener helpClickListener = new HelpAdapter.OnHelpClickListener() {
        @Override
        public void onHelpClick(Help item) {
            presenter.onHelpClicked(item);
        }
    };

    private void loadHelp(){
        if (helpList != null){
            showHelps(helpList);
        } else {
            presenter.loadHelps(filter);
        }

    }

    public static HelpFragment newInstance(Help help) {
        HelpFragment f = new HelpFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_SELECTED_HELP, help);
        f.setArguments(args);

        return f;
    }

    /**
     * The filter is stored with putSerializable but onAttach reads it with getString, which works
     * because the stored value is a String; a null filter reads back as null.
     */
    public static HelpFragment newInstanceForFilter(String filter) {
        HelpFragment f = new HelpFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_SELECTED_FILTER, filter);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_help, container, false);
        views = new HelpViewHolder(root);
        initPresenter();
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // getArguments is assumed non-null, so the fragment must come from one of the factories.
        // onAttach runs before onCreateView, which is why helpList and filter are set by the time
        // loadHelp runs.
        Help selectedHelp = (Help) getArguments().getSerializable(ARG_SELECTED_HELP);
        filter = getArguments().getString(ARG_SELECTED_FILTER,null);

        // An entry's sub items become the ready list, so this screen never asks the presenter for
        // them.
        if (selectedHelp != null) {
            helpList = selectedHelp.getSubItems();
        }
    }

    private void initPresenter() {
        App app = (App) requireActivity().getApplication();
        TaxiBackendApi taxiBackendApi = app.getTaxiBackendApi();
        presenter = new HelpPresenterImpl(this,taxiBackendApi);
        setupList();

        views.retryButton.setOnClickListener(retryClickListener);
        loadHelp();
    }

    private void setupList() {
        adapter = new HelpAdapter(getActivity());
        adapter.setOnHelpClickListener(helpClickListener);
        // Stable ids rely on the adapter's getItemId giving each entry a fixed id.
        adapter.setHasStableIds(true);

        views.recyclerView.setHasFixedSize(true);
        views.recyclerView.setAdapter(adapter);

        ListDividerDecoration decor = new ListDividerDecoration(getResources(), ContextCompat.getColor(requireContext(), R.color.list_divider));
        decor.setMargins(16, 0);
        views.recyclerView.addItemDecoration(decor);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        views.recyclerView.setLayoutManager(llm);
    }

    @Override
    public void showError() {
        views.progressView.setVisibility(View.GONE);
        views.errorView.setVisibility(View.VISIBLE);
        views.emptyView.setVisibility(View.GONE);
        views.recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void openHelp(Help help) {
        // Each nested entry opens a new HelpActivity on top, which then lists that entry's sub
        // items.
        startActivity(HelpActivity.newIntentForHelp(requireActivity(), help));
    }

    @Override
    public void showHelps(List<Help> help) {
        // A null list changes no view, so whatever state was on screen stays.
        if (help == null) {
            return;
        }

        views.errorView.setVisibility(View.GONE);
        views.emptyView.setVisibility(View.GONE);
        views.recyclerView.setVisibility(View.VISIBLE);

        adapter.setHelps(help);
    }

    @Override
    public void openHelpUrl(Help help) {
        startActivity(UrlLoadingActivity.newIntent(requireContext(), help.getTitle(), help.getUrl()));
    }

    @Override
    public void selectHelp(Help h) {
        // Opens the entry's URL and then finishes the hosting activity, so going back from the URL
        // screen skips this help list.
        openHelpUrl(h);
        requireActivity().finish();
    }

    @Override
    public void showProgress() {
        // Does not touch the empty view; showHelps, showError and showEmpty set it.
        views.progressView.setVisibility(View.VISIBLE);
        views.errorView.setVisibility(View.GONE);
        views.recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        views.progressView.setVisibility(View.GONE);
        views.errorView.setVisibility(View.GONE);
        views.recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        views.errorView.setVisibility(View.GONE);
        views.emptyView.setVisibility(View.VISIBLE);
        views.recyclerView.setVisibility(View.GONE);
    }

    private static final String ARG_SELECTED_HELP = "ARG_SELECTED_HELP";
    private static final String ARG_SELECTED_FILTER = "ARG_SELECTED_FILTER";
}
