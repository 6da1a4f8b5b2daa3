package at.norvatix.imagepicker

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

// The README's example of the library, word for word.
/** Lets the user pick a picture and keeps the picked image. */
class PictureActivity : FragmentActivity() {

    /** The picked picture: a copy in the default temp directory. */
    var picture: Uri? = null
    /** Set when the chooser was closed: true when the camera permission is denied for good. */
    var cancelled: Boolean? = null
    private lateinit var picker: FilePickerUtilFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment without a view; after the activity is recreated it is found again and listened to.
        picker = FilePickerUtilFragment.newInstance("pictures", supportFragmentManager)
        picker.setListener({ picture = it }, FilePickerUtilFragment.ResultListener { cancelled = it })
    }

    /** The chooser: camera apps, gallery apps and the documents. */
    fun pickPicture() = picker.pickImage { picture = it }
}

@RunWith(RobolectricTestRunner::class)
class FilePickerUtilFragmentTest {

    private lateinit var activity: PictureActivity

    @Before
    fun setUp() {
        // FileProvider keeps its roots in a static cache, which would still point at the files
        // folder of an earlier test
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        activity = Robolectric.buildActivity(PictureActivity::class.java).setup().get()
        // a camera app, so the chooser offers one
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(camera)
            addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    private fun answerChooser(resultCode: Int, data: Intent?) {
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, resultCode, data)
    }

    /** A gallery app's document: served as a content uri. */
    class GalleryProvider : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    @Test
    fun aPickedImageIsCopiedAndTheCopyDelivered() {
        val picked = File.createTempFile("picked", ".png", activity.cacheDir).apply { writeText("image bytes") }
        Robolectric.setupContentProvider(GalleryProvider::class.java, "com.example.gallery")
        activity.pickPicture()

        answerChooser(Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.example.gallery/${picked.name}")))
        // the copy runs on the io scheduler and is delivered on the main thread
        val deadline = System.currentTimeMillis() + 5000
        while (activity.picture == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val copy = File(activity.picture!!.path!!)
        assertNotEquals(picked, copy)
        assertEquals(".png", copy.name.substring(copy.name.lastIndexOf('.')))
        assertEquals("image bytes", copy.readText())
    }

    @Test
    fun aCancelledChooserDeliversACancel() {
        activity.pickPicture()

        answerChooser(Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(false, activity.cancelled)
        assertNull(activity.picture)
    }
}
