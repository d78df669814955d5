/*
 * Presenter of the card form: it sends a LoadTransaction to the gateway and reports to the view
 * set by setView. sendAuthorization chooses the server by tpAmbient, adds the authorization and
 * signature headers, and enqueues the call. The callback passes a parsed body to onSuccess or
 * turns any failure into an Error for onError. The loaders return fixed forms.
 */
package br.com.belrelia.gatewaymobile.ui.loadTransaction

import android.util.Log

import br.com.belrelia.gatewaymobile.model.Error
import br.com.belrelia.gatewaymobile.model.LoadTransaction
import br.com.belrelia.gatewaymobile.model.Response
import br.com.belrelia.gatewaymobile.service.Apiservices
import br.com.belrelia.gatewaymobile.utils.Utils
import br.com.belrelia.gatewaymobile.views.ui.ILoadTransactionView

import retrofit2.Call
import retrofit2.Callback

class LoadTransactionPresent : ILoadTransactionPresent {

    private var mView: ILoadTransactionView? = null

    override fun setView(loadTransactionView: ILoadTransactionView) {
        mView = loadTransactionView
    }

    override fun sendAuthorization(loadTransaction: LoadTransaction) {
        mView?.hideSoftKeyboard()
        mView?.showWait()
        // Any tpAmbient other than "H", null included, selects the prd server. For the Hmg preset,
        // the signature below hashes "hmg-client41111111111111111000hmg-secret-key"; a null field
        // joins as "null".
        val instance = if (loadTransaction.tpAmbient == "H") Apiservices.instanceGatewayHmg else Apiservices.instanceGatewayPrd
        // Basic authentication with the client id and API key; the secret key signs the request.
        val call = instance.create(Apiservices.Services::class.java).authorization(
                "Basic " + Utils.encodeBase64(loadTransaction.clientId + ":" + loadTransaction.apiKey),
                Utils.assignSha256(loadTransaction.clientId + loadTransaction.cardNumber +
                        loadTransaction.value + loadTransaction.secretKey),
                loadTransaction)

        val callback = object : Callback<Response> {
            override fun onFailure(call: Call<Response>, t: Throwable) {
                mView?.hideWait()
                // Code 0 marks a call that got no HTTP answer; a null t.message makes Error.of
                // fall back to error_return with "0".
                sendErrorActivity(0, t.message)
                Log.e(LoadTransactionPresent::class.java.name, t.message.toString())
            }

            override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                val body = response.body()
                // A 2xx answer with no body is reported as an error, with its HTTP code.
                if (response.isSuccessful && body != null) {
                    mView?.onSuccess(body)
                } else {
                    mView?.hideWait()
                    sendErrorActivity(response.code(), response.message())
                    Log.e(LoadTransactionPresent::class.java.name, response.code().toString() + " " + response.message())
                }
            }
        }
        call.enqueue(callback)
    }

    override fun loadTransactionDataHmg(): LoadTransaction {
        // The arguments follow LoadTransaction's constructor up to acquirer, so cnpjSubmerchant
        // stays null.
        return LoadTransaction("H", "4111111111111111", "12/2030", "123", "CLIENTE HOMOLOGACAO", 1000,
                "hmg-client", "hmg-api-key", "hmg-secret-key", "Visa", "Cielo")
    }

    override fun loadTransactionDataPrd(): LoadTransaction {
        return LoadTransaction("P", "5555555555554444", "6/2031", "321", "CLIENTE PRODUCAO", 100,
                "prd-client", "prd-api-key", "prd-secret-key", "Mastercard", "Rede")
    }

    private fun sendErrorActivity(code: Int, message: String?) {
        // If mView is null, the safe call skips the whole call, argument included, so mView!! is
        // never reached.
        mView?.onError(Error.of(mView!!.getContext(), code, message))
    }
}
