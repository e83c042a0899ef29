/*
 * Decodes a JSON object into a PurchaseInternalBean with the shared TapJson format. A null input
 * yields null. A decoding exception is logged under the TapJson tag and also yields null, so
 * callers never see the exception.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal object CreatePurchaseParser : (JsonObject?) -> PurchaseInternalBean? {
    override fun invoke(json: JsonObject?): PurchaseInternalBean? {
        return json?.let {
            try {
                val format = TapJson.json
                // The serializer is looked up through the format's serializersModule, so that
                // module's registrations take part in decoding.
                format.decodeFromJsonElement(format.serializersModule.serializer<PurchaseInternalBean>(), it)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        }
    }
}
