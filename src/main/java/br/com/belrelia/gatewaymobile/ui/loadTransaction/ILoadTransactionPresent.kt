/*
 * What the card form calls on its presenter: setView first, then a preset for each environment, or
 * sendAuthorization with the filled form.
 */
package br.com.belrelia.gatewaymobile.ui.loadTransaction

import br.com.belrelia.gatewaymobile.model.LoadTransaction
import br.com.belrelia.gatewaymobile.views.ui.ILoadTransactionView

interface ILoadTransactionPresent {
    fun setView(loadTransactionView: ILoadTransactionView)
    fun sendAuthorization(loadTransaction: LoadTransaction)
    fun loadTransactionDataHmg(): LoadTransaction
    fun loadTransactionDataPrd(): LoadTransaction
}
