/*
 * Boots the app against StubBackend, signs a user in and launches the first screen through
 * HomeStart. It then walks the visible view tree, printing each view with its text, and renders
 * the decor view into a PNG. The backend is stopped in finally, so a failed launch does not leave
 * it running. The only assertion is that at least one visible text was found.
 */
package eu.syrelio

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.stubs.backend.StubBackend
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * The start command (README): the backend stand-in, then the manifest's launcher through the
 * real App for a signed-in user; prints what the first screen shows and saves it as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun start() {
        val backend = StubBackend.start()
        try {
            val start = HomeStart(RuntimeEnvironment.getApplication() as App, backend)
            start.signIn()
            // use closes the controller after the block, even when an assertion inside it throws.
            start.launch().use { controller ->
                val screen = controller.get().window.decorView
                val texts = mutableListOf<String>()
                println("START ${controller.get().javaClass.name}")
                describe(screen, 0, texts)
                // Each side is clamped to 1 because Bitmap.createBitmap rejects a zero width or
                // height, which a decor view that was never laid out reports.
                val shot = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                screen.draw(Canvas(shot))
                // The path is relative to the test's working directory; if the target folder does
                // not exist, the stream throws.
                FileOutputStream("target/start.png").use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("START screenshot target/start.png ${screen.width}x${screen.height}")
                assertTrue(texts.isNotEmpty())
            }
        } finally {
            backend.stop()
        }
    }

    /** The visible views, one a line, with their texts. */
    private fun describe(view: View, depth: Int, texts: MutableList<String>) {
        // Returning on a non-visible view skips its whole subtree, so children of a hidden group
        // are left out even when they are visible themselves.
        if (view.visibility != View.VISIBLE) return
        // Blank texts count as no text: they are neither collected nor quoted in the printed line.
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        text?.let { texts += it }
        println("START " + "  ".repeat(depth) + view.javaClass.simpleName + (text?.let { " \"$it\"" } ?: ""))
        if (view is ViewGroup) (0 until view.childCount).forEach { describe(view.getChildAt(it), depth + 1, texts) }
    }
}
