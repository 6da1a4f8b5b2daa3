/*
 * Shows a bottom sheet listing bookmark categories and reports the one tapped. Callers create it
 * with newInstance, then pass the list through setCategories and an optional callback through
 * setListener before it is shown, because neither is kept in the arguments bundle. When the view
 * is built, setupList hands that same list to the adapter. A tap closes the sheet and then passes
 * the category at the tapped position to the callback.
 */
package eu.syrelio.features.menu.bookmarks.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import eu.syrelio.api.model.BookmarkCategory;

import java.util.List;

public class BookmarkCategoryDialog extends BottomSheetDialogFragment {

    public static BookmarkCategoryDialog newInstance() {

        Bundle args = new Bundle();

        BookmarkCategoryDialog fragment = new BookmarkCategoryDialog();
        fragment.setArguments(args);
        return fragment;
    }


    public interface CategorySelectListener {
        void onCategorySelected(BookmarkCategory bookmarkCategory);
    }


    @Nullable
    private CategorySelectListener listener;
    private List<BookmarkCategory> categories;
    private BookmarkCategoryAdapter adapter;

    public BookmarkCategoryDialog() {

    }

    /**
     * Row positions index straight into categories, so clicks rely on the adapter showing the list
     * in its given order, and categories must be set before the view is created.
     */
    private void setupList(View root) {
        ListView list = root.findViewById(R.id.bookmarkCategoryList);
        adapter = new BookmarkCategoryAdapter(getActivity());
        adapter.setItems(this.categories);
        list.setAdapter(adapter);

        list.setOnItemClickListener((adapterView, view, idx, id) -> {
            dismiss();
            // The listener is optional; with none set, a tap only dismisses.
            if (listener != null) {
                listener.onCategorySelected(categories.get(idx));
            }
        });

    }

    public void setCategories(List<BookmarkCategory> categories){
        this.categories = categories;
    }


    public void setListener(CategorySelectListener listener) {
        this.listener = listener;
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // a restored dialog has lost its categories and listener, so close it
            dismiss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent view, so layout parameters on the layout's root element are
        // not applied from a container.
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bookmark_category, null);
        setupList(root);
        return root;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
