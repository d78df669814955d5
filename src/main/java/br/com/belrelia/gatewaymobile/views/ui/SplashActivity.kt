package br.com.belrelia.gatewaymobile.views.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.support.v7.app.AppCompatActivity
import android.view.View
import br.com.belrelia.gatewaymobile.R
import br.com.belrelia.gatewaymobile.ui.choose.ChooseActivity

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        init()

    }

    private fun init(){
        // Lets code on the main thread do disk and network access without StrictMode penalties for
        // the rest of the process.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        val decorView = window.decorView
        // Lay out the content behind the status bar.
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = uiOptions

        // Opens the choose screen after 3 seconds and finishes the splash, unless the user left it
        // first.
        Handler().postDelayed({
            if (isFinishing) return@postDelayed
            val mainIntent = Intent(this@SplashActivity, ChooseActivity::class.java)
            this@SplashActivity.startActivity(mainIntent)
            finish()
        }, 3000)
    }
}
