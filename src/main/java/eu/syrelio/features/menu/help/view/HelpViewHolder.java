/*
 * Looks up the help screen's list, retry button, and error, empty and progress views once from its
 * root view, so the screen can switch between its loading, error, empty and content states.
 */
package eu.syrelio.features.menu.help.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.syrelio.R;

/**
 * The views of fragment_help.
 */
public class HelpViewHolder {

    public final RecyclerView recyclerView;
    public final View retryButton;
    public final View errorView;
    public final View emptyView;
    public final View progressView;

    public HelpViewHolder(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        retryButton = view.findViewById(R.id.retryButton);
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);
        progressView = view.findViewById(R.id.progressView);
    }
}
