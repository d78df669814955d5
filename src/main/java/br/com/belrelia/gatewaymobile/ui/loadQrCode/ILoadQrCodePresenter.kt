/*
 * Contract the QR code screen uses to drive its presenter: attach a view, submit a scanned code,
 * and send the resulting payment on.
 */
package br.com.belrelia.gatewaymobile.ui.loadQrCode

import br.com.belrelia.gatewaymobile.model.PaymentWallet

interface ILoadQrCodePresenter {
    fun readQrcode(document: String, qrCode: String?)
    fun setView(loadQrCodeView: ILoadQrCodeView)
    fun paymentWallet(paymentWallet: PaymentWallet?)

}
