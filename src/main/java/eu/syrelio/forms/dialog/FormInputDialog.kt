/*
 * Shows a text-input dialog on each subscription and turns its buttons into a Maybe result. The
 * field starts with the option's text, and OK's enabled state follows the validator as the user
 * types. Disposing the subscription dismisses the dialog.
 */
package eu.syrelio.forms.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import eu.syrelio.forms.FormOption
import eu.syrelio.forms.R
import eu.syrelio.theme.ColorApplier
import eu.syrelio.theme.ProductColors
import io.reactivex.Maybe

/** A dialog to edit the text of a [FormOption.TextOption]. */
class FormInputDialog(private val context: Context) {

    /**
     * Shows the dialog on subscribe. OK is enabled only while [validator] accepts the text, and
     * emits the text; cancelling completes empty.
     */
    fun show(option: FormOption.TextOption, colors: ProductColors, validator: (String) -> Boolean): Maybe<String> =
            Maybe.create { emitter ->
                val view = LayoutInflater.from(context).inflate(R.layout.form_input_dialog, null)
                val input = view.findViewById<EditText>(R.id.form_input)
                input.setText(option.text)
                // OK emits the text first. The dismiss that follows calls onComplete, which the
                // finished Maybe ignores, so only Cancel or a back press ends it empty.
                val dialog = AlertDialog.Builder(context)
                        .setTitle(option.title.resolve(context))
                        .setView(view)
                        .setPositiveButton(android.R.string.ok) { _, _ -> emitter.onSuccess(input.text.toString()) }
                        .setNegativeButton(android.R.string.cancel, null)
                        .setOnDismissListener { emitter.onComplete() }
                        .create()
                // The positive button exists only once the dialog is shown, so its tint, its first
                // enabled state and the text watcher are set here.
                dialog.setOnShowListener {
                    val ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    ColorApplier.tintButton(ok, colors.primary)
                    ok.isEnabled = validator(input.text.toString())
                    input.doAfterTextChanged { ok.isEnabled = validator(it.toString()) }
                }
                // Dismissing here also runs the dismiss listener, whose onComplete is ignored
                // after disposal.
                emitter.setCancellable { dialog.dismiss() }
                dialog.show()
            }
}
