/*
 * Screen that fills in a card transaction form, sends it for authorization through an
 * ILoadTransactionPresent, and opens a result screen. On create it builds a LoadTransactionPresent
 * and fills the form from its homolog data set, and the radio buttons swap in the homolog or
 * production set. The presenter gets this view in onResume, so the view is attached again each
 * time the screen comes back. Both send paths run validate() and then read the form into a
 * LoadTransaction, and the SubDialog path also adds a document. A card.io scan can fill the card
 * fields, and its result comes back in onActivityResult.
 */
package br.com.belrelia.gatewaymobile.views.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import br.com.belrelia.gatewaymobile.R
import br.com.belrelia.gatewaymobile.constraints.Constraints
import br.com.belrelia.gatewaymobile.dialog.SubDialog
import br.com.belrelia.gatewaymobile.model.Error
import br.com.belrelia.gatewaymobile.model.LoadTransaction
import br.com.belrelia.gatewaymobile.model.Response
import br.com.belrelia.gatewaymobile.ui.BaseActivity
import br.com.belrelia.gatewaymobile.ui.choose.ChooseActivity
import br.com.belrelia.gatewaymobile.ui.error.ErrorActivity
import br.com.belrelia.gatewaymobile.ui.loadTransaction.ILoadTransactionPresent
import br.com.belrelia.gatewaymobile.ui.loadTransaction.LoadTransactionPresent
import br.com.belrelia.gatewaymobile.ui.success.SuccessActivity
import com.google.gson.Gson
import io.card.payment.CardIOActivity
import io.card.payment.CreditCard
import kotlinx.android.synthetic.main.activity_load_transaction.*

class LoadTransactionActivity : BaseActivity(), View.OnClickListener, ILoadTransactionView {
    // Created in init() during onCreate, so the !! uses in init and onResume run after it is set.
    private var presenter : ILoadTransactionPresent? = null
    companion object {
        /**
         * Tags the card.io request so onActivityResult only reads results that answer
         * captureCard().
         */
        private var MY_SCAN_REQUEST_CODE = 97
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load_transaction)

