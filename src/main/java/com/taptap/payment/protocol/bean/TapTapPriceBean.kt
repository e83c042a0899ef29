/*
 * A price kept as text, for example amount "0.99", together with its currency.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.Serializable

@Serializable
data class TapTapPriceBean(
    var amount: String = "",
    var currency: String = ""
)
