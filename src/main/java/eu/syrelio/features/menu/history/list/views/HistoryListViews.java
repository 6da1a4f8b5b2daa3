/*
 * Finds each view of the history list layout once in the constructor, so the screen reaches the
 * refresh layout, the list, the progress view, the empty state and its buttons through final
 * fields. An id that the layout lacks leaves its field null.
 */
package eu.syrelio.features.menu.history.list.views;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import eu.syrelio.R;

/**
 * The views of fragment_history_list.
 */
public class HistoryListViews {

    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final View progressView;
    public final View emptyView;
    public final TextView emptyText;
    public final View closeButton;
    public final View retryButton;

    public HistoryListViews(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        progressView = view.findViewById(R.id.progressView);
        emptyView = view.findViewById(R.id.emptyView);
        emptyText = view.findViewById(R.id.emptyText);
        closeButton = view.findViewById(R.id.closeButton);
        retryButton = view.findViewById(R.id.retryButton);
    }
}
