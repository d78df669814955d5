/*
 * Gson target for the wallet server's answer to a payment callback: a single message.
 */
package br.com.belrelia.gatewaymobile.model

class CallbackResponse(var message: String? = null)
