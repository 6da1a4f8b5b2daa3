/*
 * Hosts the favorite driver list: it sets a layout with a toolbar and a frame, and places the list
 * fragment in that frame.
 */
package eu.syrelio.features.menu.favoritedriver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.common.base.BaseActivity2;

public class FavoriteDriverActivity extends BaseActivity2 {

    public static Intent createIntent(Context context) {
        return new Intent(context, FavoriteDriverActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_with_frame);
        setupToolbar();
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores it itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FavoriteDriverFragment fragment = FavoriteDriverFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.vwContainer, fragment);
            transaction.commit();
        }
    }
}
