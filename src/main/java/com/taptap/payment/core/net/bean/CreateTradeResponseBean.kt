/*
 * The answer to a trade creation; a missing trade decodes as a default TapTapTransaction.
 */
package com.taptap.payment.core.net.bean

import com.taptap.payment.protocol.bean.TapTapTransaction
import kotlinx.serialization.Serializable

@Serializable
data class CreateTradeResponseBean(
    val trade: TapTapTransaction = TapTapTransaction()
)
