/*
 * Holds one product's details for kotlinx.serialization, with the serialized key region_id read
 * into regionId and every field defaulted, so absent keys still decode.
 */
package com.taptap.payment.iap.api.bean

import com.taptap.payment.protocol.bean.TapTapPriceBean
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only type and price are non-null; when their keys are absent they become an empty string and a
 * default TapTapPriceBean, while the other fields stay null.
 */
@Serializable
data class ProductDetailInternalBean(
    var type: String = "",
    var id: String? = null,
    var name: String? = null,
    var description: String? = null,
    var price: TapTapPriceBean = TapTapPriceBean(),
    @SerialName("region_id")
    var regionId: String? = null
)
