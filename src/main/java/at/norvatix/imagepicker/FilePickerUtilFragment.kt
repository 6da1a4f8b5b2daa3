/*
 * A fragment with no UI that opens one system chooser holding a document picker, camera apps,
 * media-store pick apps and an optional delete entry, then turns the chosen content into a local
 * file Uri. startImagePicker stores the callback and args and builds the intents.
 * createCameraIntent also records the camera output Uri in tempUri, which grantUriToPackages then
 * shares with camera apps. onActivityResult dispatches on the result code and copies the picked
 * content into a temp file off the main thread before calling back. tempUri, directory and args
 * are saved across recreation, but the callbacks are not, so they must be set again through
 * setCallbacks or setListener.
 */
package at.norvatix.imagepicker

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.LabeledIntent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import timber.log.Timber

class FilePickerUtilFragment : Fragment() {

    /**
     * onResult receives false when the chooser is cancelled or the copy yields nothing, and true
     * for result code -32.
     */
    fun interface ResultListener {
        fun onResult(isOk: Boolean)
    }

    /**
     * Serves as the lazy initializer of defaultUri, so the Uri is parsed only on first access.
     */
    private object EmptyUriProvider : () -> Uri {
        override fun invoke(): Uri = Uri.parse("empty://no_image")
    }

    /**
     * Drops the Bundle so that a one-argument listener fits the callback field.
     */
    private class ResultCallbackAdapter(private val listener: (Uri) -> Unit) : (Uri, Bundle) -> Unit {
        override fun invoke(uri: Uri, bundle: Bundle) {
            listener(uri)
        }
    }

    /**
     * Has the same shape as ResultCallbackAdapter and is used by pickImage.
     */
    private class ListenerAdapter(private val listener: (Uri) -> Unit) : (Uri, Bundle) -> Unit {
        override fun invoke(uri: Uri, bundle: Bundle) {
            listener(uri)
        }
    }

    /**
     * Runs inside Observable.defer, so every retry opens the stream again and writes a fresh temp
     * file in the default temp directory. Any IOException, or a null stream hitting input!!,
     * surfaces as an error that RetryFunction handles.
     */
    private class CopyUriToFileCallable(
        private val context: Context,
        private val uri: Uri
    ) : Callable<ObservableSource<out Uri>> {
        @Throws(IOException::class)
        override fun call(): ObservableSource<out Uri> {
            val parcelFileDescriptor = context.contentResolver.openInputStream(uri)
            val file = parcelFileDescriptor.use { input ->
                val tmpFile = File.createTempFile("file", ".${uri.getFileExtension(context)}")
                val out = FileOutputStream(tmpFile)
                // close both streams once the copy is done
                out.use { input!!.copyTo(it) }
                tmpFile
            }
            val newUri = Uri.fromFile(file)
            return Observable.just(newUri)
        }
    }

    /**
     * Pairs each error with 1 and then 2, so the first failure waits 20^1 = 20 ms and the second
     * waits 20^2 = 400 ms before resubscribing. A third error finds the range exhausted, so the
     * zipped stream completes and retryWhen completes the copy without emitting.
     */
    private object RetryFunction : Function<Observable<Throwable>, ObservableSource<*>> {
        override fun apply(errors: Observable<Throwable>): ObservableSource<*> =
            errors.zipWith(Observable.range(1, 2), RetryDelay).flatMap { it }

        private object RetryDelay : BiFunction<Throwable, Int, Observable<Long>> {
            override fun apply(t1: Throwable, t2: Int): Observable<Long> = retryDelay(t1, t2)

            fun retryDelay(err: Throwable, i: Int): Observable<Long> {
                Timber.d("Retrying: ${err.message}")
                return if (i <= 2) {
                    Observable.timer(20.0.pow(i.toDouble()).toLong(), TimeUnit.MILLISECONDS)
                } else Observable.error(err)
            }
        }
    }

