/*
 * Holds the views of the cancel dialog, each looked up once by id in the constructor: the reason
 * list, the free-text reason field, the submit button and a ViewGroup.
 */
package eu.syrelio.features.main.order.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import eu.syrelio.R;

/**
 * The views of dialog_list_with_custom_message.
 */
public class CancelOrderViewHolder {

    public final ListView listStorno;
    public final Button btnSubmit;
    public final EditText etReasonDescription;
    public final ViewGroup vgStorno;

    public CancelOrderViewHolder(View view) {
        listStorno = view.findViewById(R.id.listStorno);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        etReasonDescription = view.findViewById(R.id.etReasonDescription);
        vgStorno = view.findViewById(R.id.vgStorno);
    }
}
