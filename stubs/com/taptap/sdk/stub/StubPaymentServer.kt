// Stand-in for the payment (billing) server, which is not rebuilt: a JDK HTTP server on
// 127.0.0.1 that answers the library's requests in the kit's envelope, from the trades it has
// created and the product catalogue it was started with. A trade starts unpaid and stays so:
// only markPaid, which tests alone call, pays it.
package com.taptap.sdk.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class StubPaymentServer(private val products: List<Product>) : AutoCloseable {

    data class Product(val id: String, val name: String, val amount: String, val currency: String = "USD")

    private class Trade(val id: String, val orderId: String, val productId: String) {
        @Volatile
        var state = PENDING
    }

    private class Refused(val error: String, message: String) : Exception(message)

    // The payment methods offered (method to provider) and the app the catalogue belongs to.
    private val paymentMethods = mapOf("web" to "generic")
    private val appId = "app-1"
    private val appName = "Stub app"
    private val trades = ConcurrentHashMap<String, Trade>()
    private val ids = AtomicInteger()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange -> answer(exchange) }
        start()
    }

    val baseUrl = "http://127.0.0.1:${server.address.port}"

    /** Test-only: the provider reports the trade paid. */
    fun markPaid(tradeId: String) {
        trade(tradeId).state = PAID
    }

    fun stateOf(tradeId: String): String? = trades[tradeId]?.state

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val envelope = try {
            val body = exchange.requestBody.bufferedReader().readText()
            val json = if (body.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(body).jsonObject
            buildJsonObject {
                put("success", true)
                put("data", route(exchange.requestURI.path, query(exchange.requestURI.rawQuery), json))
            }
        } catch (e: Refused) {
            buildJsonObject {
                put("success", false)
                putJsonObject("data") {
                    put("code", 400)
                    put("error", e.error)
                    put("msg", e.message)
                }
            }
        }
        val bytes = envelope.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun route(path: String, query: Map<String, String>, body: JsonObject): JsonObject = when (path) {
        "/trade/v1/create" -> {
            val productId = body.string("product_id")
            if (products.none { it.id == productId }) throw Refused(NOT_FOUND, "Unknown product $productId")
            val n = ids.incrementAndGet()
            val trade = Trade("trade-$n", "order-$n", productId!!)
            trades[trade.id] = trade
            buildJsonObject { put("trade", tradeJson(trade)) }
        }
        "/payment/v1/config" -> buildJsonObject {
            putJsonArray("methods") {
                paymentMethods.forEach { (method, provider) ->
                    add(buildJsonObject { put("method", method); put("provider", provider) })
                }
            }
        }
        "/provider/v1/params" -> buildJsonObject {
            putJsonObject("generic") { put("normal_url", "$baseUrl/checkout") }
        }
        "/trade/v1/pay-info" -> {
            val trade = trade(body.string("transaction_id"))
            val method = body.string("method")
            if (method !in paymentMethods) throw Refused(PAYMENT_FAILED, "Payment method $method is not offered")
            buildJsonObject {
                put("trade", tradeJson(trade))
                putJsonObject("provider_params") {
                    putJsonObject("generic") {
                        put("payment_url", "$baseUrl/checkout?trade_id=${trade.id}&method=$method")
                    }
                }
            }
        }
        "/trade/v1/authorize" -> {
            if (body.string("sign").isNullOrEmpty()) throw Refused(PAYMENT_FAILED, "Sign is empty")
            move(body, setOf(PENDING), null)
        }
        "/trade/v1/confirm" -> move(body, setOf(PENDING, PAID), null)
        "/trade/v1/cancel" -> move(body, setOf(PENDING, CANCELED), CANCELED)
        "/trade/v1/refund" -> move(body, setOf(PAID), REFUNDED)
        "/product/v1/list" -> {
            val wanted = query["ids"].orEmpty().split(',')
            if (wanted.any { it.isBlank() }) throw Refused(PAYMENT_FAILED, "Empty product id")
            val found = wanted.mapNotNull { id -> products.firstOrNull { it.id == id } }
            buildJsonObject {
                putJsonArray("list") {
                    found.forEach { product ->
                        add(buildJsonObject {
                            put("type", "consumable")
                            put("id", product.id)
                            put("name", product.name)
                            putJsonObject("price") {
                                put("amount", product.amount)
                                put("currency", product.currency)
                            }
                        })
                    }
                }
                putJsonArray("unavailable_product_ids") {
                    wanted.filter { id -> found.none { it.id == id } }.forEach { add(it) }
                }
                putJsonObject("app") { put("app_id", appId); put("name", appName) }
            }
        }
        "/order/v1/detail" -> {
            val orderId = query["order_id"]
            val trade = trades.values.firstOrNull { it.orderId == orderId }
                ?: throw Refused(NOT_FOUND, "Unknown order $orderId")
            buildJsonObject {
                put("id", trade.orderId)
                put("product_id", trade.productId)
                put("state", trade.state)
            }
        }
        else -> throw Refused(NOT_FOUND, "Unknown path $path")
    }

    // Moves the trade named in the body to [to] (null: left as is) when it is in one of [from].
    private fun move(body: JsonObject, from: Set<String>, to: String?): JsonObject {
        val trade = trade(body.string("trade_id"))
        synchronized(trade) {
            if (trade.state !in from) throw Refused(PAYMENT_FAILED, "Trade ${trade.id} is ${trade.state}")
            if (to != null) trade.state = to
        }
        return tradeJson(trade)
    }

    private fun trade(id: String?) = trades[id] ?: throw Refused(NOT_FOUND, "Unknown trade $id")

    private fun tradeJson(trade: Trade) = buildJsonObject {
        put("transaction_id", trade.id)
        put("reference_order_id", trade.orderId)
        put("state", trade.state)
    }

    private fun JsonObject.string(key: String) = this[key]?.jsonPrimitive?.contentOrNull

    private companion object {
        const val PENDING = "PAYMENT_PENDING"
        const val PAID = "PAID"
        const val CANCELED = "CANCELED"
        const val REFUNDED = "REFUNDED"
        const val NOT_FOUND = "NOT_FOUND"
        const val PAYMENT_FAILED = "PAYMENT_FAILED"
    }
}
