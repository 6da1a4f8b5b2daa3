package eu.syrelio.text

import android.os.Parcel
import android.view.View
import android.widget.TextView
import eu.syrelio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TextTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aTextWithArgumentsSurvivesAParcelAndResolves() {
        val text: Text = Text.Plurals(R.plurals.validation_error_min_length, 3, 3)
        val parcel = Parcel.obtain()
        parcel.writeParcelable(text, 0)
        parcel.setDataPosition(0)

        val copy = parcel.readParcelable<Text>(Text::class.java.classLoader)!!

        assertEquals(text, copy)
        assertEquals("Please enter at least 3 characters", copy.resolve(context))
        parcel.recycle()
    }

    @Test
    fun bindingShowsTheTextAndHidesTheViewWhenEmpty() {
        val view = TextView(context)

        bindText(view, Text.LocalizedString(R.string.validation_error_required))
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("Please fill in this field", view.text.toString())
        NotificationBinder.bind(view, Text.Empty)
        assertEquals(View.GONE, view.visibility)
    }
}
