/*
 * Shows the user's saved bookmarks as a searchable list and lets them add, edit, delete or pick
 * one. The fragment is the view half of BookmarksPresenterImpl. Click, menu, dialog and result
 * handlers forward to the presenter, and the presenter answers through the BookmarksView methods.
 * Those methods switch between progress, empty state and list, open dialogs, or report changes.
 * Dependencies come from the app component in onCreateView, which then builds the presenter and
 * starts loading. Picking a bookmark returns it to the host activity as its result.
 */
package eu.syrelio.features.menu.bookmarks;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.App;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.di.app.AppComponent;
import eu.syrelio.api.model.AllowedZip;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.Bookmark;
import eu.syrelio.api.model.BookmarkCategory;
import eu.syrelio.api.model.order.Address;
import eu.syrelio.api.model.user.User;
import eu.syrelio.common.cache.CachedStore;
import eu.syrelio.customviews.dialogs.ActivityObservables;
import eu.syrelio.customviews.dialogs.AlertDialogs;
import eu.syrelio.customviews.dialogs.InputDialog;
import eu.syrelio.data.user.UserRepository;
import eu.syrelio.features.analytics.Analytics;
import eu.syrelio.features.maps.address.AddressConverter;
import eu.syrelio.features.maps.address.AddressSelectionActivity;
import eu.syrelio.features.menu.bookmarks.dialogs.BookmarkCategoryDialog;
import eu.syrelio.features.menu.bookmarks.dialogs.BookmarkLabelDialog;
import eu.syrelio.features.menu.bookmarks.views.BookmarksBinding;
import eu.syrelio.forms.Dimension;
import eu.syrelio.forms.SpacingDecoration;
import eu.syrelio.text.Text;
import eu.syrelio.status.OnlineStatusSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BookmarksFragment extends Fragment
        implements BookmarksView, OnlineStatusSource {

    /**
     * Created in initPresenter from onCreateView and detached in onDestroyView; every listener
     * below calls into it.
     */
    private BookmarksPresenter presenter;
    /**
     * These three are filled from the app graph in onCreateView, before
     * initPresenter reads them.
     */
    UserRepository userSession;
    CachedStore<List<Bookmark>> bookmarksRepository;
    TaxiBackendApi zipRepository;

    private BookmarksAdapter adapter;
    /**
     * True only when a user is present and may edit pickup hints; it is passed to the adapter and
     * controls whether the pickup-hint menu entry is shown.
     */
    private boolean canEdit;
    /**
     * Both are read from the fragment arguments in onCreateView; allowedZips stays null when
     * newInstance received none.
     */
    private boolean editMode;
    private List<AllowedZip> allowedZips;

    private BookmarksBinding views;

    private BookmarksAdapter.BookmarkItemListener adapterListener = new BookmarksAdapter.BookmarkItemListener() {

        @Override
        public void onMenuClicked(View view, Bookmark bookmark, int position) {
            presenter.onBookmarkMenuClicked(view, bookmark, position);
        }

        @Override
        public void onItemClicked(Bookmark bookmark) {
            presenter.selectBookmark(null, bookmark);
        }
    };

    private PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menuChangeAddress:
                    // The selected bookmark, if any, gives the picker its starting address; the
                    // result comes back to onActivityResult under code 2000 and updates that
                    // bookmark.
                    Bookmark bookmark = presenter.getSelectedBookmark();
                    Address origin = bookmark != null ? AddressConverter.fromBookmark(bookmark) : null;
                    Intent intent = AddressSelectionActivity.newAddressIntentWithDefaults(requireContext(), origin);
                    startActivityForResult(intent, 2000);
                    break;
                case R.id.menuChangeCategory:
                    presenter.changeCategory();
                    break;
                case R.id.menuChangePickupHint:
                    presenter.changePickupHint();
                    break;
                case R.id.menuDelete:
                    presenter.deleteSelectedBookmark();
                    break;
                default:
                    // Unknown items return false so the menu's default handling still runs.
                    return false;
            }
            return true;
        }
    };

    private BookmarkCategoryDialog.CategorySelectListener categoryListener = new BookmarkCategoryDialog.CategorySelectListener() {
        @Override
        public void onCategorySelected(BookmarkCategory category) {
            presenter.updateCategory(category);
        }
    };

    private BookmarkLabelDialog.LabelChangeListener labelListener = new BookmarkLabelDialog.LabelChangeListener() {

        @Override
        public void onLabelChanged(String label) {
            // updateLabel runs before saveSelectedBookmark so the save includes the new label.
            presenter.updateLabel(label);
            presenter.saveSelectedBookmark();
        }
    };

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {
            // Filters from the presenter's full list each time, not from the last filtered result,
            // so deleting characters widens the match again.
            List<Bookmark> bookmarks = presenter.getBookmarks();
            List<Bookmark> filtered = filterBookmarks(bookmarks, query);
            adapter.showFiltered(filtered);

            // Jumps to the top so the first match is visible, then reports the new count, for
            // example zero when nothing matches, to the presenter.
            views.recyclerView.scrollToPosition(0);
            presenter
                    .onItemCountChanged(adapter.getItemCount());

            // false lets SearchView run its default action for text changes, while
            // onQueryTextSubmit returns true to mark the submit as handled.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return true;
        }
    };

    private void tintSearchView(SearchView searchView) {
        try {
            // Reads SearchView's private field named "t" by reflection and paints it white. If the
            // field is absent or inaccessible, the error is logged and the view keeps its look; a
            // null value is skipped.
            Field mSearchPlateField = SearchView.class.getDeclaredField("t");
            mSearchPlateField.setAccessible(true);
            LinearLayout mSearchPlate = (LinearLayout) mSearchPlateField.get(searchView);
            if (mSearchPlate != null)
                mSearchPlate.setBackgroundColor(Color.WHITE);
        } catch (NoSuchFieldException | IllegalAccessException exception) {
            Timber.e(exception);
        }
    }

    @NonNull
    private List<Bookmark> filterBookmarks(final List<Bookmark> favorites, final String query) {
        // Case-insensitive substring match against label or street name. For example, query "ma"
        // keeps a bookmark labelled "Home" on "Main Street", because "main street" contains "ma".
        String queryLowerCase = query.toLowerCase();
        List<Bookmark> filtered = new ArrayList<>();
        for (Bookmark bookmark : favorites) {
            String label = bookmark.getLabel().toLowerCase();
            String streetName = bookmark.getStreetName().toLowerCase();
            if (label.contains(queryLowerCase) || streetName.contains(queryLowerCase)) {
                filtered.add(bookmark);
            }
        }
        return filtered;
    }

    private void loadBookmarks() {
        presenter.loadBookmarks();
    }

    /**
     * editMode is always stored, while allowedZips is stored only when non-null, so onCreateView
     * then reads null for it.
     */
    public static BookmarksFragment newInstance(List<AllowedZip> allowedZips, boolean editMode) {
        BookmarksFragment fragment = new BookmarksFragment();
        Bundle args = new Bundle();
        args.putBoolean("editMode", editMode);
        if (allowedZips != null) {
            args.putSerializable("allowedZips", (ArrayList) allowedZips);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private void initPresenter() {
        // canEdit is computed before setupRecyclerView because the adapter takes it at
        // construction. The adapter exists before loadBookmarks so results reaching showBookmarks
        // find it.
        presenter = new BookmarksPresenterImpl(getContext(), bookmarksRepository, this, zipRepository);

        User user = userSession.getUser().getValue();
        canEdit = user != null && user.canEditPickupHint();
        setupRecyclerView();
        loadBookmarks();
    }

    private void setupRecyclerView() {
        adapter = new BookmarksAdapter(canEdit, allowedZips, editMode);
        adapter.setListener(adapterListener);
        // Stable ids let RecyclerView keep item identity across setItems and removeItem;
        // RecyclerView requires the adapter to give each bookmark a fixed id for this.
        adapter.setHasStableIds(true);
        views.recyclerView.setHasFixedSize(true);
        views.recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        views.recyclerView.setLayoutManager(linearLayoutManager);
        SpacingDecoration decoration = new SpacingDecoration(
            requireContext(),
            Dimension.standard(),
            Dimension.Mode.DEFAULT
        );
        views.recyclerView.addItemDecoration(decoration);
    }

    @Override
    public void showPickupHintDialog(final String pickupHint) {
        final Text.LocalizedString title = new Text.LocalizedString(R.string.favorite_dialog_change_pickup_hint_title, new Object[0]);
        final Text.LocalizedString hint = new Text.LocalizedString(R.string.favorite_dialog_change_pickup_hint_hint, new Object[0]);
        final Text.LocalizedString description = new Text.LocalizedString(R.string.favorite_dialog_change_pickup_hint_description, new Object[0]);
        final Text.LocalizedString action = new Text.LocalizedString(R.string.favorite_dialog_change_pickup_hint_action_save, new Object[0]);
        // The input allows text with sentence capitalization, and each text the dialog emits is
        // handed to updatePickupHint.
        new InputDialog(requireContext())
                .show(title, pickupHint, hint, description, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, action)
                .subscribe(text -> presenter.updatePickupHint(text));
    }

    @Override
    public void showBookmarks(List<Bookmark> bookmarks) {
        // A null list leaves the current view state as it is.
        if (bookmarks == null)
            return;
        views.emptyView.setVisibility(View.GONE);
        views.recyclerView.setVisibility(View.VISIBLE);
        adapter.setItems(bookmarks);
    }

    @Override
    public void showBookmarkMenu(View anchorView) {
        PopupMenu popupMenu = new PopupMenu(requireActivity(), anchorView);
        MenuInflater inflater = popupMenu.getMenuInflater();
        popupMenu.setOnMenuItemClickListener(menuItemListener);
        inflater.inflate(R.menu.menu_bookmark_actions, popupMenu.getMenu());

        // The pickup-hint entry is made visible only for editors; otherwise it keeps the
        // visibility set in the menu resource.
        if (canEdit) {
            popupMenu.getMenu().findItem(R.id.menuChangePickupHint).setVisible(true);
        }

        popupMenu.show();
    }

    @Override
    public void onPlaceCreated() {
        Analytics.logEvent("FAVORITES", "PLACE_CREATED");
        // Reloads the whole list from the presenter rather than inserting the new place locally.
        presenter.loadBookmarks();
    }

    @Override
    public void showError(BackendError error) {
        AlertDialogs.showBackendError(requireContext(), error);
    }

    @Override
    public void showConnectionError() {
        ActivityObservables.showConnectionError(getContext());
    }

    @Override
    public void onBookmarkSelected(Bookmark bookmark) {
        Analytics.logEvent("ORDER", "FAVORITE_PLACE_SELECTED");
        // The bookmark goes back to the host activity as extra "address" with RESULT_OK, and
        // finishing the activity ends the screen on selection.
        Intent intent = new Intent();
        intent.putExtra("address", bookmark);
        requireActivity().setResult(android.app.Activity.RESULT_OK, intent);
        requireActivity().finish();
    }

    @Override
    public void onPlaceDeleted(int position) {
        Analytics.logEvent("FAVORITES", "PLACE_DELETED");
        // Removed locally by position without a reload, and then the new count goes to the
        // presenter.
        adapter.removeItem(position);
        presenter.onItemCountChanged(adapter.getItemCount());
    }

    @Override
    public void showProgress() {
        // Hides both list and empty view. hideProgress only hides the spinner, so showBookmarks,
        // showList or showEmptyState must follow to show content again.
        views.progressView.setVisibility(View.VISIBLE);
        views.emptyView.setVisibility(View.GONE);
        views.recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        views.progressView.setVisibility(View.GONE);
    }

    @Override
    public void onPlaceUpdated(Bookmark bookmark, int position) {
        Analytics.logEvent("FAVORITES", "PLACE_UPDATED");
        // Unlike deletion, an update reloads the full list; the bookmark and position are not used
        // here.
        presenter.loadBookmarks();
    }

    @Override
    public void showEmptyState() {
        views.emptyView.setVisibility(View.VISIBLE);
        views.recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results act. Both request codes read the picked address from the "start" extra
        // and convert it to the API Address type.
        if (resultCode == android.app.Activity.RESULT_OK) {
            Address forwordAddress = (Address) data.getSerializableExtra("start");
            eu.syrelio.api.model.Address address = AddressConverter.toApiAddress(forwordAddress);
            if (requestCode == 2000) { // Edit
                presenter.updateAddress(address);
            } else if (requestCode == 2001) { // Add
                Bookmark bookmark = new Bookmark(address);
                presenter.addBookmark(bookmark);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_bookmarks, menu);

        MenuItem item = menu.findItem(R.id.menuSearch);

        SearchView searchView = (SearchView) item.getActionView();
        // Integer.MAX_VALUE lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        tintSearchView(searchView);

        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        views = new BookmarksBinding(view);

        // Read before initPresenter, because setupRecyclerView passes allowedZips and editMode to
        // the adapter.
        if (getArguments() != null) {
            editMode = getArguments().getBoolean("editMode");
            allowedZips = (List<AllowedZip>) getArguments().getSerializable("allowedZips");
        }

        // Views are bound and all three dependencies assigned before initPresenter, which uses
        // each of them.
        AppComponent component = ((App) requireActivity().getApplication()).component;
        userSession = component.userRepository();
        bookmarksRepository = component.bookmarksStore();
        zipRepository = component.taxiBackendApi();
        initPresenter();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached after the view is gone; the next onCreateView builds a new presenter.
        presenter.detach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuAdd) {
            // Adding opens the address picker with no starting address, and its result returns
            // under code 2001.
            Intent intent = AddressSelectionActivity.newAddressIntentWithDefaults(requireContext());
            startActivityForResult(intent, 2001);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showLabelDialog(Bookmark bookmark) {
        BookmarkLabelDialog dialog = BookmarkLabelDialog.newInstance();
        // The bookmark and listener are set directly on the dialog instance rather than through
        // its arguments.
        dialog.setBookmark(bookmark);
        dialog.setListener(labelListener);
        dialog.show(requireFragmentManager(), "dialog_bookmark_label");
    }

    @Override
    public void showList() {
        views.emptyView.setVisibility(View.GONE);
        views.recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCategoryDialog(List<BookmarkCategory> categories) {
        // The categories and listener are likewise set on the dialog instance before it is shown.
        BookmarkCategoryDialog dialog = BookmarkCategoryDialog.newInstance();
        dialog.setCategories(categories);
        dialog.setListener(categoryListener);
        dialog.show(requireFragmentManager(), "dialog_categories");
    }
}
