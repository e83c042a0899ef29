/*
 * Exposes INetReq as a service whose authorOrder passes the trade id and sign to
 * PaymentNetProxy.authorize and returns its Result unchanged.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.protocol.INetReq
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.sdk.servicemanager.annotation.Service

@Service
class IPayNetReqDefaultImpl : INetReq {
    override suspend fun authorOrder(
        tradeId: String,
        sign: String
    ): Result<TapTapTransaction> {
        return PaymentNetProxy.authorize(tradeId, sign)
    }
}