    /**
     * Registered in onAttach for the "fix_permission" action and unregistered in onDetach; it only
     * logs what it receives.
     */
    private class PermissionFixReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Timber.d("received $intent")
        }
    }

    /**
     * Subfolder under the app's external Pictures directory where camera photos are created.
     */
    private lateinit var directory: String
    private lateinit var receiver: BroadcastReceiver
    /**
     * FileProvider Uri handed to camera apps as EXTRA_OUTPUT; it is read back when the result
     * carries no data.
     */
    private var tempUri: Uri? = null
    private var callback: ((Uri, Bundle) -> Unit)? = null
    private var cancelListener: ResultListener? = null
    /**
     * Caller-supplied bundle that is passed unchanged to the callback and kept across recreation.
     */
    private var args: Bundle = Bundle.EMPTY

    /**
     * The name is built from "JPEG_", a yyyyMMdd_HHmmss timestamp and "_", and createTempFile
     * appends unique digits and ".jpg". Only the first external files directory is used, and the
     * result of mkdirs is ignored.
     */
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val imageFileName = "JPEG_$timeStamp" + "_"
        val outputDir = ContextCompat.getExternalFilesDirs(context!!, Environment.DIRECTORY_PICTURES)
        val startDir = File(outputDir.first(), directory)
        startDir.mkdirs()
        return createTempImageFile(imageFileName, ".jpg", startDir)
    }

    /**
     * Returns null, and reports to Crashlytics, when no activity handles image capture or the file
     * cannot be created. On success it overwrites tempUri as a side effect.
     */
    private fun createCameraIntent(): Intent? {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(context!!.packageManager) != null) {
            val photoFile: File = try {
                createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                FirebaseCrashlytics.getInstance().recordException(ex)
                return null
            }
            // Continue only if the File was successfully created
            val photoURI: Uri = FileProvider.getUriForFile(
                context!!,
                "${requireContext().packageName}.fileprovider",
                photoFile
            )
            tempUri = photoURI
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return intent
        }
        FirebaseCrashlytics.getInstance().recordException(IllegalStateException("Could not resolve activity"))
        return null
    }

    /**
     * Runs only when hasCameraPermission returns true, that is, when CAMERA is declared but not
     * yet granted. Each camera intent is then routed through PermissionActivity, and null entries
     * stay null.
     */
    private fun buildLabeledIntents(intents: Array<Intent?>): Array<Intent?> {
        if (!hasCameraPermission()) return intents
        val permission = Manifest.permission.CAMERA
        val packageManager = requireContext().packageManager
        return intents.map { intent ->
            intent?.let {
                createLabeledIntent(
                    packageManager,
                    it,
                    PackageManager.GET_RESOLVED_FILTER or PackageManager.GET_META_DATA,
                    arrayOf(permission)
                )
            }
        }.toTypedArray()
    }

    /**
     * Must run after createCameraIntent has set tempUri. A package that owns several matching
     * activities is granted once for each of them.
     */
    private fun grantUriToPackages(intents: Array<Intent?>) {
        val packageManager = context!!.packageManager
        // get all packages to grant them permission
        intents.map { packageManager.queryIntentActivities(it!!, PackageManager.MATCH_DEFAULT_ONLY) }
            .flatten() // list of list resolveInfo with duplicates by package
            .map { it.activityInfo.packageName }
            .forEach { packageName ->
                context!!.grantUriPermission(
                    packageName,
                    tempUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
    }

    /**
     * Makes one explicit copy of the intent for each activity that resolves it, so each app shows
     * as its own chooser entry; a null intent gives an empty array.
     */
    private fun createIntentsForApps(intent: Intent?): Array<Intent?> {
        val packageManager = context!!.packageManager
        if (intent == null) return emptyArray()
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            .mapIndexed { _, resInfo ->
                val packageName = resInfo.activityInfo.packageName
                val cameraIntent = Intent(intent)
                cameraIntent.component = ComponentName(packageName, resInfo.activityInfo.name)
                cameraIntent
            }.toTypedArray<Intent?>()
    }

    /**
     * From KitKat on it uses ACTION_OPEN_DOCUMENT, otherwise ACTION_GET_CONTENT; EXTRA_LOCAL_ONLY
     * asks for content already on the device.
     */
    private fun createPickIntent(mediaType: String): Intent {
        val pickIntent: Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            pickIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        } else {
            pickIntent = Intent(Intent.ACTION_GET_CONTENT)
        }
        pickIntent.type = mediaType
        pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        return pickIntent
    }

    // true if the camera permission is declared in the manifest but not granted yet
    private fun hasCameraPermission(): Boolean {
        val packageManager = requireContext().packageManager
        val info = packageManager.getPackageInfo(requireContext().packageName, PackageManager.GET_PERMISSIONS)
        val permissions = info.requestedPermissions
        val index = permissions.indexOf(Manifest.permission.CAMERA)
        if (index == -1) return false
        // A zero result means the granted bit is clear for CAMERA, so the method returns true
        // exactly when the permission is still missing.
        val flag = info.requestedPermissionsFlags[index] and PackageInfo.REQUESTED_PERMISSION_GRANTED
        return flag == 0
    }

    /**
     * The title and icon come from the first non-zero resource among the resolve info, the
     * activity and the application. For example, label ids 0, 0 and X give X, and all zeros give
     * 0.
     */
    private fun createLabeledIntent(
        packageManager: PackageManager,
        baseIntent: Intent,
        flags: Int,
        permissions: Array<String>
    ): Intent {
        val info = packageManager.resolveActivity(baseIntent, flags)
        // The labeled entry launches PermissionActivity carrying the base intent and permissions,
        // not the camera app directly.
        val permissionIntent = PermissionActivity.createIntent(requireContext(), baseIntent, permissions)
        val activityInfo = info.activityInfo
        val applicationInfo = activityInfo.applicationInfo
        val intentTitle = arrayOf(info.labelRes, activityInfo.labelRes, applicationInfo.labelRes)
            .firstOrNull { it != 0 } ?: 0
        val intentIcon = arrayOf(info.icon, activityInfo.icon, applicationInfo.icon)
            .firstOrNull { it != 0 } ?: 0
        return LabeledIntent(permissionIntent, activityInfo.packageName, intentTitle, intentIcon)
    }

    /**
     * Picks an image using an activity and returns a uri in the result callback
     * @param label Optional label for a delete icon
     */
    @JvmOverloads
    fun pickImage(
        mediaType: String = "image/*",
        @StringRes label: Int = 0,
        args: Bundle = Bundle.EMPTY,
        listener: (Uri) -> Unit
    ) {
        startImagePicker(mediaType, label, args, ListenerAdapter(listener))
    }

    @SuppressLint("QueryPermissionsNeeded")
    fun startImagePicker(
        mediaType: String,
        @StringRes label: Int,
        args: Bundle,
        listener: (Uri, Bundle) -> Unit
    ) {
        // These are stored before launching so that onActivityResult can deliver to them.
        callback = listener
        this.args = args

        // pick from a media store
        val pickIntent = createPickIntent(mediaType)

        val chooserIntent: Intent = Intent.createChooser(pickIntent, null)
        // A second source that picks images from the internal media store.
        val getByCameraIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI)
        getByCameraIntent.type = "image/*"

        val cameraIntent = createCameraIntent()
        val cameraIntents: Array<Intent?> = createIntentsForApps(cameraIntent)
        val getByCameraIntents: Array<Intent?> = createIntentsForApps(getByCameraIntent)

        // The grants must happen before the chooser starts, because camera apps write to tempUri.
        grantUriToPackages(cameraIntents) // needed for the start intent
        val intentsArray = buildLabeledIntents(cameraIntents) + getByCameraIntents

        // Add the delete button
        val chooserIntents = if (label != 0) {
            val deleteIntent = ImageDeleteActivity.createIntent(requireContext())
            val deleteImageLabeledIntent = LabeledIntent(
                Intent(deleteIntent),
                requireContext().packageName,
                label,
                R.drawable.ic_clear_image_24dp
            )
            intentsArray + deleteImageLabeledIntent
        } else {
            intentsArray
        }

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, chooserIntents)

        // Request code 13 is what routes the result back to the FILE_PICKER_REQUEST_CODE branch.
        startActivityForResult(chooserIntent, FILE_PICKER_REQUEST_CODE)
    }

    fun setListener(listener: (Uri) -> Unit, cancelListener: ResultListener?) {
        setCallbacks(ResultCallbackAdapter(listener), cancelListener)
    }

    /**
     * The callbacks are not saved in the instance state, so after recreation they must be set
     * again before a result arrives.
     */
    fun setCallbacks(listener: (Uri, Bundle) -> Unit, cancelListener: ResultListener?) {
        this.callback = listener
        this.cancelListener = cancelListener
    }

    @Suppress("DEPRECATION", "RedundantVisibilityModifier")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result code is RESULT_OK only if the user selects an image
        when (requestCode) {
            FILE_PICKER_REQUEST_CODE -> {
                // The cancel and -32 branches return before tempUri is cleared; every other result
                // code for this request clears it.
                when (resultCode) {
                    Activity.RESULT_CANCELED -> {
                        this.cancelListener?.onResult(false)
                        return
                    }
                    -32 -> {
                        this.cancelListener?.onResult(true)
                        return
                    }
                    Activity.RESULT_OK -> {
                        // Picked documents come back in data.data; camera apps that wrote to
                        // EXTRA_OUTPUT may return no data, so tempUri is used as the fallback.
                        val uri = data?.data ?: tempUri

                        if (uri != null) {
                            // copy the image to internal storage of the app
                            val ctx = context ?: return
                            ctx.grantUriPermission(
                                ctx.packageName,
                                uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                            )

                            // Errors are retried twice; after that onErrorResumeNext and
                            // defaultIfEmpty turn failure into Uri.EMPTY, which reports
                            // cancel(false). The returned Disposable is not kept.
                            Observable.defer(CopyUriToFileCallable(ctx, uri))
                                .retryWhen(RetryFunction).onErrorResumeNext(
                                    Observable.empty()
                                ).defaultIfEmpty(Uri.EMPTY).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                                    Consumer<Uri> {
                                        if (it == Uri.EMPTY) cancelListener?.onResult(false)
                                        else callback?.invoke(it, args)
                                    }
                                )
                        }
                    }
                    7777 -> {
                        callback?.invoke(defaultUri, args)
                    }
                }
                tempUri = null
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        receiver =
            PermissionFixReceiver()
        context.registerReceiver(receiver, IntentFilter("fix_permission"))
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        Timber.d("onCreate ${System.identityHashCode(this)}:$this savedState $savedState")
        // The directory comes from the fragment arguments first, then from the saved state, and
        // otherwise falls back to "tmp".
        directory = arguments?.getString(BUNDLE_ARG_DIR) ?: savedState?.getString(BUNDLE_ARG_DIR) ?: "tmp"
        // Restoring tempUri lets a camera result still be found after the activity was recreated
        // while the camera app was open.
        tempUri = savedState?.getParcelable(BUNDLE_TMP_URI)
        args = savedState?.getParcelable<Bundle>(BUNDLE_ARGS) ?: Bundle.EMPTY
    }

    override fun onDetach() {
        super.onDetach()
        activity?.unregisterReceiver(receiver)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(BUNDLE_TMP_URI, tempUri)
        outState.putString(BUNDLE_ARG_DIR, directory)
        outState.putParcelable(BUNDLE_ARGS, args)
    }

    companion object {
        private const val FILE_PICKER_REQUEST_CODE = 13
        private const val BUNDLE_ARG_DIR = "arg_dir"
        private const val BUNDLE_TMP_URI = "tmp_uri"
        private const val BUNDLE_ARGS = "args"

        /**
         * Parsed once on first access and shared by every instance.
         */
        @JvmStatic
        val defaultUri: Uri by lazy(EmptyUriProvider)

        private fun createTempImageFile(prefix: String, suffix: String, directory: File): File =
            File.createTempFile(prefix, suffix, directory)

        /**
         * Returns the fragment already added under the class's simple name, in which case the
         * directory argument is ignored. commitNow attaches a new fragment synchronously, so it is
         * ready on return; a null fragmentManager throws.
         */
        @JvmStatic
        fun newInstance(directory: String?, fragmentManager: FragmentManager?): FilePickerUtilFragment {
            val tag = FilePickerUtilFragment::class.java.simpleName
            var fragment = fragmentManager!!.findFragmentByTag(tag) as FilePickerUtilFragment?
            fragment?.let { return it }

            fragment = FilePickerUtilFragment()
            val args = Bundle()
            args.putString(BUNDLE_ARG_DIR, directory)
            fragment.arguments = args
            fragmentManager.beginTransaction().add(fragment, tag).commitNow()
            return fragment
        }
    }
}
