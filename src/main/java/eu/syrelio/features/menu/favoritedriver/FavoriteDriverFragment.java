/*
 * Shows the user's favorite drivers in a list with a header, swipe to refresh and an empty state.
 * onCreateView binds the layout and calls initData. initData sets up the recycler and title,
 * builds a presenter from a disk cache, this view and the backend API, and starts the first load.
 * The presenter answers through showFavorites, which stops the refresh spinner, submits the list
 * and switches between list and empty view. Taps and edit requests from the adapter go back to the
 * presenter.
 */
package eu.syrelio.features.menu.favoritedriver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.squareup.moshi.Types;

import eu.syrelio.App;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.FavoriteDriver;
import eu.syrelio.api.model.OrderGroup;
import eu.syrelio.common.brandingconfig.BrandingConfig;
import eu.syrelio.common.cache.CachedStore;
import eu.syrelio.common.recycler.BaseViewHolder;
import eu.syrelio.common.recycler.HeaderAdapter;
import eu.syrelio.common.recycler.SectionDecoration;
import eu.syrelio.features.dialogs.DialogHelper;
import eu.syrelio.features.menu.favoritedriver.binding.FavoriteDriverBinding;

import java.util.List;

public class FavoriteDriverFragment extends Fragment implements FavoriteDriverView {

    private FavoriteDriverBinding binding;

    private FavoriteDriverAdapter adapter;
    private FavoriteDriverPresenter presenter;


    /**
     * Called after each result: the progress bar is hidden either way, and an empty list shows the
     * empty view instead of the recycler.
     */
    private void updateVisibility() {
        binding.progressBar.setVisibility(View.GONE);
        if (adapter.getItemCount() == 0) {
            binding.recyclerView.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.VISIBLE);
        } else {
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.emptyView.setVisibility(View.GONE);
        }
    }


    public static FavoriteDriverFragment newInstance() {
        return new FavoriteDriverFragment();
    }


    /**
     * Binds the static header shown by the header decoration; a null group leaves its title text
     * as inflated.
     */
    private static class FavoriteDriverViewHolder extends BaseViewHolder<OrderGroup> {

        private FavoriteDriverViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bind(View view, OrderGroup orderGroup) {
            TextView tvSectionTitle = view.findViewById(R.id.tvSectionTitle);

            if(orderGroup!=null){
                tvSectionTitle.setText(orderGroup.getLeftTitle());
            }
        }
    }

    private void showEditDialog(FavoriteDriver driver) {
        // The dialog is given the driver's name and label; an empty result is ignored, so a driver
        // can't be renamed to nothing.
        DialogHelper.showInputDialog(getContext(), driver.getName(), driver.getLabel(), name -> {
            if (!TextUtils.isEmpty(name)) {
                presenter.renameDriver(name, driver);
            }
        });
    }


    private void initData() {
        // The recycler is set up before the presenter loads, so the adapter and binding already
        // exist when showFavorites is called.
        setupRecycler();
        setupTitle();

        App application = (App)requireActivity().getApplication();
        TaxiBackendApi webService = application.getTaxiBackendApi();
        // The cache file holds a List<FavoriteDriver>, built as a parameterized type so the
        // element type is known when the cache is read back.
        CachedStore<List<FavoriteDriver>> diskCache =
                application.getCacheFactory().create("favorite_drivers.cache", Types.newParameterizedType(List.class, FavoriteDriver.class));


        presenter = new FavoriteDriverPresenterImpl(diskCache, this, webService);
        presenter.loadDrivers();

    }

    private void setupRecycler() {
        adapter = new FavoriteDriverAdapter();

        adapter.setListener(new FavoriteDriverAdapter.FavoriteDriverAdapterListener() {
            @Override
            public void onItemClicked(FavoriteDriver driver) {
                presenter.onDriverClicked(driver);
            }

            @Override
            public void onEditClicked(FavoriteDriver driver) {
                showEditDialog(driver);
            }
        });

        binding.recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        binding.recyclerView.setLayoutManager(layoutManager);

        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_favorite_driver_list_group, binding.recyclerView, false);
        binding.recyclerView.addItemDecoration(new HeaderAdapter<>(new FavoriteDriverViewHolder(headerView)));


        // A pull runs the same load as the first one.
        binding.swipeRefreshLayout.setOnRefreshListener(() -> presenter.loadDrivers());

        SectionDecoration.apply(requireContext(), binding.recyclerView, 72, 0);
    }

    private void setupTitle() {
        String titleKey = BrandingConfig.getInstance().getSettings().getFavoriteDriversTitle();
        if (!TextUtils.isEmpty(titleKey)) {
            // The branding setting names a string resource; getIdentifier returns 0 when no
            // resource has that name, so the layout's text stays.
            int resId = getResources().getIdentifier(titleKey, "string", requireContext().getPackageName());
            if (resId > 0) {
                binding.infoText.setText(resId);
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favoritedriver, container, false);
        binding = new FavoriteDriverBinding(view);
        initData();
        return view;
    }

    @Override
    public void showFavorites(List<FavoriteDriver> result) {
        // Ends a pull refresh started by the swipe layout before the new list is shown.
        binding.swipeRefreshLayout.setRefreshing(false);
        adapter.submitList(result);
        updateVisibility();
    }

    @Override
    public void onEmpty() {
    }
}
