/*
 * Looks up the bookmarks screen's list, empty view and progress view once from its root view; an
 * id missing from the layout leaves its field null.
 */
package eu.syrelio.features.menu.bookmarks.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.syrelio.R;

/**
 * The views of fragment_bookmarks.
 */
public class BookmarksBinding {

    public final RecyclerView recyclerView;
    public final View emptyView;
    public final View progressView;

    public BookmarksBinding(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.emptyView);
        progressView = view.findViewById(R.id.progressView);
    }
}
