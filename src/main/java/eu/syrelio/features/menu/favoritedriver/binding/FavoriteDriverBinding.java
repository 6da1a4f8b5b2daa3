/*
 * Looks up the favourite-driver screen's progress bar, empty view, list, pull-to-refresh container
 * and info text once from its root view. The fields are final and set only here, so a view the
 * layout lacks stays null for the binding's lifetime.
 */
package eu.syrelio.features.menu.favoritedriver.binding;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import eu.syrelio.R;

/**
 * The views of fragment_favoritedriver.
 */
public class FavoriteDriverBinding {

    public final View progressBar;
    public final View emptyView;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final TextView infoText;

    public FavoriteDriverBinding(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.emptyView);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        infoText = view.findViewById(R.id.infoText);
    }
}
