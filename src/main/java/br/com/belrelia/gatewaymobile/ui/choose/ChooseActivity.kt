/*
 * Start screen offering two flows: tapping the gateway panel opens LoadTransactionActivity and
 * tapping the QR code panel opens LoadQrCodeActivity. The activity itself is the one click
 * listener shared by both panels. The back key is swallowed, so the user cannot leave this screen
 * that way.
 */
package br.com.belrelia.gatewaymobile.ui.choose

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import br.com.belrelia.gatewaymobile.R
import br.com.belrelia.gatewaymobile.ui.BaseActivity
import br.com.belrelia.gatewaymobile.ui.loadQrCode.LoadQrCodeActivity
import br.com.belrelia.gatewaymobile.views.ui.LoadTransactionActivity

class ChooseActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose)

        findViewById<LinearLayout>(R.id.llGateway).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llQrode).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Dispatch is by view id; a null view or any other id starts nothing.
        if (v != null && v.id == R.id.llQrode) {
            startActivity(Intent(this, LoadQrCodeActivity::class.java))
        } else if (v != null && v.id == R.id.llGateway) {
            startActivity(Intent(this, LoadTransactionActivity::class.java))
        }
    }

    /**
     * The empty body leaves out the super call that would finish the activity.
     */
    override fun onBackPressed() {
    }
}
