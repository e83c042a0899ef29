/*
 * Turns failed product-list responses into failure Results and returns null for a successful one.
 * A failed response body is decoded as TapHttpResponseError and mapped through
 * IAPNet.handleFailedResult. A missing or undecodable body falls back to INTERNAL_SERVER_ERROR
 * "Unknown error", and so does a null response.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.iap.api.bean.ProductDetailListBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

/**
 * 查询商品列表 详情回调
 */
internal class ProductListResponseHandler : ITapHttpResponseHandler<ProductDetailListBean> {
    override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<ProductDetailListBean>? {
        // A success returns null instead of a Result, so this handler produces a value only for
        // failures.
        if (response?.success == true) {
            return null
        }
        return if (response?.success == false) {
            val data = response.data
            var error: TapHttpResponseError? = null
            if (data != null) {
                try {
                    val json = TapJson.json
                    error = json.decodeFromJsonElement(
                        json.serializersModule.serializer<TapHttpResponseError>(),
                        data
                    )
                } catch (e: Exception) {
                    // A decode failure is only logged. The error stays null and falls through to
                    // the generic INTERNAL_SERVER_ERROR below.
                    TapLogger.loge("TapJson", null, e)
                }
            }
            error?.let {
                Result.failure<ProductDetailListBean>(
                    IAPNet.handleFailedResult(it)
                )
            } ?: Result.failure<ProductDetailListBean>(
                PaymentException(
                    ErrorCode.INTERNAL_SERVER_ERROR,
                    "Unknown error"
                )
            )
        } else {
            // Reached when the response itself is null, because success is then neither true nor
            // false.
            Result.failure(PaymentException(ErrorCode.INTERNAL_SERVER_ERROR, "Unknown error"))
        }
    }
}
