/*
 * Scans a QR code with the camera, hands its text to the presenter, and routes the outcome to
 * SuccessActivity or ErrorActivity. The camera permission decides the first layout: if it is
 * already granted, the full-screen scanner shows at once; otherwise the permission result decides.
 * The presenter is created in init and gets this view in every onResume, which also starts the
 * camera when the scanner exists, while onPause stops it. A decoded code swaps in the layout that
 * holds the content and wait panels before showWait runs, since those panels exist only there.
 */
package br.com.belrelia.gatewaymobile.ui.loadQrCode

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import br.com.belrelia.gatewaymobile.R
import br.com.belrelia.gatewaymobile.constraints.Constraints
import br.com.belrelia.gatewaymobile.model.Error
import br.com.belrelia.gatewaymobile.ui.BaseActivity
import br.com.belrelia.gatewaymobile.ui.error.ErrorActivity
import br.com.belrelia.gatewaymobile.ui.success.SuccessActivity

import com.google.gson.Gson
import com.google.zxing.Result

import me.dm7.barcodescanner.zxing.ZXingScannerView

class LoadQrCodeActivity : BaseActivity(), ILoadQrCodeView, ZXingScannerView.ResultHandler {
    /**
     * Lateinit and assigned only once the camera permission is granted, so every use checks
     * isInitialized first.
     */
    private lateinit var mScannerView: ZXingScannerView
    private var presenter: ILoadQrCodePresenter? = null

    companion object {
        /**
         * Identifies this screen's permission request, so onRequestPermissionsResult handles only
         * its answer.
         */
        private var CAMERA_REQUEST_CODE = 99
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        // Created here, while the view is attached later in onResume, before any scan result can
        // arrive.
        presenter = LoadQrCodePresenter()
        if (checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
        } else {
            mScannerView = ZXingScannerView(this)
            setContentView(mScannerView)
        }

    }

    override fun onResume() {
        super.onResume()
        presenter!!.setView(this)
        // When permission was refused the scanner was never built, and touching it would throw.
        if(this::mScannerView.isInitialized) {
            mScannerView.setResultHandler(this)
            mScannerView.startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        if(this::mScannerView.isInitialized)
            mScannerView.stopCamera()

    }

    override fun showWait() {
        // Both panels come from activity_load_qrcode, so this works only after that layout has
        // been set, as handleResult does.
        findViewById<RelativeLayout>(R.id.rlContent).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlWait).visibility = View.VISIBLE
    }

    override fun hideWait() {
        findViewById<RelativeLayout>(R.id.rlContent).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlWait).visibility = View.GONE
    }

    override fun getContext(): Context {
        return this
    }

    override fun onError(error: Error) {
        val intent = Intent(this, ErrorActivity::class.java)
        // The Error travels as Gson JSON, which ErrorActivity parses back into the same class.
        intent.putExtra(Constraints.EXTRA_ERROR, Gson().toJson(error))
        startActivity(intent)
    }

    override fun onSuccess(message : String) {
        val intent = Intent(this, SuccessActivity::class.java)
        // Tags the success screen with the wallet flow alongside the message; the presenter passes
        // an empty message.
        intent.putExtra(Constraints.EXTRA_PORTAL, Constraints.EXTRA_PORTAL_WALLET)
        intent.putExtra(Constraints.EXTRA_SUCCESS, message)
        startActivity(intent)
    }


    /**
     * Permission
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_REQUEST_CODE) {
            // An empty grant array counts as a refusal.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The camera is not started here; onResume starts it once it sees the initialised
                // scanner.
                mScannerView = ZXingScannerView(this)
                setContentView(mScannerView)
            } else {
                // On refusal the static layout and a warning are shown; no scanner is built, so
                // later resumes skip the camera.
                setContentView(R.layout.activity_load_qrcode)
                Toast.makeText(this, getString(R.string.warning_camera), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun handleResult(result: Result?) {
        Log.i("result", result?.text)
        Log.i("result", result?.barcodeFormat.toString() )
        // Replaces the scanner view with the layout holding rlContent and rlWait, which showWait
        // must be able to find.
        setContentView(R.layout.activity_load_qrcode)
        showWait()
        // The document argument is a fixed string, and the code text is null when the scanner
        // passes a null result.
        presenter!!.readQrcode("00000000000000",result?.text )
    }


}
