/*
 * Plays a success GIF and, once the animation reports a completed loop, moves on to
 * ResponseTransactionActivity. The listener stops the GIF, parses the EXTRA_SUCCESS JSON into a
 * Response and passes it to sendResponseActivity. That method decides what the next screen
 * receives: the re-serialized JSON, or an empty string when the EXTRA_PORTAL extra is set. Back
 * presses are ignored while this screen is shown.
 */
package br.com.belrelia.gatewaymobile.ui.success

import android.content.Intent
import android.os.Bundle

import br.com.belrelia.gatewaymobile.R
import br.com.belrelia.gatewaymobile.constraints.Constraints
import br.com.belrelia.gatewaymobile.model.Response
import br.com.belrelia.gatewaymobile.ui.BaseActivity
import br.com.belrelia.gatewaymobile.ui.responseTransaction.ResponseTransactionActivity

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_success.*

import pl.droidsonroids.gif.AnimationListener
import pl.droidsonroids.gif.GifDrawable

class SuccessActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success)
        init()
    }

    private fun init() {
        val gifDrawable = GifDrawable(resources, R.drawable.success_2)
        gifDrawable.addAnimationListener(AnimationListener {
            // Stopping playback ends looping, so the next screen is started after the first
            // completed loop.
            gifDrawable.stop();
            val responseString = intent.extras!!.getString(Constraints.EXTRA_SUCCESS)
            var response : Response? = Gson().fromJson(responseString, Response::class.java)
            startActivity(sendResponseActivity(response))
        })
        ivSuccessGif.setImageDrawable(gifDrawable)
        hideSoftKeyboard()

    }

    private fun sendResponseActivity(response: Response?): Intent {
        val nextActivity = Intent(this, ResponseTransactionActivity::class.java)
        // A null result means the portal extra is absent; any value, even an empty one, takes the
        // else branch.
        if (intent.extras!!.getString(Constraints.EXTRA_PORTAL) == null) {
            // The JSON is rebuilt from the parsed model, so only what Response holds reaches the
            // next screen.
            nextActivity.putExtra(Constraints.EXTRA_SUCCESS, Gson().toJson(response))
        } else {
            // An empty string is what makes ResponseTransactionActivity skip parsing and show its
            // wallet panel.
            nextActivity.putExtra(Constraints.EXTRA_SUCCESS, "")
        }
        return nextActivity

    }


    override fun onBackPressed(){
    }
}
