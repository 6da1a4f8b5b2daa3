/*
 * Displays a remaining amount with its currency symbol, an optional title, an optional text and an
 * OK button whose click handling the host supplies. The symbol and the amount are both formatted
 * by AmountFormatter from the same currency code.
 */
package eu.syrelio.customviews.payment.restamount;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.api.model.payment.process.RestAmount;
import eu.syrelio.common.AmountFormatter;
import eu.syrelio.customviews.payment.restamount.holder.RestAmountHolder;

public class RestAmountView extends LinearLayout
{

    private RestAmountHolder holder;

    public RestAmountView( final Context context,
                           final AttributeSet attrs )
    {
        super( context, attrs );

        initViews();
    }

    private void initViews()
    {
        inflate( getContext(), R.layout.custom_rest_amount, this );
        holder = new RestAmountHolder( this );
    }

    public void setRestAmount( final String currencyCode, final RestAmount restAmount )
    {
        holder.currencyView.setText( AmountFormatter.getCurrencySymbol( currencyCode ) );
        holder.amountView.setText( AmountFormatter.formatAmount( currencyCode, restAmount.getAmount(), true ) );

        // Title and text are written only when non-empty, so an empty or null value keeps whatever
        // the layout or an earlier call put there.
        if ( !TextUtils.isEmpty( restAmount.getTitle() ) )
        {
            holder.titleView.setText( restAmount.getTitle() );
        }

        if ( !TextUtils.isEmpty( restAmount.getText() ) )
        {
            holder.textView.setText( restAmount.getText() );
            // The text view is shown here but never hidden again, so a later call with empty text
            // leaves the earlier text visible.
            holder.textView.setVisibility( VISIBLE );
        }
    }

    public void setOnOkClickListener( final View.OnClickListener clickListener )
    {
        holder.okButton.setOnClickListener( clickListener );
    }
}
