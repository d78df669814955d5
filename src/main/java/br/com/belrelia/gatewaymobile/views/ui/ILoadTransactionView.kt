/*
 * Declares the calls a load-transaction presenter makes on its screen: reading input, waiting and
 * keyboard state, card capture, result routing, and sending with a sub-merchant document.
 */
package br.com.belrelia.gatewaymobile.views.ui

import android.content.Context
import br.com.belrelia.gatewaymobile.model.Error
import br.com.belrelia.gatewaymobile.model.Response

/** Contract the presenter drives. */
interface ILoadTransactionView {
    fun getContext() : Context
    fun showMessage(text : String)
    fun captureCard()
    fun showWait()
    fun hideWait()
    fun hideSoftKeyboard()
    fun onSuccess(response : Response)
    fun onError(error : Error)
    fun validate() : Boolean
    fun sendAuthorizationWithSub(document : String)
}
