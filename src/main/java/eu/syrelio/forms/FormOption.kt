package eu.syrelio.forms

import eu.syrelio.text.Text

/**
 * One row of an options form, built from a product option ([form]). [T] is the kind of value
 * the row holds. Rows are immutable: an edit is a copy.
 */
sealed class FormOption<T> {

    abstract val form: OptionForm

    val id: String get() = form.id

    /** A switch labelled [text]. */
    data class BooleanOption(override val form: OptionForm, val text: Text, val value: Boolean) : FormOption<Boolean>()

    /** A free text [text] under the title [title], edited in a dialog. */
    data class TextOption(override val form: OptionForm, val title: Text, val text: String?) : FormOption<String?>()

    /** A pick among [choices], titled [text]. */
    sealed class ChoiceOption<T> : FormOption<T>() {
        abstract val text: Text
        abstract val choices: List<Choice>

        /** At most one choice, by its id. */
        data class SingleChoiceOption(
                override val form: OptionForm,
                override val text: Text,
                override val choices: List<Choice>,
                val selected: String?
        ) : ChoiceOption<String?>()

        /** Any number of choices, by their ids. */
        data class MultiChoiceOption(
                override val form: OptionForm,
                override val text: Text,
                override val choices: List<Choice>,
                val selected: List<String>
        ) : ChoiceOption<List<String>>()
    }

    data class Choice(val id: String, val text: Text)

    /** A row that only reports a tap; [data] is what it stands for, [value] what it is set to. */
    data class ClickOption<T>(override val form: OptionForm, val text: Text, val data: T, val value: Text = Text.Empty) : FormOption<T>()

    /** A button labelled [text]. */
    data class ButtonOption(override val form: OptionForm, val text: Text) : FormOption<Unit>()

    /** A line of text that a screen shows on its own, e.g. the payment line of an order; in a form, a row that reports a tap. */
    data class Line(override val form: OptionForm, val text: Text) : FormOption<Unit>()
}
