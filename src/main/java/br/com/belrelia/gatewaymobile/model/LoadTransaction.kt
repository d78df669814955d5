package br.com.belrelia.gatewaymobile.model

/**
 * A card transaction as the form holds it. The API key and secret key only sign the request, so
 * they are not sent in its body.
 */
class LoadTransaction(
        var tpAmbient: String? = null,
        var cardNumber: String? = null,
        var dateExpiry: String? = null,
        var cvv: String? = null,
        var name: String? = null,
        var value: Int = 0,
        var clientId: String? = null,
        @Transient var apiKey: String? = null,
        @Transient var secretKey: String? = null,
        var brand: String? = null,
        var acquirer: String? = null,
        var cnpjSubmerchant: String? = null)
