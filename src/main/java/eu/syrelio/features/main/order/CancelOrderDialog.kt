/*
 * Lets the user pick a cancellation reason for an order and reports it to the nearest parent
 * fragment, or to the activity, that implements CancelOrderCallback. newInstance stores the order
 * id and reason list as arguments. onCreateDialog reads them back, fills a list with the reason
 * titles and builds an AlertDialog around the inflated layout. Tapping a reason that does not
 * support a custom message sends it at once; otherwise the message field is shown, and the submit
 * button sends the reason with the entered text. Each send calls the callback and then dismisses
 * the dialog.
 */
package eu.syrelio.features.main.order

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.api.model.order.CriteriaReason
import eu.syrelio.api.model.order.SelectedStornoReason
import eu.syrelio.common.adapter.ReasonAdapter
import eu.syrelio.features.main.order.views.CancelOrderViewHolder
import java.util.ArrayList

class CancelOrderDialog : AppCompatDialogFragment() {

    interface CancelOrderCallback {
        fun onCancelRequested(cancelId: String, reason: SelectedStornoReason)
    }

    /**
     * A reason without a title is listed as an empty string, so list positions stay aligned with
     * indexes into reasons in the click handler.
     */
    private fun getReasonLabels() = Array(reasons.size) { reasons[it].title ?: "" }

    /**
     * Relies on onAttach having set the callback and onCreateDialog having set cancelId before any
     * click can reach it.
     */
    private fun sendCancellation(reasonId: String, text: String) {
        val reason = SelectedStornoReason().also {
            it.reasonID = reasonId
            it.setText(text)
        }
        cancelOrderCallback.onCancelRequested(cancelId, reason)
        dismiss()
    }

    private lateinit var cancelOrderCallback: CancelOrderCallback

    /**
     * Reads the lateinit selectedReason, so pressing submit before any reason was tapped throws.
     */
    private val submitListener = View.OnClickListener {
        sendCancellation(selectedReason.id, viewHolder.etReasonDescription.text.toString())
    }

    private lateinit var cancelId: String
    private lateinit var reasons: List<CriteriaReason>


    @Suppress("UNCHECKED_CAST")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing id argument becomes an empty string rather than failing.
        cancelId = arguments!!.getString(ARG_ID) ?: ""
        reasons = arguments!!.getSerializable(ARG_DATA) as List<CriteriaReason>
        val view = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_list_with_custom_message, null, false)

        val list = view.findViewById<ListView>(R.id.listStorno)

        viewHolder = CancelOrderViewHolder(view).also { it.btnSubmit.setOnClickListener(submitListener) }
        return activity!!.let {
            AlertDialog.Builder(it).apply {
                list.adapter = ReasonAdapter(this@CancelOrderDialog.context, getReasonLabels())
                list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                    selectedReason = reasons[position]
                    // Reasons that allow a custom message wait for the submit button instead of
                    // sending immediately.
                    if (selectedReason.supportsCustomMessage) {
                        viewHolder.vgStorno.visibility = View.VISIBLE
                        viewHolder.etReasonDescription.setSelection(0)
                    } else {
                        sendCancellation(selectedReason.id, "")
                    }
                }

                setView(view)
                setTitle(R.string.order_storno_button_title)
            }.create()
        }
    }

    private lateinit var selectedReason: CriteriaReason
    private lateinit var viewHolder: CancelOrderViewHolder

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Looks through the parent fragments first, then falls back to the activity
        val parent = generateSequence<Fragment>(this) { it.parentFragment }
                .firstOrNull { it is CancelOrderCallback } ?: activity
        // The sequence starts at this fragment itself, so the dialog is checked before its
        // parents. If nothing implements the callback, attaching throws.
        cancelOrderCallback = parent as? CancelOrderCallback
                ?: throw IllegalStateException("Parent does not implement ${CancelOrderCallback::class.java.simpleName}")
    }

    companion object {

        private const val ARG_ID = "id"
        private const val ARG_DATA = "data"

        @JvmStatic
        fun newInstance(cancelId: String, reasons: List<CriteriaReason>): CancelOrderDialog = CancelOrderDialog().also {
            it.arguments = Bundle().also { args ->
                val items = when (reasons) {
                    is ArrayList -> reasons
                    else -> ArrayList(reasons)
                }
                args.putSerializable(ARG_DATA, items)
                args.putString(ARG_ID, cancelId)
            }
        }

    }

}
