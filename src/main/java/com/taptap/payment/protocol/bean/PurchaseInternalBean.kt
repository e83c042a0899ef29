/*
 * An order's id, product and state; a missing state decodes as UNKNOWN. By default
 * kotlinx.serialization reads State by its constant name, not by code.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An order as the server sends it.
 */
@Serializable
data class PurchaseInternalBean(
    var id: String? = null,
    @SerialName("product_id")
    var productId: String? = null,
    var state: State = State.UNKNOWN
) {
    @Serializable
    enum class State(val code: Int) {
        UNKNOWN(0),
        PAYMENT_PENDING(1),
        PAID(2),
        COMPLETED(3),
        CANCELED(4),
        REFUNDED(5),
    }
}
