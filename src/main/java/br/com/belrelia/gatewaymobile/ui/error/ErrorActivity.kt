/*
 * Shows a failure screen with an error GIF that plays once and the message from an Error object
 * passed as JSON in the launching intent. The JSON is written with Gson by
 * LoadQrCodeActivity.onError under the same extra key, so both sides must keep that key and the
 * model class in step.
 */
package br.com.belrelia.gatewaymobile.ui.error

import android.os.Bundle
import android.widget.TextView

import br.com.belrelia.gatewaymobile.R
import br.com.belrelia.gatewaymobile.constraints.Constraints
import br.com.belrelia.gatewaymobile.model.Error
import br.com.belrelia.gatewaymobile.ui.BaseActivity

import com.google.gson.Gson

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class ErrorActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)
        init()
    }

    private fun init() {
        val gifFromResource = GifDrawable(resources, R.drawable.error_1)
        // The listener runs when a loop of the animation completes, and stopping there keeps the
        // GIF from looping again.
        gifFromResource.addAnimationListener {
            gifFromResource.stop()
        }
        findViewById<GifImageView>(R.id.ivErrorGif).setImageDrawable(gifFromResource)
        hideSoftKeyboard()
        // extras!! throws if the activity was started without extras, so every launcher must add
        // the EXTRA_ERROR string.
        val error = Gson().fromJson(intent.extras!!.getString(Constraints.EXTRA_ERROR), Error::class.java)
        findViewById<TextView>(R.id.tvErrorMessage).text = error.message
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }


}
