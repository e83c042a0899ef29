/*
 * Authorizes a trade by its id and sign and gives back the resulting trade.
 */
package com.taptap.payment.protocol

import com.taptap.payment.protocol.bean.TapTapTransaction

interface INetReq {
    suspend fun authorOrder(tradeId: String, sign: String): Result<TapTapTransaction>
}
