package eu.syrelio.features.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import eu.syrelio.api.model.dialog.DialogData;

/**
 * Runs the local part of a dialog's positive answer: a web link in its parameter is opened. The
 * backend does the rest when it gets the answer.
 */
public class DialogActionHandler
{
    private final Activity activity;

    public DialogActionHandler( final Activity activity )
    {
        this.activity = activity;
    }

    public void handleAction( final DialogData dialogData )
    {
        final String parameter = dialogData.getParameter();
        if ( parameter != null && ( parameter.startsWith( "http://" ) || parameter.startsWith( "https://" ) ) )
        {
            activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( parameter ) ) );
        }
    }
}
