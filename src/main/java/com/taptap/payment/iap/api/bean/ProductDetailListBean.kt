/*
 * Holds a product-detail response decoded with kotlinx.serialization: product entries, IDs
 * reported unavailable, and app info.
 */
package com.taptap.payment.iap.api.bean

import com.taptap.payment.protocol.bean.AppInfoBean
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to an empty list or null, and "list" keeps its property name as the JSON key.
 */
@Serializable
data class ProductDetailListBean(
    var list: List<ProductDetailInternalBean> = listOf(),
    @SerialName("unavailable_product_ids")
    var unavailableProductIds: List<String>? = null,
    @SerialName("app")
    var appInfo: AppInfoBean? = null,
)
