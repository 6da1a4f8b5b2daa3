/*
 * Builds an alert dialog from DialogData carried in the fragment arguments, with a title, a
 * message, an optional image and up to three answer buttons. onCreate reads the data and creates
 * the answer sender and the action handler that the click listeners use later; the fragment
 * lifecycle runs it before onCreateDialog. A button click dismisses the dialog and sends the
 * chosen answer for the dialog ID, and the custom positive button also runs the dialog's action.
 * showOnce checks and updates DialogShownStore, and onDismiss notifies an optional listener.
 */
package eu.syrelio.features.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.bumptech.glide.Glide;

import eu.syrelio.App;
import eu.syrelio.api.model.dialog.DialogButtonData;
import eu.syrelio.api.model.dialog.DialogData;

import java.util.Objects;

public class TaxiDialogFragment extends DialogFragment
{
    public interface DismissListener
    {
        void onDismissed();
    }

    /**
     * Not saved with the fragment, so the host must set it again after recreation.
     */
    private DismissListener dismissListener;

    private DialogData dialogData;
    private DialogAnswerSender answerSender;
    private DialogActionHandler actionHandler;
    private ImageView iconView;

    private boolean hasText( final String str )
    {
        return !TextUtils.isEmpty( str );
    }

    public static TaxiDialogFragment newInstance( final DialogData dialogData )
    {
        final Bundle arguments = new Bundle();
        arguments.putParcelable( "data", dialogData );

        final TaxiDialogFragment fragment = new TaxiDialogFragment();
        fragment.setArguments( arguments );

        return fragment;
    }

    private final DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick( final DialogInterface dialog, final int which )
        {
            // Default OK button: answers YES without running the action handler, unlike the custom
            // positive button.
            dismiss();
            answerSender.sendAnswer( dialogData.getID(), "YES" );
        }
    };

    private final DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick( final DialogInterface dialog, final int which )
        {
            dismiss();

            final String answer;

            // Maps the pressed button to an answer: negative sends NO, neutral sends LATER, and
            // positive runs the action first and then sends YES.
            switch ( which )
            {
                case DialogInterface.BUTTON_NEGATIVE:
                {
                    answer = "NO";
                }
                break;

                case DialogInterface.BUTTON_NEUTRAL:
                {
                    answer = "LATER";
                }
                break;

                case DialogInterface.BUTTON_POSITIVE:
                {
                    actionHandler.handleAction( dialogData );
                    answer = "YES";
                }
                break;

                // Any other button code dismisses the dialog but sends no answer.
                default:
                    return;
            }

            answerSender.sendAnswer( dialogData.getID(), answer );
        }
    };

    private void addButtons( final AlertDialog.Builder builder )
    {
        final DialogButtonData buttonData = dialogData.getDialogButtonData();

        // Custom buttons are used when at least one label is non-empty. For example, yes "Accept"
        // with an empty no and a null later gives only a positive button, while three empty labels
        // fall back to a single OK.
        boolean hasCustomButtons = buttonData != null &&
                                   (
                                       hasText( buttonData.getYes() ) ||
                                       hasText( buttonData.getNo() ) ||
                                       hasText( buttonData.getLater() )
                                   );

        if ( hasCustomButtons )
        {
            if ( hasText( buttonData.getYes() ) )
            {
                builder.setPositiveButton( buttonData.getYes(), buttonClickListener );
            }

            if ( hasText( buttonData.getNo() ) )
            {
                builder.setNegativeButton( buttonData.getNo(), buttonClickListener );
            }

            if ( hasText( buttonData.getLater() ) )
            {
                builder.setNeutralButton( buttonData.getLater(), buttonClickListener );
            }
        }
        else
        {
            builder.setPositiveButton( android.R.string.ok, okClickListener );
        }
    }

    private void loadImage()
    {
        // An empty or missing image hides the icon view so it takes no space.
        if ( !TextUtils.isEmpty( dialogData.getImage() ) )
        {
            // Glide loads the image asynchronously, bound to the host activity's lifecycle.
            Glide.with( requireActivity() ).load( dialogData.getImage() ).into( iconView );
            iconView.setVisibility( View.VISIBLE );
        }
        else
        {
            iconView.setVisibility( View.GONE );
        }
    }

    private static void showAndMark( final FragmentManager fm, final DialogData data, final DialogShownStore store )
    {
        newInstance( data ).show( fm, "dialog_dialog" );
        // The pair is marked as soon as show is requested, before the dialog has appeared.
        store.markShown( data.getOrderID(), data.getID() );
    }

    public static void showOnce( final FragmentManager fm, final DialogData data )
    {
        final DialogShownStore store = DialogShownStore.getInstance();

        // A pair already in the store is skipped without any feedback.
        if ( store.isShown( data.getOrderID(), data.getID() ) )
        {
            return;
        }

        showAndMark( fm, data, store );
    }

    @Override
    public Dialog onCreateDialog( final Bundle savedInstanceState )
    {
        // Inflated without a parent because setView later makes the dialog its container.
        final View view = View.inflate( getContext(), R.layout.fragment_taxi_dialog, null );
        this.iconView = view.findViewById( R.id.ivDialogImage );

        final AlertDialog.Builder builder = new AlertDialog.Builder( requireContext() );
        builder.setTitle( dialogData.getTitle() );
        builder.setMessage( dialogData.getText() );
        builder.setView( view );

        addButtons( builder );

        final AlertDialog dialog = builder.create();

        // Needs iconView, which was assigned from the inflated layout above, so it has to run
        // after that assignment.
        loadImage();

        return dialog;
    }

    public void setDismissListener( final DismissListener dismissListener )
    {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // requireNonNull fails at once if the fragment has no arguments, which is the case when it
        // was not made through newInstance.
        this.dialogData = Objects.requireNonNull( this.getArguments() ).getParcelable( "data" );
        this.answerSender = new ApiDialogAnswerSender( App.getInstance().getApiService() );
        // Built from the current host activity each time the fragment is created.
        this.actionHandler = new DialogActionHandler( requireActivity() );
    }

    @Override
    public void onDismiss( final DialogInterface dialog )
    {
        // The listener is notified before the base class handles the dismissal.
        if ( dismissListener != null )
        {
            dismissListener.onDismissed();
        }
        super.onDismiss( dialog );
    }
}
