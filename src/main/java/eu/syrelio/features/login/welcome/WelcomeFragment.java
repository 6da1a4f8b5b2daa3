/*
 * Shows one welcome page, an image and a title taken from a WelcomeItem. newInstance stores the
 * item as a Parcelable argument under "data", and onCreateView reads it back and binds it.
 */
package eu.syrelio.features.login.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.api.model.WelcomeItem;
import eu.syrelio.features.login.welcome.views.WelcomePagerItemViews;

public class WelcomeFragment extends Fragment {

    private WelcomePagerItemViews views;

    private WelcomeItem item;

    /**
     * Keeping the item in the arguments lets a fragment recreated by the system rebuild its page.
     */
    public static WelcomeFragment newInstance(final WelcomeItem item) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("data", item);
        final WelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindItem() {
        views.image.setImageResource(item.getImageRes());
        views.text.setText(item.getTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View textView = inflater.inflate(R.layout.fragment_welcome_pager_item, container, false);
        views = new WelcomePagerItemViews(textView);
        // views must be created first, because bindItem writes into them.
        item = getArguments().getParcelable("data");
        bindItem();
        return textView;
    }
}
