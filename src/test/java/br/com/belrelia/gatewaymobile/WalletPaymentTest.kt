/*
 * Robolectric tests of the QR wallet flow. The scanner is reached from the choose screen and a QR
 * code is painted into a camera preview frame. The tests then follow the screens that open and the
 * payments the local server stored.
 */
package br.com.belrelia.gatewaymobile

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.belrelia.gatewaymobile.constraints.Constraints
import br.com.belrelia.gatewaymobile.ui.error.ErrorActivity
import br.com.belrelia.gatewaymobile.ui.loadQrCode.LoadQrCodeActivity
import br.com.belrelia.gatewaymobile.ui.responseTransaction.ResponseTransactionActivity
import br.com.belrelia.gatewaymobile.ui.success.SuccessActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.android.synthetic.main.activity_response_transaction.*
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WalletPaymentTest {
    @get:Rule val app = AppTestRule()

    private fun scanner(granted: Boolean): LoadQrCodeActivity {
        // Granted before the screen opens; otherwise the screen requests CAMERA itself.
        if (granted) shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(Manifest.permission.CAMERA)
        return app.choose(R.id.llQrode, LoadQrCodeActivity::class.java)
    }

    /** Shows the QR code of [text] to the camera as a 640x480 NV21 preview frame. */
    private fun showToCamera(activity: LoadQrCodeActivity, text: String) {
        val view = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // The scanner view keeps its camera in a private field, which is read here by reflection.
        val camera = ZXingScannerView::class.java.getDeclaredField("camera").apply { isAccessible = true }
                .get(view) as Camera
        // matrix[x, y] takes column then row, while the Y plane below is row-major.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480)
        // The Y plane is followed by a half-size chroma plane, 640*480*3/2 = 460800 bytes in all;
        // chroma stays at the neutral 128.
        val frame = ByteArray(640 * 480 * 3 / 2) { 128.toByte() }
        // Dark modules get luminance 0 and light ones -1, which is 0xff as an unsigned byte.
        for (y in 0 until 480) for (x in 0 until 640) frame[y * 640 + x] = if (matrix[x, y]) 0 else -1
        // The shadow camera hands the frame to the preview callback that the scanner registered.
        shadowOf(camera).invokePreviewCallback(frame)
    }

    @Test
    fun scannedPaymentIsPaidAndShownOnTheWalletLayout() {
        val scanner = scanner(true)
        showToCamera(scanner, "paymentId=PAY-42;value=2500")
        assertEquals(View.VISIBLE, scanner.findViewById<View>(R.id.rlWait).visibility)
        val success = app.next(scanner, SuccessActivity::class.java)
        assertEquals(Constraints.EXTRA_PORTAL_WALLET, success.intent.getStringExtra(Constraints.EXTRA_PORTAL))
        val paid = app.server.payments.getValue("PAY-42")
        // The stored payment is the callback's body, so this status and the seven-character
        // transactionId came from the app.
        assertEquals(7 to "Realizado", paid.getAsJsonObject("paymentStatus").let { it.get("id").asInt to it.get("name").asString })
        assertEquals(7, paid.get("transactionId").asString.length)

        app.idle(600)
        val response = app.next(success, ResponseTransactionActivity::class.java)
        // A wallet payment passes an empty EXTRA_SUCCESS, and the response screen hides both the
        // gateway section and Copy.
        assertEquals("", response.intent.getStringExtra(Constraints.EXTRA_SUCCESS))
        assertEquals(View.GONE to View.GONE, response.llContentGateway.visibility to response.btnCopy.visibility)
        // Only the first ten characters, today's date as dd/MM/yyyy, are compared.
        assertEquals(SimpleDateFormat("dd/MM/yyyy").format(Date()), response.tvDateTransactionWallet.text.substring(0, 10))
        success.onBackPressed()
        assertFalse(success.isFinishing)
    }

    @Test
    fun qrCodeNamingNoPaymentShowsTheServersMessage() {
        val scanner = scanner(true)
        // Text without paymentId and value gets a 404 whose reason phrase the error screen shows,
        // and nothing is stored.
        showToCamera(scanner, "hello")
        val error = app.next(scanner, ErrorActivity::class.java)
        assertEquals("QR code names no payment", error.findViewById<TextView>(R.id.tvErrorMessage).text)
        assertTrue(app.server.payments.isEmpty())
    }

    @Test
    fun deniedCameraShowsTheWarning() {
        val scanner = scanner(false)
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).lastRequestedPermission.requestedPermissions[0])
        // The denial is delivered by hand; the screen then shows warning_camera and keeps its
        // content visible.
        scanner.onRequestPermissionsResult(99, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(scanner.getString(R.string.warning_camera), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, scanner.findViewById<View>(R.id.rlContent).visibility)
    }
}
