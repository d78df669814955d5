// Stand-in for the gateway's and the wallet's servers, which can't be had here: a small HTTP server
// on this machine. It checks each request and computes its answer from it; bad input gets an HTTP
// error whose reason phrase is the message (the app shows that phrase).
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.io.Closeable
import java.io.DataInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.OffsetDateTime
import java.time.YearMonth
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * Each connection carries one request: serve reads its request line, headers up to the blank line
 * and a body of Content-Length bytes, routes method and path to authorize, paymentData or
 * paymentCallback, and writes their JSON back, while a RuntimeException raised while answering
 * becomes a 400. Authorization first checks a Basic header of the environment's client id and API
 * key, then a SHA-256 signature of id, card number, value and secret key, and marks values above
 * LIMIT as DENIED. A callback is accepted only for a paymentId that paymentData already stored in
 * payments, which it then replaces; transactions and payments are shared by the per-connection
 * threads.
 */
class StubServer(port: Int = 8089) : Closeable {
    class HttpError(val code: Int, message: String) : Exception(message)
    private class Client(val id: String, val apiKey: String, val secretKey: String)

    private val clients = mapOf(
            "hmg" to Client("hmg-client", "hmg-api-key", "hmg-secret-key"),
            "prd" to Client("prd-client", "prd-api-key", "prd-secret-key"))
    private val socket = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val orders = AtomicInteger()
    val port: Int get() = socket.localPort
    /** Each transaction answered, as it was received, by request id. */
    val transactions = ConcurrentHashMap<String, JsonObject>()
    /** Each wallet payment read, by payment id, with the last status sent back for it. */
    val payments = ConcurrentHashMap<String, JsonObject>()

