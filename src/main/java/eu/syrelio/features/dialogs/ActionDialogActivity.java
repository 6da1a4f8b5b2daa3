/*
 * Shows a TaxiDialogFragment on top of a bare activity and finishes the activity when the dialog
 * is dismissed. startIfNotShown checks DialogShownStore by order ID and dialog ID, so each pair is
 * launched at most once as far as that store records, and marks the pair right after starting.
 */
package eu.syrelio.features.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import eu.syrelio.api.model.dialog.DialogData;
import eu.syrelio.common.base.BaseActivity;

public class ActionDialogActivity extends BaseActivity
    implements TaxiDialogFragment.DismissListener
{
    public static Intent createIntent( final Context context, final DialogData dialogData )
    {
        final Intent intent = new Intent( context, ActionDialogActivity.class );
        intent.putExtra( "data", dialogData );
        return intent;
    }

    public static void startIfNotShown( final Context context, final DialogData dialogData )
    {
        final boolean isShown = DialogShownStore
            .getInstance()
            .isShown( dialogData.getOrderID(), dialogData.getID() );

        if ( !isShown )
        {
            final Intent intent = ActionDialogActivity.createIntent( context, dialogData );
            // Required when the context is not an activity, such as an application or service
            // context.
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            context.startActivity( intent );
            DialogShownStore
                .getInstance()
                .markShown( dialogData.getOrderID(), dialogData.getID() );
        }
    }

    @Override
    public void onDismissed()
    {
        finish();
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {
        // Turns off window animations before the window is set up, so the host appears without a
        // transition.
        getWindow().setWindowAnimations( 0 );

        super.onCreate( savedInstanceState );

        // Looks up an existing dialog first, so a recreated activity reuses the restored fragment
        // instead of showing a second one.
        TaxiDialogFragment dialog = (TaxiDialogFragment) getSupportFragmentManager().findFragmentByTag( "dialog_dialog" );
        if ( dialog == null )
        {
            dialog = TaxiDialogFragment.newInstance( getIntent().getParcelableExtra( "data" ) );
            dialog.show( getSupportFragmentManager(), "dialog_dialog" );
        }
        // Set in both cases because the listener is a plain field and is not restored with the
        // fragment.
        dialog.setDismissListener( this );
    }
}
