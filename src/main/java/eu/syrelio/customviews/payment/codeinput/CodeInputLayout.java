/*
 * Collects a four-character payment code and hands it to a submitter, then passes the submitter's
 * outcome on to the host. The pin field's text watcher enables an external next button only at
 * length 4. Either finishing the pin or tapping that button calls submitCode on the submitter that
 * setPaymentProcessID builds. That submitter is given this layout, which as a PaymentCodeListener
 * gets showError for a rejected code and forwardProcess for a result that goes on to the
 * CodeInputCallback. Hosts set the process ID and the next button before input arrives.
 */
package eu.syrelio.customviews.payment.codeinput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.alimuzaffar.lib.pin.PinEntryEditText;

import eu.syrelio.App;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.payment.process.PaymentProcess;
import eu.syrelio.customviews.dialogs.AlertDialogs;
import eu.syrelio.features.analytics.Analytics;

import common.ui.util.KeyboardUtils;
import util.ui.text.SimpleTextWatcher;

public class CodeInputLayout extends LinearLayout implements PaymentCodeListener
{
    public interface CodeInputCallback
    {
        void onProcess( final PaymentProcess process );
    }

    /**
     * Null until setPaymentProcessID runs, and replaced by a new submitter on each call.
     */
    private CodeSubmitter submitter;

    public PinEntryEditText pinEntry;
    public TextView descriptionView;
    private Button nextButton;
    private CodeInputCallback callback;

    public CodeInputLayout( final Context context,
                            final AttributeSet attrs )
    {
        super( context, attrs );

        initView();
    }

    private void updateNextButton( final int length )
    {
        // Enabled only at exactly four characters, so both three and five characters disable it.
        nextButton.setEnabled( length == 4 );
    }

    private void initView()
    {
        setOrientation( VERTICAL );

        inflate( getContext(), R.layout.custom_code_input_layout, this );

        descriptionView = findViewById( R.id.tvDescription );

        pinEntry = findViewById( R.id.txt_pin_entry );
        // Submits as soon as the field reports the pin complete, without waiting for the next
        // button.
        pinEntry.setOnPinEnteredListener( pinListener );
        pinEntry.addTextChangedListener( new SimpleTextWatcher()
        {
            @Override
            public void onTextUpdated( final String text )
            {
                updateNextButton( text.length() );
            }
        } );
    }

    @Override
    public void showError( final BackendError error )
    {
        // Logs the invalid-code analytics event, then shows the backend error to the user in a
        // dialog.
        Analytics.trackEvent( "PAYMENT", "PAYMENT_INVALID_AUTH_CODE" );
        AlertDialogs.showError( getContext(),  error );
    }

    @Override
    public void forwardProcess( final PaymentProcess process )
    {
        // The result is dropped when no callback has been set.
        if ( callback != null )
        {
            callback.onProcess( process );
        }
    }

    public void setCodeInputCallback( final CodeInputCallback callback )
    {
        this.callback = callback;
    }

    public void setDescriptionText( final String text )
    {
        descriptionView.setText( text );
    }

    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( final View v )
        {
            submitter.submitCode( pinEntry.getText().toString() );
        }
    };

    private final PinEntryEditText.OnPinEnteredListener pinListener = new PinEntryEditText.OnPinEnteredListener()
    {
        @Override
        public void onPinEntered( final CharSequence text )
        {
            // Repeats the four-character rule of the button; the null check skips submission when
            // no process ID has been set yet.
            if ( text.length() == 4 && submitter != null )
            {
                submitter.submitCode( text.toString() );
            }
        }
    };

    public void setNextButton( final Button nextButton )
    {
        this.nextButton = nextButton;
        this.nextButton.setOnClickListener( clickListener );
        // Brings the button in line with text typed before it was attached; for example, a field
        // already holding 4 digits enables it at once.
        updateNextButton( pinEntry.length() );
    }

    public void setPaymentProcessID( final String processID )
    {
        // Passes this layout so the submitter can report back through showError and
        // forwardProcess.
        this.submitter = new ProcessCodeSubmitter( this, App.getInstance().getApiService(), processID );
    }

    @Override
    public void setVisibility( final int visibility )
    {
        super.setVisibility( visibility );
        // Focus and keyboard are requested only on becoming visible; hiding the layout leaves them
        // as they are.
        if ( visibility == VISIBLE )
        {
            this.pinEntry.requestFocus();
            KeyboardUtils.showKeyboard( this.pinEntry );
        }
    }
}
