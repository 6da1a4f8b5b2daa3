package eu.syrelio.features.settings;

import android.content.Context;

import java.io.IOException;

import eu.syrelio.api.client.taxibackend.RetrofitException;
import eu.syrelio.customviews.dialogs.ActivityObservables;
import eu.syrelio.customviews.dialogs.AlertDialogs;

/**
 * Error dialogs for a failed request.
 */
public final class SettingsDialogs {

    private SettingsDialogs() {
    }

    /**
     * The backend's own error when it sent one, the connection error when the network failed,
     * otherwise the generic error.
     */
    public static void showError(Context context, Throwable error) {
        if (error instanceof RetrofitException && ((RetrofitException) error).getBackendError() != null) {
            AlertDialogs.showBackendError(context, ((RetrofitException) error).getBackendError());
        } else if (error instanceof IOException
                || error instanceof RetrofitException && ((RetrofitException) error).getKind() == RetrofitException.ErrorKind.NETWORK) {
            ActivityObservables.showConnectionError(context);
        } else {
            ActivityObservables.showGenericError(context);
        }
    }
}
