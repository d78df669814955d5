/*
 * Gson maps the gateway's authorization JSON onto these nested classes. Every field is nullable or
 * has a default, so a key missing from the answer leaves null or 0.
 */
package br.com.belrelia.gatewaymobile.model

/** The gateway's answer to an authorization. */
class Response(var data: Data? = null) {

    class Data(
            var requestId: String? = null,
            var merchantOrderId: String? = null,
            var pan: String? = null,
            var amount: Int = 0,
            var status: String? = null,
            var lastTransactionStatus: String? = null,
            var signature: String? = null,
            var transactions: List<Transaction>? = null)

    class Transaction(var createdAt: String? = null)
}
