/*
 * Lays out one equal-width button per tip value in a horizontal row and tracks a single selected
 * value. setTipsData rebuilds the children so that child i always matches tips entry i, and
 * updateSelection relies on this to mark the button whose value equals selectedValue. A tap stores
 * the tapped value, refreshes the selection and then notifies the listener; setDefaultValue does
 * the same without notifying.
 */
package eu.syrelio.customviews.payment.tipsbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class TipsButtonView extends LinearLayout
{
    public interface TipsSelectedListener
    {
        void onTipSelected( final int selectedValue );
    }

    private List<Integer> tips;
    private TipsSelectedListener listener;
    /**
     * -1 stands for no selection, so no button is marked before a tap or a default value.
     */
    private int selectedValue = -1;

    public TipsButtonView( final Context context,
                           final AttributeSet attrs )
    {
        super( context, attrs );

        init();
    }

    // *************************************************************************************************************
    // *  PRIVATE
    // *************************************************************************************************************

    private void addTipButton( final int tipValue, final int padding )
    {
        final TipButtonView button = new TipButtonView( getContext() );
        button.setTipValue( tipValue );
        button.setOnClickListener( tipClickListener );
        // The value is stored as the tag so that the shared click listener can tell which button
        // was tapped.
        button.setTag( tipValue );

        // Zero width with weight 1 splits the row evenly between the buttons.
        final LayoutParams params = new LayoutParams( 0, LayoutParams.WRAP_CONTENT );
        params.weight = 1.0f;
        params.setMarginEnd( padding );

        button.setLayoutParams( params );
        addView( button );
    }

    private void updateSelection()
    {
        for ( int i = 0; i < tips.size(); i++ )
        {
            // Compares by value after unboxing; with tips 5, 10, 15 and selectedValue 10, only the
            // second child is selected.
            getChildAt( i ).setSelected( tips.get( i ) == selectedValue );
        }
    }

    private void init()
    {
        new Vector<>();
        setOrientation( HORIZONTAL );

        // The layout editor preview gets sample tips so the row is not empty there.
        if ( isInEditMode() )
        {
            setTipsData( Arrays.asList( 5, 10, 15 ) );
        }
    }

    // *************************************************************************************************************
    // *  LISTENERS
    // *************************************************************************************************************

    private final View.OnClickListener tipClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( final View v )
        {
            // Unboxes the Integer tag that addTipButton set.
            final int value = (int)v.getTag();

            setDefaultValue( value );

            if ( listener != null )
            {
                listener.onTipSelected( value );
            }
        }
    };

    // *************************************************************************************************************
    // * PUBLIC
    // *************************************************************************************************************

    public void setDefaultValue( final int value )
    {
        selectedValue = value;
        // Reads tips, so setTipsData must have run before this is called.
        updateSelection();
    }

    public void setTipsButtonValueChangedListener( final TipsSelectedListener listener )
    {
        this.listener = listener;
    }

    public void setTipsData( final List<Integer> tipsData )
    {
        // Clearing the old buttons first keeps child positions aligned with the new list.
        removeAllViews();

        tips = tipsData;

        // Converts 16dp to pixels for the current screen density.
        final int padding = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics() );

        for ( int i = 0; i < tips.size(); i++ )
        {
            // Every button except the last gets the end margin; for three tips the margins are
            // 16dp, 16dp and 0.
            addTipButton( tips.get( i ), ( i + 1 < tips.size() ? padding : 0 ) );
        }
    }
}
