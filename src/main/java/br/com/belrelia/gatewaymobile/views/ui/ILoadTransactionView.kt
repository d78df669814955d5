package br.com.belrelia.gatewaymobile.views.ui

import android.content.Context
import br.com.belrelia.gatewaymobile.model.Error
import br.com.belrelia.gatewaymobile.model.Response

/**
 * Contract the presenter drives; onSucess and sendAutorizationWithSub are spelled this way by
 * implementers, so renaming breaks overrides.
 */
interface ILoadTransactionView {
    fun getContext() : Context
    fun showMessage(text : String)
    fun captureCard()
    fun showWait()
    fun hideWait()
    fun hideSoftKeyboard()
    fun onSucess(response : Response)
    fun onError(code : Error)
    fun validate() : Boolean
    fun sendAutorizationWithSub(document : String)
}
