// Stand-in for me.dm7.barcodescanner.zxing (barcodescanner), which no registry here serves: only
// the members that the app calls. It reads QR codes from the camera's preview frames with zxing.
package me.dm7.barcodescanner.zxing

import android.content.Context
import android.hardware.Camera
import android.widget.FrameLayout

import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

@Suppress("DEPRECATION")
class ZXingScannerView(context: Context) : FrameLayout(context), Camera.PreviewCallback {

    interface ResultHandler {
        fun handleResult(rawResult: Result?)
    }

    private var resultHandler: ResultHandler? = null
    private var camera: Camera? = null

    fun setResultHandler(resultHandler: ResultHandler) {
        this.resultHandler = resultHandler
    }

    fun startCamera() {
        camera = Camera.open()?.apply {
            setPreviewCallback(this@ZXingScannerView)
            startPreview()
        }
    }

    fun stopCamera() {
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    /** Decodes the frame's luminance (the Y plane of NV21); the first QR code found ends the scan. */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val result = try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: ReaderException) {
            return
        }
        camera.setPreviewCallback(null)
        resultHandler?.handleResult(result)
    }
}
