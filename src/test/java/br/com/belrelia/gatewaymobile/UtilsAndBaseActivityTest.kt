/*
 * Robolectric tests of the Utils helpers for Base64, SHA-256, hex and document formatting. They
 * also test the keyboard, toast and full-screen helpers that BaseActivity gives the card form.
 */
package br.com.belrelia.gatewaymobile

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import br.com.belrelia.gatewaymobile.ui.BaseActivity
import br.com.belrelia.gatewaymobile.utils.Utils
import kotlinx.android.synthetic.main.activity_load_transaction.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import br.com.belrelia.gatewaymobile.views.ui.LoadTransactionActivity

@RunWith(RobolectricTestRunner::class)
class UtilsAndBaseActivityTest {
    @get:Rule val app = AppTestRule()

    @Test
    fun base64AndSha256() {
        val long = "x".repeat(100)
        assertEquals("w6MgbMOp", Utils.encodeBase64("ã lé").take(8))
        // A 100-character input encodes with no line break and decodes back unchanged.
        assertFalse(Utils.encodeBase64(long).contains("\n"))
        assertEquals(long, Utils.decodeBase64(Utils.encodeBase64(long)))
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Utils.assignSha256("abc"))
        // Two lowercase digits per byte, with negatives read as unsigned: -1 gives ff and -128
        // gives 80.
        assertEquals("00057fff80", Utils.bytesToHex(byteArrayOf(0, 5, 127, -1, -128)))
    }

    @Test
    fun formatDocumentAndRandomString() {
        // 11 digits get the 3.3.3-2 mask, and 14 digits the 2.3.3/4-2 mask.
        assertEquals("123.456.789-01", Utils.formatDocument("12345678901"))
        assertEquals("12.345.678/0001-99", Utils.formatDocument("12345678000199"))
        // Punctuation is stripped first; the six digits left match neither length, so they come
        // back bare.
        assertEquals("123456", Utils.formatDocument("12.345-6"))
        val random = Utils.generateRandomString()
        assertTrue(random, random.matches(Regex("[0-9a-f]{7}")))
    }

    @Test
    fun baseActivityHelpers() {
        val form = app.choose(R.id.llGateway, LoadTransactionActivity::class.java)
        val keyboard = shadowOf(form.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        // showSoftKeyboard both focuses the field and opens the keyboard.
        form.showSoftKeyboard(form.etValue)
        assertTrue(form.etValue.hasFocus())
        assertTrue(keyboard.isSoftInputVisible)
        shadowOf(form).setCurrentFocus(form.etValue)
        form.hideSoftKeyboard()
        assertFalse(keyboard.isSoftInputVisible)

        form.showMessage("olá")
        assertEquals("olá", ShadowToast.getTextOfLatestToast())

        // hideNavigationBar is private, so it is called by reflection.
        BaseActivity::class.java.getDeclaredMethod("hideNavigationBar").apply { isAccessible = true }.invoke(form)
        val decor = form.window.decorView
        val hidden = decor.systemUiVisibility
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN,
                hidden and (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN))
        // Clearing the flags and dispatching the change makes the activity restore exactly the
        // flags it had set.
        decor.systemUiVisibility = 0
        decor.dispatchSystemUiVisibilityChanged(0)
        assertEquals(hidden, decor.systemUiVisibility)
    }
}
