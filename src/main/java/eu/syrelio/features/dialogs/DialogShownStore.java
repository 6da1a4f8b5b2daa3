/*
 * Keeps one flag per order and dialog pair in a private preferences file. A lazily created
 * singleton bound to the application context hands out that store.
 */
package eu.syrelio.features.dialogs;

import android.content.Context;
import android.content.SharedPreferences;

import eu.syrelio.App;

/**
 * Remembers which server dialogs were shown, per order and dialog ID, so that each shows once.
 */
public class DialogShownStore
{
    private static DialogShownStore instance;

    private final SharedPreferences preferences;

    private DialogShownStore( final Context context )
    {
        preferences = context.getSharedPreferences( "shown_dialogs", Context.MODE_PRIVATE );
    }

    /**
     * The method is synchronized, so two first calls at the same time still create only one store.
     */
    public static synchronized DialogShownStore getInstance()
    {
        if ( instance == null )
        {
            instance = new DialogShownStore( App.getInstance() );
        }
        return instance;
    }

    public boolean isShown( final String orderId, final String dialogId )
    {
        // The key has the form orderId/dialogId. For example, order 42 and dialog welcome give
        // "42/welcome", which reads false until it is marked.
        return preferences.getBoolean( orderId + "/" + dialogId, false );
    }

    public void markShown( final String orderId, final String dialogId )
    {
        // apply() writes asynchronously, but a read right afterwards already sees true in memory.
        preferences.edit().putBoolean( orderId + "/" + dialogId, true ).apply();
    }
}
