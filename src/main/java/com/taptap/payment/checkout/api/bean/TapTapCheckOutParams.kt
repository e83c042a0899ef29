/*
 * Ids of the trade, its reference order and its merchant to check out; each may be null.
 */
package com.taptap.payment.checkout.api.bean

data class TapTapCheckOutParams(
    val transactionId: String?,
    val referenceOrderId: String?,
    val merchantId: String?
)
