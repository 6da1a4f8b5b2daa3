/*
 * Hosts BookmarksFragment in a frame below the toolbar. It passes along the allowed zip list and
 * the edit flag from its launch intent.
 */
package eu.syrelio.features.menu.bookmarks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.api.model.AllowedZip;
import eu.syrelio.common.base.BaseActivity2;
import eu.syrelio.tracking.ScreenNamed;

import java.util.ArrayList;
import java.util.List;

public class BookmarksActivity extends BaseActivity2 implements ScreenNamed {

    /**
     * The list is cast to ArrayList so it is stored as a Serializable extra, which onCreate reads
     * back with getSerializableExtra.
     */
    public static Intent createIntent(Context context, List<AllowedZip> allowedZips, boolean editMode) {
        Intent intent = new Intent(context, BookmarksActivity.class);
        intent.putExtra("allowedZips", (ArrayList) allowedZips);
        intent.putExtra("editMode", editMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_with_frame);
        setupToolbar();

        // Added only on first creation, because after recreation the fragment manager restores the
        // fragment itself and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            BookmarksFragment biddingFragment = BookmarksFragment.newInstance(
                    (List<AllowedZip>) getIntent().getSerializableExtra("allowedZips"),
                    getIntent().getBooleanExtra("editMode", false)
            );
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.vwContainer, biddingFragment);
            transaction.commit();
        }
    }

    @Override
    public String getScreenName() {
        return null;
    }

}