        init()
    }

    private fun init(){
        hideSoftKeyboard()

        presenter =  LoadTransactionPresent()

        // Fills every form field with the homolog defaults before any listener is attached.
        toActivity(presenter!!.loadTransactionDataHmg())

        val decorView = window.decorView
        // Lay out the content behind the status bar.
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = uiOptions

        ivCard.setOnClickListener(this)
        btnSend.setOnClickListener(this)
        rbHomolog.setOnClickListener(this)
        rbProd.setOnClickListener(this)
        btnSendSub.setOnClickListener(this)

        // Setting isChecked in code fires no OnClickListener, so this does not reload the data
        // filled in above.
        rbHomolog.isChecked = true
    }

    override fun onResume() {
        super.onResume()
        presenter!!.setView(this)
    }

    override fun onClick(v: View?) {
        // Dispatches on the clicked view id, and a null view does nothing. Either radio button
        // overwrites every field with that environment's data set.
        if(v!= null && v.id == R.id.ivCard)captureCard()
        else if(v!= null && v.id == R.id.btnSend) {
            if (!validate()) return
            var transaction = prepareLoadTransaction()
            presenter?.sendAuthorization(transaction)
        }
        else if(v!= null && v.id == R.id.btnSendSub){
            val dialog = SubDialog(this)
            dialog.setView(this)
            dialog.show()
        }
        else if(v!= null && v.id == R.id.rbHomolog) toActivity(presenter?.loadTransactionDataHmg())
        else if(v!= null && v.id == R.id.rbProd) toActivity(presenter?.loadTransactionDataPrd())
    }

    // Copies every form field into a new LoadTransaction. The environment is "H" when homolog is
    // checked and "P" otherwise, and both spinners give their selected item's text.
    private fun prepareLoadTransaction() : LoadTransaction{
        var lt = LoadTransaction()
        lt.tpAmbient = if(rbHomolog.isChecked) "H" else "P"
        lt.cardNumber = tvCardNumber.text.toString()
        lt.dateExpiry = tvExpireDate.text.toString()
        lt.cvv = tvCvv.text.toString()
        lt.name = tvName.text.toString()
        // Callers check it with validate() first: parseInt throws when the value field is empty or
        // not a whole number, such as "10.50".
        lt.value = Integer.parseInt(etValue.text.toString())
        lt.clientId = etClientId.text.toString()
        lt.apiKey = etApiKey.text.toString()
        lt.secretKey = etSecretKey.text.toString()
        lt.brand = spBrand.selectedItem.toString()
        lt.acquirer = spAcquirer.selectedItem.toString()

        return lt
    }

    // Writes a LoadTransaction back into the form. A null argument or a tpAmbient other than "H"
    // checks production. Spinners are placed at the index of the stored brand or acquirer name
    // within the string arrays.
    private fun toActivity(loadTransaction: LoadTransaction?){

        if(loadTransaction?.tpAmbient.equals("H")) rbHomolog.isChecked = true
        else rbProd.isChecked = true

        tvCardNumber.setText(loadTransaction?.cardNumber)
        tvExpireDate.setText(loadTransaction?.dateExpiry)
        tvCvv.setText(loadTransaction?.cvv)
        tvName.setText(loadTransaction?.name)
        etValue.setText(loadTransaction?.value.toString())
        etClientId.setText(loadTransaction?.clientId.toString())
        etApiKey.setText(loadTransaction?.apiKey.toString())
        etSecretKey.setText(loadTransaction?.secretKey.toString())
        spBrand.setSelection(resources.getStringArray(R.array.brands).indexOf(loadTransaction?.brand.toString()))
        spAcquirer.setSelection(resources.getStringArray(R.array.aquires).indexOf(loadTransaction?.acquirer.toString()))
    }

    // Opens ChooseActivity and does not call super, so this activity is not finished by Back.
    override fun onBackPressed() {
        startActivity(Intent(this, ChooseActivity::class.java))
    }

    // Asks card.io for expiry, CVV and cardholder name but no postal code. It returns no card
    // image, and the result arrives with MY_SCAN_REQUEST_CODE.
    override fun captureCard() {
        val scanIntent = Intent(this, CardIOActivity::class.java)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, true)
                .putExtra("io.card.payment.intentSenderIsPayPal", false)
                .putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, false)
                .putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, false)
                .putExtra(CardIOActivity.EXTRA_CAPTURED_CARD_IMAGE, false)
                .putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true)
                .putExtra(CardIOActivity.EXTRA_UNBLUR_DIGITS, -1)
                .putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true)
                .putExtra(CardIOActivity.EXTRA_RETURN_CARD_IMAGE, false)

        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE)
    }

    // Passes the whole response to SuccessActivity as a Gson JSON string under
    // Constraints.EXTRA_SUCCESS.
    override fun onSuccess(response: Response) {
        var intent = Intent(this, SuccessActivity::class.java)
        intent.putExtra(Constraints.EXTRA_SUCCESS, Gson().toJson(response))
        startActivity(intent)
    }

    // Passes the error the same way to ErrorActivity under Constraints.EXTRA_ERROR.
    override fun onError(error: Error) {
        var intent = Intent(this, ErrorActivity::class.java)
        intent.putExtra(Constraints.EXTRA_ERROR, Gson().toJson(error))
        startActivity(intent)
    }

    override fun getContext(): Context {
        return this
    }

    // Swaps the form panel for the wait panel, and hideWait() reverses it.
    override fun showWait() {
        rlContent.visibility = View.GONE
        rlWait.visibility = View.VISIBLE
    }

    override fun hideWait() {
        rlContent.visibility = View.VISIBLE
        rlWait.visibility = View.GONE
    }

    // Entry point for SubDialog, which gets this view in onClick. It runs the same
    // validate-and-send path as btnSend but stamps the document as the sub-merchant CNPJ.
    override fun sendAuthorizationWithSub(document: String) {
        if (!validate()) return
        var transaction = prepareLoadTransaction()
        transaction.cnpjSubmerchant = document
        presenter?.sendAuthorization(transaction)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Ignores other request codes and cancelled scans that carry no scan result.
        if (requestCode == MY_SCAN_REQUEST_CODE && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            val scanResult = data.getParcelableExtra<CreditCard>(CardIOActivity.EXTRA_SCAN_RESULT)
            // Always replaces the card number. The other fields change only when the scan supplied
            // them.
            tvCardNumber!!.text = scanResult.cardNumber

            if (scanResult.isExpiryValid) {
                // The month is an Int, so it has no leading zero: month 7 and year 2025 give
                // "7/2025".
                tvExpireDate!!.text = "${scanResult.expiryMonth}/${scanResult.expiryYear}"
            }

            if (scanResult.cvv != null) {
                tvCvv!!.text = scanResult.cvv
            }

            if (scanResult.cardholderName != null) {
                tvName!!.text = scanResult.cardholderName
            }
        }
    }

    override fun validate(): Boolean {
        // The value goes in cents: an empty or decimal one is marked on its field.
        if (etValue.text.toString().toIntOrNull() != null) return true
        etValue.error = getString(R.string.invalid_value)
        return false
    }
}
