/*
 * Runs the two-step wallet payment for a scanned code over Retrofit. readQrcode asks the service
 * for payment data, stamps it with a random transaction id and a status, and chains into
 * paymentWallet, which posts it to the callback endpoint. Only a success in that second step
 * reaches the view's onSuccess, while a failure in either step hides the wait panel and reports an
 * Error through the view. Both calls are asynchronous, so setView must come first, and mView is
 * read only when each response arrives.
 */
package br.com.belrelia.gatewaymobile.ui.loadQrCode

import android.util.Log

import br.com.belrelia.gatewaymobile.model.CallbackResponse
import br.com.belrelia.gatewaymobile.model.Error
import br.com.belrelia.gatewaymobile.model.PaymentWallet
import br.com.belrelia.gatewaymobile.model.ResponseWallet
import br.com.belrelia.gatewaymobile.service.Apiservices
import br.com.belrelia.gatewaymobile.ui.loadTransaction.LoadTransactionPresent
import br.com.belrelia.gatewaymobile.utils.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoadQrCodePresenter : ILoadQrCodePresenter {

    /**
     * Null until setView is called; the safe calls below then do nothing.
     */
    private var mView: ILoadQrCodeView? = null

    override fun setView(view: ILoadQrCodeView) {
        mView = view
    }

    override fun readQrcode(document: String, qrCode: String?) {
        // A fresh service is created from the instanceWalletHmg Retrofit instance on every call.
        val apiService: Apiservices.Services = Apiservices
                .instanceWalletHmg
                .create(Apiservices.Services::class.java)

        val call = apiService.paymentData(document, qrCode)

        val callback = object : Callback<ResponseWallet> {
            override fun onFailure(call: Call<ResponseWallet>, t: Throwable) {
                mView?.hideWait()
                // Transport failures have no HTTP status, so code 0 is passed.
                sendErrorActivity(0, t.message)
                Log.e(LoadTransactionPresent::class.java.name, t.message.toString())
            }

            override fun onResponse(call: Call<ResponseWallet>, response: Response<ResponseWallet>) {
                if (response.isSuccessful) {
                    // A null body leaves payment null; the stamping lines are then skipped and
                    // null is still sent on.
                    val payment = response.body()?.data
                    payment?.transactionId = Utils.generateRandomString()
                    payment?.paymentStatus?.id = 7
                    payment?.paymentStatus?.name = "Realizado"

                    // The wait panel stays shown across both requests; it is hidden only on
                    // failure paths, and success leaves the screen through onSuccess.
                    paymentWallet(payment)
                } else {
                    mView?.hideWait()
                    sendErrorActivity(response.code(), response.message())
                    Log.e(LoadTransactionPresent::class.java.name, response.code().toString() + " " + response.message())
                }
            }
        }
        call.enqueue(callback)
    }

    override fun paymentWallet(paymentWallet: PaymentWallet?) {

      val call = Apiservices
                .instanceWalletHmg
                .create(Apiservices.Services::class.java)
                .paymentCallback(paymentWallet)

        val callback = object : Callback<CallbackResponse> {
            override fun onFailure(call: Call<CallbackResponse>, t: Throwable) {
                mView?.hideWait()
                sendErrorActivity(0, t.message)
                Log.e(LoadTransactionPresent::class.java.name, t.message.toString())

            }

            override fun onResponse(call: Call<CallbackResponse>, response: Response<CallbackResponse>) {
                // A success status with an empty body is treated as a failure.
                if(response.isSuccessful && response.body() != null){
                    // mView!! throws if no view is attached when the response arrives.
                    mView!!.onSuccess("")
                }else{
                    mView?.hideWait()
                    sendErrorActivity(response.code(), response.message())
                    Log.e(LoadTransactionPresent::class.java.name, response.code().toString() + " " + response.message())
                }
            }
        }
        call.enqueue(callback)

    }

    private fun sendErrorActivity(code: Int, message: String?) {
        // With no view, the safe call also skips building the argument, so mView!! here cannot
        // throw.
        mView?.onError(Error.of(mView!!.getContext(), code, message))
    }




}
