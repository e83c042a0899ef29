/*
 * Converts an HTTP response into an optional Result of PurchaseInternalBean. A response marked
 * successful returns null instead of a Result. Every other case returns a failed Result that holds
 * an exception. For an unsuccessful response, the data object is decoded as a TapHttpResponseError
 * and passed to IAPNet.handleFailedResult. When there is no data, or decoding it throws, a generic
 * PaymentException with INTERNAL_SERVER_ERROR is used instead.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal class CreatePurchaseResponseHandler : ITapHttpResponseHandler<PurchaseInternalBean> {
    override fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<PurchaseInternalBean>? {
        return when {
            response?.success == true -> {
                null
            }

            // The safe call compared with false holds only for a non-null response, so response is
            // smart-cast and can be read without a null check.
            response?.success == false -> {
                val errorBody =
                    response.data?.let {
                        try {
                            val format = TapJson.json
                            format.decodeFromJsonElement(format.serializersModule.serializer<TapHttpResponseError>(), it)
                        } catch (e: Exception) {
                            // A malformed error body is logged and becomes null, which sends
                            // control to the generic failure below.
                            TapLogger.loge("TapJson", throwable = e)
                            null
                        }
                    }
                if (errorBody != null) {
                    Result.failure(IAPNet.handleFailedResult(errorBody))
                } else {
                    Result.failure(
                        PaymentException(
                            ErrorCode.INTERNAL_SERVER_ERROR,
                            "Unknown error",
                        ),
                    )
                }
            }

            else -> {
                // Reached when the response itself is null, because both safe-call comparisons
                // above are then false.
                Result.failure(
                    PaymentException(
                        ErrorCode.INTERNAL_SERVER_ERROR,
                        "Unknown error",
                    ),
                )
            }
        }
    }
}
