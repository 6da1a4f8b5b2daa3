/*
 * Shows a camera barcode scanner overlay, decodes a single barcode in one of six formats and
 * passes its text to a caller-supplied callback before removing itself. addScannerFragment stores
 * the callback and adds the fragment under the tag and back stack name "BARCODE_SCANNER", unless a
 * fragment with that tag already exists. onViewCreated asks for camera permission with request
 * code 1, and onRequestPermissionsResult either starts scanning or shows the no-permission text.
 * onResume and onPause resume and pause the scanner view with the fragment. A successful scan or
 * the close button pops that back stack entry.
 */
package eu.syrelio.features.payment.addpaymentmethod.standard

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory

/**
 * Default callback, so barcodeCallback always holds a function; a scan before addScannerFragment
 * sets a callback has no effect.
 */
private object NoOpStringCallback : (String) -> Unit {
    override fun invoke(s: String) {
        // ignore
    }
}

class BarcodeScannerFragment : Fragment(R.layout.overlay_barcode_scanner) {
    /**
     * Can only be set through addScannerFragment because the setter is private.
     */
    var barcodeCallback: (String) -> Unit = NoOpStringCallback
        private set

    private fun startScanning() {
        requireView().findViewById<DecoratedBarcodeView>(R.id.vgScanner).visibility = View.VISIBLE

        // Only these six formats are decoded; barcodes in any other format are not reported.
        val formats = listOf(
            BarcodeFormat.QR_CODE,
            BarcodeFormat.UPC_E,
            BarcodeFormat.CODE_39,
            BarcodeFormat.ITF,
            BarcodeFormat.CODE_128,
            BarcodeFormat.PDF_417,
        )

        requireView().findViewById<DecoratedBarcodeView>(R.id.vgScanner)
            .decoderFactory = DefaultDecoderFactory(formats)
        // decodeSingle reports one result only, and the fragment then removes itself, so each
        // added instance delivers at most one scan.
        requireView().findViewById<DecoratedBarcodeView>(R.id.vgScanner)
            .decodeSingle(object : BarcodeCallback {
                override fun barcodeResult(result: BarcodeResult) {
                    // The callback runs before the pop, so the caller gets the text while this
                    // fragment is still attached.
                    barcodeCallback.invoke(result.text)
                    popScanner()
                }
            })
    }

    private fun popScanner() {
        // Pops the entry named "BARCODE_SCANNER" and every entry above it; the name must match the
        // one used in addScannerFragment.
        parentFragmentManager.popBackStack("BARCODE_SCANNER", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun addScannerFragment(@IdRes container: Int, fragmentManager: FragmentManager, callback: (String) -> Unit) {
        // The callback is stored before the checks, so a call that returns early still replaces
        // this instance's callback.
        this.barcodeCallback = callback

        var found = fragmentManager.findFragmentByTag("BARCODE_SCANNER")

        // A different fragment already holds the tag: record a non-fatal exception and do not add
        // this one.
        if (found != null && found != this@BarcodeScannerFragment) {
            // found a different one?
            FirebaseCrashlytics.getInstance().recordException(IllegalStateException("other scanner already in use?"))
            return
        }

        if (found == this@BarcodeScannerFragment) {
            // is already in use here.
            return
        }

        // Adds to the back stack so popScanner and the system back action can remove the overlay.
        fragmentManager.beginTransaction()
            .add(container, this, "BARCODE_SCANNER")
            .addToBackStack("BARCODE_SCANNER")
            .commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scanning starts only from the permission result, not from here; request code 1 must
        // match the check below.
        requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)

        requireView().findViewById<ImageButton>(R.id.action_close).setOnClickListener {
            popScanner()
        }
    }

    override fun onResume() {
        super.onResume()

        // The scanner view's camera runs only while the fragment is resumed.
        requireView().findViewById<DecoratedBarcodeView>(R.id.vgScanner)
            .resume()
    }

    override fun onPause() {
        super.onPause()

        requireView().findViewById<DecoratedBarcodeView>(R.id.vgScanner)
            .pause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        if (requestCode == 1) {
            // An empty permissions array is treated as a cancelled request, leaving both views as
            // they were.
            if (permissions.isEmpty()) {
                // cancelled.
                return
            }

            // Scanning starts only if every returned grant result is PERMISSION_GRANTED; otherwise
            // the scanner is hidden and the no-permission text shown.
            if (grantResults.all {
                    it == PackageManager.PERMISSION_GRANTED
                }) {
                // Permission has been granted
                startScanning()
                requireView().findViewById<DecoratedBarcodeView>(R.id.vgScanner).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvNoPermission).visibility = View.GONE
            } else {
                // Permission request was denied.
                requireView().findViewById<DecoratedBarcodeView>(R.id.vgScanner).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvNoPermission).visibility =
                    View.VISIBLE
            }
            return
        }

        // Other request codes go to the default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
