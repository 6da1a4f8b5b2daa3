package eu.syrelio.features.dialogs;

/**
 * Tells the backend which button of a server dialog the user chose.
 */
public interface DialogAnswerSender
{
    void sendAnswer( String dialogId, String answer );
}
