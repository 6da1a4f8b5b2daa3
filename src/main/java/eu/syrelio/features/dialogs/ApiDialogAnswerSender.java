package eu.syrelio.features.dialogs;

import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import timber.log.Timber;

/**
 * Sends the answer to the backend; a failed send is only logged, the dialog is gone by then.
 */
public class ApiDialogAnswerSender implements DialogAnswerSender
{
    private final TaxiBackendApi api;

    public ApiDialogAnswerSender( final TaxiBackendApi api )
    {
        this.api = api;
    }

    @Override
    public void sendAnswer( final String dialogId, final String answer )
    {
        api.sendDialogAnswer( dialogId, answer ).subscribe( () -> {}, Timber::e );
    }
}
