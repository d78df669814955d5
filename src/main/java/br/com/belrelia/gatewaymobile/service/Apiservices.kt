/*
 * Retrofit access to the gateway and wallet servers. A getter returns a Retrofit rooted at
 * Constraints.URL_SERVER plus a fixed path for each server. Callers create Services from it, and
 * each Services method then resolves relative to that path, as in gateway/hmg/authorization. Gson
 * converts both request and response bodies.
 */
package br.com.belrelia.gatewaymobile.service

import br.com.belrelia.gatewaymobile.constraints.Constraints
import br.com.belrelia.gatewaymobile.model.CallbackResponse
import br.com.belrelia.gatewaymobile.model.LoadTransaction
import br.com.belrelia.gatewaymobile.model.PaymentWallet
import br.com.belrelia.gatewaymobile.model.Response
import br.com.belrelia.gatewaymobile.model.ResponseWallet

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

class Apiservices {

    companion object {
        // Built on each use, so a change of Constraints.URL_SERVER takes effect at once.
        val instanceGatewayHmg: Retrofit get() = instance("gateway/hmg/")
        val instanceGatewayPrd: Retrofit get() = instance("gateway/prd/")
        val instanceWalletHmg: Retrofit get() = instance("wallet/hmg/")

        /**
         * Retrofit rejects a base URL that does not end in '/', so URL_SERVER and each path keep
         * the trailing slash.
         */
        private fun instance(path: String): Retrofit = Retrofit.Builder()
                .baseUrl(Constraints.URL_SERVER + path)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    interface Services {
        @POST("authorization")
        fun authorization(@Header("Authorization") authorization: String,
                          @Header("Signature") signature: String,
                          @Body loadTransaction: LoadTransaction): Call<Response>

        /**
         * A null qrCode leaves that query parameter out of the URL.
         */
        @GET("payment")
        fun paymentData(@Query("document") document: String,
                        @Query("qrCode") qrCode: String?): Call<ResponseWallet>

        @POST("callback")
        fun paymentCallback(@Body paymentWallet: PaymentWallet?): Call<CallbackResponse>
    }
}
