/*
 * Robolectric tests of the card flow against the local HTTP server that AppTestRule starts and
 * points Constraints.URL_SERVER at. Each test reaches the form through the splash and choose
 * screens and clicks views found through Kotlin synthetic properties. Screen changes are followed
 * through started intents, and results are checked on the screens and in the bodies the server
 * keeps by request id.
 */
package br.com.belrelia.gatewaymobile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import br.com.belrelia.gatewaymobile.constraints.Constraints
import br.com.belrelia.gatewaymobile.model.Error
import br.com.belrelia.gatewaymobile.model.Response
import br.com.belrelia.gatewaymobile.ui.choose.ChooseActivity
import br.com.belrelia.gatewaymobile.ui.error.ErrorActivity
import br.com.belrelia.gatewaymobile.ui.loadQrCode.LoadQrCodeActivity
import br.com.belrelia.gatewaymobile.ui.responseTransaction.ResponseTransactionActivity
import br.com.belrelia.gatewaymobile.ui.success.SuccessActivity
import br.com.belrelia.gatewaymobile.views.ui.LoadTransactionActivity
import br.com.belrelia.gatewaymobile.views.ui.SplashActivity
import com.google.gson.Gson
import io.card.payment.CardIOActivity
import io.card.payment.CreditCard
import kotlinx.android.synthetic.main.activity_load_transaction.*
import kotlinx.android.synthetic.main.activity_response_transaction.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CardTransactionTest {
    /**
     * AppTestRule passes port 0, so a fresh server on a free port starts before each test and is
     * closed after it.
     */
    @get:Rule val app = AppTestRule()

    private fun form() = app.choose(R.id.llGateway, LoadTransactionActivity::class.java)

    /**
     * The eight text fields in order, then the selected brand and acquirer, so one list compares
     * the whole form.
     */
    private fun LoadTransactionActivity.fields() = listOf(tvCardNumber, tvExpireDate, tvCvv, tvName, etValue,
            etClientId, etApiKey, etSecretKey).map { it.text.toString() } +
            listOf(spBrand.selectedItem.toString(), spAcquirer.selectedItem.toString())

    private fun sent(success: SuccessActivity) =
            Gson().fromJson(success.intent.getStringExtra(Constraints.EXTRA_SUCCESS), Response::class.java).data!!

    @Test
    fun splashShowsItsLayoutThenChooseOpensEachJob() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val content = splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals(splash.getString(R.string.app_name), content.text)
        // A back press on the splash stops its timer, so after the full 3 s nothing has opened.
        splash.onBackPressed()
        app.idle(3000)
        assertNull(shadowOf(splash).nextStartedActivity)
        val choose = app.start()
        choose.findViewById<View>(R.id.llQrode).performClick()
        assertEquals(LoadQrCodeActivity::class.java.name, app.opened(choose))
        choose.findViewById<View>(R.id.llGateway).performClick()
        assertEquals(LoadTransactionActivity::class.java.name, app.opened(choose))
    }

    @Test
    fun presetsFillTheForm() {
        val form = form()
        val hmg = listOf("4111111111111111", "12/2030", "123", "CLIENTE HOMOLOGACAO", "1000",
                "hmg-client", "hmg-api-key", "hmg-secret-key", "Visa", "Cielo")
        assertEquals(hmg, form.fields())
        // Each radio button reloads its preset in full, and switching back to Hmg restores the
        // first values.
        form.rbProd.performClick()
        assertEquals(listOf("5555555555554444", "6/2031", "321", "CLIENTE PRODUCAO", "100",
                "prd-client", "prd-api-key", "prd-secret-key", "Mastercard", "Rede"), form.fields())
        form.rbHomolog.performClick()
        assertEquals(hmg, form.fields())
    }

    @Test
    fun cardScanFillsTheFormAndCancelLeavesIt() {
        val form = form()
        form.ivCard.performClick()
        // The card icon starts CardIOActivity for a result; both results below answer that same
        // intent.
        val scan = shadowOf(form).nextStartedActivityForResult.intent
        assertEquals(CardIOActivity::class.java.name, scan.component?.className)
        val before = form.fields()
        shadowOf(form).receiveResult(scan, Activity.RESULT_CANCELED, null)
        assertEquals(before, form.fields())
        // CreditCard takes number, expiry month, year, CVV, postal code and name; the form writes
        // the month without a leading zero, as "3/2027".
        val card = CreditCard("4000000000000002", 3, 2027, "987", null, "MARIA SILVA")
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, card))
        assertEquals(listOf("4000000000000002", "3/2027", "987", "MARIA SILVA"), form.fields().take(4))
    }

    @Test
    fun sendGoesThroughSuccessToTheResponseScreen() {
        val form = form()
        form.btnSend.performClick()
        assertEquals(View.VISIBLE, form.rlWait.visibility)
        val success = app.next(form, SuccessActivity::class.java)
        val sent = sent(success)
        // The pan keeps the first six and last four digits and stars the rest, so 16 digits give
        // six stars.
        assertEquals("411111******1111" to "AUTHORIZED", sent.pan to sent.status)
        assertEquals(1000, app.server.transactions.getValue(sent.requestId!!).get("value").asInt)

        // SuccessActivity opens the next screen on its own after a delay, which 600 ms of
        // main-looper time covers.
        app.idle(600)
        val response = app.next(success, ResponseTransactionActivity::class.java)
        assertNull(shadowOf(success).nextStartedActivity)
        val json = response.intent.getStringExtra(Constraints.EXTRA_SUCCESS)
        assertEquals(View.GONE, response.llContentWallet.visibility)
        // Each field of the answer lands in its own view; the amount shows as the bare number.
        assertEquals(listOf(sent.transactions!![0].createdAt, sent.requestId, sent.merchantOrderId, sent.pan, "1000",
                "AUTHORIZED", "CAPTURED", sent.signature),
                listOf(response.tvDateTransaction, response.tvRequestId, response.tvMerchantOrderid, response.tvPan,
                        response.tvAmount, response.tvStatus, response.tvLastTransactionStatus,
                        response.tvSignature).map { it.text.toString() })

        // Copy shares the JSON the screen received, unchanged, as plain text.
        response.btnCopy.performClick()
        val share = app.nextIntent(response)
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", json),
                listOf(share.action, share.type, share.getStringExtra(Intent.EXTRA_TEXT)))
        // Back is ignored here; only btnNew leaves this screen, for the choose screen.
        response.onBackPressed()
        assertFalse(response.isFinishing)
        response.btnNew.performClick()
        assertEquals(ChooseActivity::class.java.name, app.opened(response))
    }

    @Test
    fun sendWithSubmerchantSendsTheDocument() {
        val form = form()
        // A value with a decimal point is refused before sending, with invalid_value set on the
        // field.
        form.etValue.setText("10.50")
        form.btnSend.performClick()
        assertEquals(form.getString(R.string.invalid_value), form.etValue.error.toString())
        // Selecting Prd reloads its preset, value included, so the submerchant send below passes
        // the check.
        form.rbProd.performClick()
        form.btnSendSub.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etDocument).setText("12345678000199")
        dialog.findViewById<View>(R.id.btnSendDocument).performClick()
        assertFalse(dialog.isShowing)
        // The body that succeeded with the prd credentials carries the typed document and
        // tpAmbient "P".
        val received = app.server.transactions.getValue(sent(app.next(form, SuccessActivity::class.java)).requestId!!)
        assertEquals("12345678000199" to "P", received.get("cnpjSubmerchant").asString to received.get("tpAmbient").asString)
    }

    /**
     * Sends the form and expects ErrorActivity. The form must be back to its content with the wait
     * hidden, and the screen must show the message of the Error passed in EXTRA_ERROR.
     */
    private fun errorOf(form: LoadTransactionActivity): String {
        form.btnSend.performClick()
        val error = app.next(form, ErrorActivity::class.java)
        assertEquals(View.VISIBLE to View.GONE, form.rlContent.visibility to form.rlWait.visibility)
        val message = error.findViewById<TextView>(R.id.tvErrorMessage).text.toString()
        assertEquals(Gson().fromJson(error.intent.getStringExtra(Constraints.EXTRA_ERROR), Error::class.java).message, message)
        return message
    }

    @Test
    fun failedSendsShowTheServersMessageOrTheCode() {
        val form = form()
        // The server answers 401 with its message as the reason phrase, which becomes the Error's
        // message.
        form.etApiKey.setText("wrong-key")
        assertEquals("Invalid client id or API key", errorOf(form))
        // URL_SERVER is read again on each send, so the extra segment reaches every endpoint. The
        // server then answers 404 with a blank reason, and the app shows error_return with the
        // code.
        Constraints.URL_SERVER += "missing/"
        assertEquals(form.getString(R.string.error_return, "404"), errorOf(form))
        // With the server closed, the call fails without any answer, so only a non-blank message
        // is asserted.
        app.server.close()
        assertTrue(errorOf(form).isNotBlank())
    }
}
