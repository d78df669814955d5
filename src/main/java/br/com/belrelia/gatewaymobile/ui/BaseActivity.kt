/*
 * Shared base for the app's screens, giving subclasses helpers to hide or show the soft keyboard,
 * switch the window into sticky immersive mode and show short toasts. The helpers are independent
 * of each other and use only the activity's own window, focus and system services, so subclasses
 * can call them in any order once the window exists.
 */
package br.com.belrelia.gatewaymobile.ui

import android.app.Activity
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

open class BaseActivity : AppCompatActivity() {

    fun hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so the call is skipped and
        // nothing happens.
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(
                    Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocus.windowToken, 0)
        }
    }

    fun showSoftKeyboard(view: View) {
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE)
                as InputMethodManager
        // Focus is requested first because the input method shows the keyboard for the focused
        // view.
        view.requestFocus()
        imm.showSoftInput(view, 0)
    }

   protected fun hideNavigationBar() {

        // The flag set includes SYSTEM_UI_FLAG_IMMERSIVE_STICKY, which exists from KitKat (API
        // 19), so older devices keep their system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

            // Re-apply the immersive flags whenever the system bars come back
            decorView.setOnSystemUiVisibilityChangeListener { i ->
                if (i and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                    // Reached only when the reported bits have the fullscreen flag clear. Infix
                    // and binds tighter than ==, so a report of 0 gives 0 and FULLSCREEN, which is
                    // 0, and the same flag set as above is applied again.
                    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
            }
        }

    }

    /**
     * Uses a short duration and the activity as context, so it can be called from any subclass
     * screen.
     */
    fun showMessage(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

}
