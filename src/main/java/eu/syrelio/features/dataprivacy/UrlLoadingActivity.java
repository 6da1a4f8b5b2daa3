/*
 * Hosts a single UrlLoadingFragment that shows a web page under a toolbar with an optional title.
 * newIntent packs the URL and the title as extras, and onCreate uses the title for the toolbar and
 * hands the URL to the fragment.
 */
package eu.syrelio.features.dataprivacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.common.base.BaseActivity2;

public class UrlLoadingActivity extends BaseActivity2
{
    public static Intent newIntent( final Context context, final String title, final String url )
    {
        final Intent intent = new Intent( context, UrlLoadingActivity.class );
        intent.putExtra( "url", url );
        intent.putExtra( "title", title );
        return intent;
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_base_with_frame );

        setupToolbar();

        // set title
        final String title = getIntent().getStringExtra( "title" );
        // An empty or missing title keeps the activity's default title.
        if ( !TextUtils.isEmpty( title ) )
        {
            this.setTitle( title );
        }

        // add url fragment
        if ( savedInstanceState == null )
        {
            // Runs only on first creation; after recreation the fragment manager restores the
            // earlier fragment, and adding another would stack a duplicate in the container.
            final UrlLoadingFragment fragment = UrlLoadingFragment.newInstance( getIntent().getStringExtra( "url" ) );
            final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add( R.id.vwContainer, fragment );
            transaction.commit();
        }
    }
}
