package com.taptap.payment.core.api.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The body of the pay-info query: the trade and the payment method chosen for it.
 */
@Serializable
data class TapTapQueryInfoRequestBean(
    @SerialName("transaction_id")
    val transactionId: String,
    val method: String?,
    val type: String?,
    @SerialName("method_hash")
    val methodHash: String?,
    @SerialName("stripe_new_card_params")
    val stripeNewCardParams: String?
)
