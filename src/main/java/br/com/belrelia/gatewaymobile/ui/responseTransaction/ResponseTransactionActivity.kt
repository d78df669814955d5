/*
 * Shows the result of a transaction in one of two panels, chosen by the JSON string in the
 * launching intent's EXTRA_SUCCESS extra. When that string is non-empty, init parses it with Gson
 * into response and toActivity fills the gateway panel from its data. When it is empty, response
 * stays null and the wallet panel shows only the current time. The two buttons either start
 * ChooseActivity for a new transaction or share the raw extra string as plain text. Back presses
 * are ignored.
 */
package br.com.belrelia.gatewaymobile.ui.responseTransaction

import android.content.Intent
import android.os.Bundle
import android.view.View

import br.com.belrelia.gatewaymobile.R
import br.com.belrelia.gatewaymobile.constraints.Constraints
import br.com.belrelia.gatewaymobile.model.Response
import br.com.belrelia.gatewaymobile.ui.BaseActivity
import br.com.belrelia.gatewaymobile.ui.choose.ChooseActivity

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_response_transaction.*

import java.text.SimpleDateFormat
import java.util.Date

class ResponseTransactionActivity : BaseActivity(), View.OnClickListener {
    /**
     * Stays null unless init parses a non-empty string, and null is what selects the wallet panel
     * in toActivity.
     */
    var response : Response? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_response_transaction)
        init()
    }

    private fun init() {
        val responseString = intent.extras!!.getString(Constraints.EXTRA_SUCCESS)
        // SuccessActivity sends an empty string when the portal extra is present, so skipping the
        // parse leaves the wallet panel selected.
        if (responseString != "") {
            response = Gson().fromJson(responseString, Response::class.java)
        }
        btnNew.setOnClickListener(this)
        btnCopy.setOnClickListener(this)
        // Must run after the parse, because it reads response to pick the panel.
        toActivity()
    }

    private fun toActivity() {
        if (response == null) {
            showWallet()
        } else {
            showGateway()
            // This overwrites the current time that showGateway has just written, so this line
            // must stay after that call. It requires at least one entry in transactions.
            tvDateTransaction!!.text = response!!.data!!.transactions!![0].createdAt
            tvRequestId!!.text = response!!.data!!.requestId
            tvMerchantOrderid!!.text = response!!.data!!.merchantOrderId
            tvPan!!.text = response!!.data!!.pan
            tvAmount!!.text = response!!.data!!.amount.toString()
            tvStatus!!.text = response!!.data!!.status
            tvLastTransactionStatus!!.text = response!!.data!!.lastTransactionStatus
            tvSignature!!.text = response!!.data!!.signature
        }
    }

    private fun showWallet() {
        llContentGateway!!.visibility = View.GONE
        llContentWallet!!.visibility = View.VISIBLE
        // The pattern is day/month/year with a 24-hour clock, filled from the device's current
        // time, not from any response field.
        val format = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        tvDateTransactionWallet!!.text = format.format(Date())
        // In wallet mode the extra holds an empty string, so there is nothing to share and the
        // button is hidden.
        btnCopy!!.visibility = View.GONE

    }

    private fun showGateway() {
        llContentGateway!!.visibility = View.VISIBLE
        llContentWallet!!.visibility = View.GONE
        val format = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        tvDateTransaction!!.text = format.format(Date())
        btnCopy!!.visibility = View.VISIBLE

    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btnNew) {
            startActivity(Intent(this, ChooseActivity::class.java))
        } else if (v?.id == R.id.btnCopy) {
            // The extra is shared exactly as received, not rebuilt from the parsed response.
            val responseString = intent.extras!!.getString(Constraints.EXTRA_SUCCESS)
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, responseString)
            startActivity(sendIntent)
        }
    }

    /**
     * Left empty so back does nothing; the only ways out are btnNew and the share sheet.
     */
    override fun onBackPressed(){
    }


}
