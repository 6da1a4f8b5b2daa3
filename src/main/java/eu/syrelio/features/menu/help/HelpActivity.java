/*
 * Hosts one HelpFragment in a plain frame and picks what it lists from the launch intent. A Help
 * extra makes the fragment list that entry's sub items and puts the entry's title on the action
 * bar. Without it, the fragment is built for the filter extra. The home arrow closes the screen.
 */
package eu.syrelio.features.menu.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.api.model.Help;
import eu.syrelio.common.base.BaseActivity2;
import eu.syrelio.features.analytics.Analytics;

/**
 * Shows a list of help entries, either the sub entries of a selected help entry or the entries for a filter.
 */
public class HelpActivity extends BaseActivity2 {

    /**
     * No extras are set, so onCreate reads null for both and the fragment is created with a null
     * filter.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, HelpActivity.class);
    }

    /**
     * The entry travels as a serializable extra and is read back with getSerializableExtra in
     * onCreate.
     */
    public static Intent newIntentForHelp(Context context, Help help) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra(EXTRA_SELECTED_HELP, help);
        return intent;
    }

    public static Intent newIntentForFilter(Context context, String filter) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra(EXTRA_SELECTED_FILTER, filter);
        return intent;
    }

    private static final String EXTRA_SELECTED_HELP = "EXTRA_SELECTED_HELP";
    private static final String EXTRA_SELECTED_FILTER = "EXTRA_SELECTED_FILTER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_with_frame);

        Analytics.track("UI", "SHOW_HELP");

        Help selectedHelp = (Help) getIntent().getSerializableExtra(EXTRA_SELECTED_HELP);
        String selectedFilter = getIntent().getStringExtra(EXTRA_SELECTED_FILTER);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Only a passed entry sets the title; the filter and plain cases keep the activity's
            // default title.
            if (selectedHelp != null) {
                setTitle(selectedHelp.getTitle());
            }
        }

        // After recreation the fragment manager has already restored the fragment, so adding here
        // again would put a second list into vwContainer.
        if (savedInstanceState == null) {
            HelpFragment fragment;
            // If both extras were present, the entry wins and the filter is ignored.
            if (selectedHelp == null) {
                fragment = HelpFragment.newInstanceForFilter(selectedFilter);
            } else {
                fragment = HelpFragment.newInstance(selectedHelp);
            }

            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            fragmentManager.add(R.id.vwContainer, fragment);
            fragmentManager.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the home arrow by finishing this screen; every other item goes to the base
        // class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
