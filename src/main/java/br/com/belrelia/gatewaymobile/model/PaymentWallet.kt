package br.com.belrelia.gatewaymobile.model

/** A wallet payment: paymentId identifies it to the wallet server. */
class PaymentWallet(
        var paymentId: String? = null,
        var value: Int = 0,
        var document: String? = null,
        var transactionId: String? = null,
        var paymentStatus: PaymentStatus? = null) {

    class PaymentStatus(var id: Int = 0, var name: String? = null)
}