    init {
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { client.use { serve(it) } }
            }
        }
    }

    override fun close() = socket.close()

    @Suppress("DEPRECATION")
    private fun serve(client: Socket) {
        val input = DataInputStream(client.getInputStream())
        val (method, target) = input.readLine().split(" ")
        val headers = generateSequence { input.readLine()?.takeIf { it.isNotEmpty() } }
                .associate { it.substringBefore(":").trim().lowercase() to it.substringAfter(":").trim() }
        val body = String(input.readNBytes(headers["content-length"]?.toInt() ?: 0))
        val query = target.substringAfter("?", "").split("&").filter { it.isNotEmpty() }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val (code, reason, answer) = try {
            Triple(200, "OK", when (method + " " + target.substringBefore("?")) {
                "POST /gateway/hmg/authorization" -> authorize(clients.getValue("hmg"), headers, body)
                "POST /gateway/prd/authorization" -> authorize(clients.getValue("prd"), headers, body)
                "GET /wallet/hmg/payment" -> paymentData(query["document"], query["qrCode"])
                "POST /wallet/hmg/callback" -> paymentCallback(body)
                else -> throw HttpError(404, "")
            })
        } catch (e: HttpError) {
            Triple(e.code, e.message!!, JsonObject().apply { addProperty("message", e.message) })
        } catch (e: RuntimeException) {
            Triple(400, "Malformed request", JsonObject())
        }
        val bytes = answer.toString().toByteArray()
        client.getOutputStream().write(("HTTP/1.1 $code $reason\r\nContent-Type: application/json\r\n" +
                "Content-Length: ${bytes.size}\r\nConnection: close\r\n\r\n").toByteArray() + bytes)
    }

    private fun authorize(client: Client, headers: Map<String, String>, body: String): JsonObject {
        val credentials = String(Base64.getDecoder().decode(headers["authorization"].orEmpty().removePrefix("Basic ")))
        if (credentials != client.id + ":" + client.apiKey) throw HttpError(401, "Invalid client id or API key")
        val transaction = JsonParser().parse(body).asJsonObject
        val card = text(transaction, "cardNumber")
        val value = transaction.get("value")?.asInt ?: 0
        if (headers["signature"] != sha256(client.id + card + value + client.secretKey)) {
            throw HttpError(401, "Invalid signature")
        }
        if (!card.matches(Regex("\\d{12,19}")) || !luhn(card)) throw HttpError(400, "Invalid card number")
        val expiry = Regex("(\\d{1,2})/(\\d{4})").matchEntire(text(transaction, "dateExpiry"))
                ?.let { YearMonth.of(it.groupValues[2].toInt(), it.groupValues[1].toInt()) }
                ?: throw HttpError(400, "Invalid expiry date")
        if (expiry < YearMonth.now()) throw HttpError(400, "Card expired")
        if (!text(transaction, "cvv").matches(Regex("\\d{3,4}"))) throw HttpError(400, "Invalid CVV")
        if (text(transaction, "name").isBlank()) throw HttpError(400, "Missing cardholder name")
        if (value <= 0) throw HttpError(400, "Invalid value")
        if (transaction.has("cnpjSubmerchant") && !isDocument(text(transaction, "cnpjSubmerchant"))) {
            throw HttpError(400, "Invalid submerchant document")
        }

        val requestId = UUID.randomUUID().toString()
        val authorized = value <= LIMIT
        transactions[requestId] = transaction
        val data = JsonObject().apply {
            addProperty("requestId", requestId)
            addProperty("merchantOrderId", "ORDER-" + orders.incrementAndGet())
            addProperty("pan", card.take(6) + "*".repeat(card.length - 10) + card.takeLast(4))
            addProperty("amount", value)
            addProperty("status", if (authorized) "AUTHORIZED" else "DENIED")
            addProperty("lastTransactionStatus", if (authorized) "CAPTURED" else "NOT_AUTHORIZED")
            addProperty("signature", sha256(requestId + value + client.secretKey))
            add("transactions", JsonArray().apply {
                add(JsonObject().apply { addProperty("createdAt", OffsetDateTime.now().toString()) })
            })
        }
        return JsonObject().apply { add("data", data) }
    }

    /** The QR code's text describes the payment as "paymentId=…;value=…" (value in cents). */
    private fun paymentData(document: String?, qrCode: String?): JsonObject {
        if (!isDocument(document.orEmpty())) throw HttpError(400, "Invalid document")
        val fields = qrCode.orEmpty().split(";").associate { it.substringBefore("=") to it.substringAfter("=", "") }
        val paymentId = fields["paymentId"].orEmpty()
        val value = fields["value"]?.toIntOrNull() ?: 0
        if (paymentId.isBlank() || value <= 0) throw HttpError(404, "QR code names no payment")
        val payment = JsonObject().apply {
            addProperty("paymentId", paymentId)
            addProperty("value", value)
            addProperty("document", document)
            add("paymentStatus", JsonObject().apply { addProperty("id", 1); addProperty("name", "Pendente") })
        }
        payments[paymentId] = payment
        return JsonObject().apply { add("data", payment) }
    }

    private fun paymentCallback(body: String): JsonObject {
        val payment = JsonParser().parse(body).asJsonObject
        val paymentId = text(payment, "paymentId")
        if (!payments.containsKey(paymentId)) throw HttpError(404, "Payment not found")
        if (text(payment, "transactionId").isBlank()) throw HttpError(400, "Missing transaction id")
        val status = payment.getAsJsonObject("paymentStatus") ?: throw HttpError(400, "Missing payment status")
        payments[paymentId] = payment
        return JsonObject().apply { addProperty("message", "Payment $paymentId: " + text(status, "name")) }
    }

    private fun text(json: JsonObject, name: String) = json.get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    private fun isDocument(text: String) = text.replace(Regex("[./-]"), "").matches(Regex("\\d{11}|\\d{14}"))

    private fun luhn(card: String) = card.reversed().mapIndexed { i, c ->
        val d = (c - '0') * (if (i % 2 == 1) 2 else 1)
        if (d > 9) d - 9 else d
    }.sum() % 10 == 0

    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }

    companion object {
        /** Amounts above this (in cents) are denied. */
        const val LIMIT = 1_000_000
    }
}

fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 8089)
    println("Stand-in server listening on http://localhost:${server.port}/")
    Thread.sleep(Long.MAX_VALUE)
}
