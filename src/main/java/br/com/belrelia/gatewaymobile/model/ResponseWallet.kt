/*
 * Gson target for the wallet lookup; data carries the PaymentWallet that was found.
 */
package br.com.belrelia.gatewaymobile.model

class ResponseWallet(var data: PaymentWallet? = null)
