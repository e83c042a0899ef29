/*
 * Returns the given JSON object as a JsonElement by decoding it through the JsonElement serializer
 * of the TapJson format. No typed model is applied. A null input gives null, and an exception
 * during decoding is logged and also gives null.
 */
package com.taptap.payment.iap.net

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal object OrdersJsonElementParser : (JsonObject?) -> JsonElement? {
    override fun invoke(json: JsonObject?): JsonElement? {
        return json?.let {
            try {
                val format = TapJson.json
                format.decodeFromJsonElement(format.serializersModule.serializer<JsonElement>(), it)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        }
    }
}
