/*
 * Exercises FormOptionController through a minimal subclass that adds one row per loaded option.
 * The test sets two options, builds the models, inflates and binds the first row by hand, and
 * clicks its checkbox. The change callback must receive a ticked copy. The controller's options
 * must be replaced by a list holding that copy in the same place, still giving two rows.
 */
package eu.syrelio.forms

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.CheckBox
import eu.syrelio.R
import eu.syrelio.forms.models.FormOptionModel
import eu.syrelio.resource.Resource
import eu.syrelio.text.Text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FormOptionControllerTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    /**
     * The other two callbacks are empty lambdas; no rows are added when options.data is null.
     */
    private class OptionsController(onChanged: (FormOption<*>) -> Unit) : FormOptionController(onChanged, {}, {}) {
        override fun buildModels() {
            options.data?.forEach { addOption(it) }
        }
    }

    @Test
    fun tickingABooleanRowReportsACopyAndUpdatesTheOptions() {
        val changed = mutableListOf<FormOption<*>>()
        val controller = OptionsController { changed += it }
        val childSeat = FormOption.BooleanOption(OptionForm("A-KINDERSITZ", "Checkbox", null, false), Text.Plain("Child seat"), false)
        val note = FormOption.TextOption(OptionForm("A-TEXT", "Textfeld", null, false), Text.Plain("Note"), "Ring twice")
        controller.options = Resource.Success(listOf(childSeat, note))
        // Setting options schedules a model build on the main looper; idling runs it so that
        // copyOfModels is filled.
        shadowOf(Looper.getMainLooper()).idle()

        val model = controller.adapter.copyOfModels.first() as FormOptionModel
        // No RecyclerView is attached, so the row's view is inflated from the model's layout and
        // bound directly.
        val view = LayoutInflater.from(context).inflate(model.layout, null)
        model.bind(view)
        view.findViewById<CheckBox>(R.id.form_switch).performClick()

        // The callback gets a copy with value true, and childSeat itself keeps false; data class
        // equality is by value, so this expected copy compares equal to what was reported.
        val ticked = childSeat.copy(value = true)
        assertEquals(listOf(ticked), changed)
        assertEquals(Resource.Success(listOf(ticked, note)), controller.options)
        // Rebuilding after the change keeps one row per option instead of adding rows on top.
        assertEquals(2, controller.adapter.copyOfModels.size)
    }
}
