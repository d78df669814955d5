/*
 * Callbacks the presenter uses to toggle the waiting state, get a Context for building errors, and
 * report the final outcome.
 */
package br.com.belrelia.gatewaymobile.ui.loadQrCode

import android.content.Context
import br.com.belrelia.gatewaymobile.model.Error

interface ILoadQrCodeView {
    fun showWait()
    fun hideWait()
    fun getContext() : Context
    fun onError(error: Error)
    fun onSuccess(message : String)

}
