/*
 * Network helpers for purchases: a lazily built HTTP client, the mapping of server errors to
 * PaymentException, a retry loop keyed on one ErrorCode, and a product query. newPaymentCall picks
 * the parser and response handler from the reified result type. Because of this, only
 * PurchaseInternalBean, ProductDetailListBean and JsonElement calls can be made.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.iap.api.bean.ProductDetailListBean
import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.TapHttp
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonElement

internal object IAPNet {

    private const val RETRY_TIMES = 3
    private const val RETRY_DELAY_MS = 500L

    /**
     * The client is built on first access, not when IAPNet loads.
     */
    val httpClient: TapHttp by lazy { HttpClientFactory() }

    /**
     * The ErrorCode that the server's error names, else INTERNAL_SERVER_ERROR, with the server's
     * message.
     */
    fun handleFailedResult(error: TapHttpResponseError): PaymentException {
        // Names match ignoring case, so the server error "order_not_approved" gives
        // ORDER_NOT_APPROVED; any other name falls back to the default.
        val code = ErrorCode.entries.firstOrNull { it.name.equals(error.error, ignoreCase = true) }
            ?: ErrorCode.INTERNAL_SERVER_ERROR
        return PaymentException(code, error.msg ?: "")
    }

    /**
     * Runs [block] again, up to RETRY_TIMES more times with a pause, while it fails with a
     * PaymentException of [code]; gives the last result.
     */
    suspend fun <T> retry(code: ErrorCode, block: suspend () -> Result<T>): Result<T> {
        var result = block()
        repeat(RETRY_TIMES) {
            // A success has no exception, so it returns at once. With RETRY_TIMES at 3, block runs
            // at most four times, with up to 1500 ms of pauses in between.
            if ((result.exceptionOrNull() as? PaymentException)?.code != code) {
                return result
            }
            delay(RETRY_DELAY_MS)
            result = block()
        }
        return result
    }

    object Products {
        suspend fun queryBatch(ids: Array<String>, tag: String): Result<ProductDetailListBean> {
            return httpClient.get("/product/v1/list")
                .addQuery("ids", ids.joinToString(","))
                .addQuery("tag", tag)
                .newPaymentCall<ProductDetailListBean>()
                .enqueueResult()
        }
    }
}

/**
 * A call that decodes its answer with the parser and response handler of its type.
 */
@Suppress("UNCHECKED_CAST")
internal inline fun <reified T> TapHttp.Request.newPaymentCall(): TapHttp.Call<T> = when (T::class) {
    PurchaseInternalBean::class -> newCall(GetPurchaseParser, GetPurchaseResponseHandler())
    ProductDetailListBean::class -> newCall(ProductDetailParser, ProductListResponseHandler())
    JsonElement::class -> newCall(OrdersJsonElementParser, OrdersJsonElementResponseHandler())
    else -> throw IllegalArgumentException("No parser for ${T::class}")
} as TapHttp.Call<T>
