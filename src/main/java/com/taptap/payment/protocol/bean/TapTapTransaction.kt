/*
 * A trade with its id, an optional reference order id and a state; fields missing from the JSON
 * take these defaults.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A trade on the payment server. Its state is the one its order is in.
 */
@Serializable
data class TapTapTransaction(
    @SerialName("transaction_id")
    var transactionId: String = "",
    @SerialName("reference_order_id")
    var referenceOrderId: String? = null,
    var state: PurchaseInternalBean.State = PurchaseInternalBean.State.UNKNOWN
) {
    /**
     * Both PAID and COMPLETED count as paid; PAYMENT_PENDING, CANCELED, REFUNDED and UNKNOWN do
     * not.
     */
    fun isPaid() = state == PurchaseInternalBean.State.PAID ||
            state == PurchaseInternalBean.State.COMPLETED
}
