/*
 * The body of a trade creation, encoded as {"product_id": ...}.
 */
package com.taptap.payment.core.net.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateTradeRequestBean(
    @SerialName("product_id")
    val productId: String
)
