/*
 * Decodes a JSON object into an UnfinishedOrderListBean with TapJson.json, returning null for a
 * null input. Any exception during decoding is also turned into null, after it is logged under the
 * TapJson tag.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.checkout.net.bean.UnfinishedOrderListBean
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal object OrdersUnfinishedParser : (JsonObject?) -> UnfinishedOrderListBean? {
    override fun invoke(json: JsonObject?): UnfinishedOrderListBean? {
        return json?.let {
            try {
                val format = TapJson.json
                // The serializer comes from the format's serializersModule, so that module's
                // registrations apply while the list bean is decoded.
                format.decodeFromJsonElement(format.serializersModule.serializer<UnfinishedOrderListBean>(), it)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        }
    }
}
