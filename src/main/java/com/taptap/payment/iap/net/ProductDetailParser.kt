/*
 * Decodes a product list body into ProductDetailListBean with the shared TapJson instance. It
 * returns null when the body is absent, or when decoding throws after the exception is logged.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.iap.api.bean.ProductDetailListBean
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

/**
 * 查询商品列表 详情回调
 */
internal object ProductDetailParser : (JsonObject?) -> ProductDetailListBean? {
    override fun invoke(data: JsonObject?): ProductDetailListBean? {
        if (data == null) {
            return null
        }
        // Every exception, including a schema mismatch, is caught here, so callers only ever see
        // null.
        return try {
            val json = TapJson.json
            json.decodeFromJsonElement(
                json.serializersModule.serializer<ProductDetailListBean>(),
                data
            )
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        }
    }

}
