package eu.syrelio.forms

/** What a form option keeps of the product option it shows: its id, type and icon, and whether it may be edited. */
data class OptionForm(
        val id: String,
        val type: String,
        val icon: String?,
        val isReadonly: Boolean
)
