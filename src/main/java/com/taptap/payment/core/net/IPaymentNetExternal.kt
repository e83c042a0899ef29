/*
 * The requests the payment server answers. Each returns a Result, so a failure comes back as a
 * value rather than being thrown. The trade actions take nullable ids and pass them on unchanged.
 * confirmPaid also takes ts, which TapTapPayment fills with the current time in milliseconds.
 * PaymentNetExternalImpl implements this interface, and TapTapPayment.init hands it to
 * PaymentNetProxy.
 */
package com.taptap.payment.core.net

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.bean.QueryPayInfoResponseBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction

interface IPaymentNetExternal {
    suspend fun authorize(tradeId: String, sign: String): Result<TapTapTransaction>

    suspend fun cancel(tradeId: String?, channel: String?, extra: String?): Result<TapTapTransaction>

    suspend fun confirmPaid(tradeId: String?, channel: String?, extra: String?, ts: Long): Result<TapTapTransaction>

    suspend fun createTrade(bean: CreateTradeRequestBean): Result<CreateTradeResponseBean>

    suspend fun getPaymentConfig(): Result<PaymentConfigBean>

    suspend fun getProviderParams(): Result<ProviderParamsListBean>

    suspend fun queryPayInfo(bean: TapTapQueryInfoRequestBean): Result<QueryPayInfoResponseBean>

    suspend fun refund(tradeId: String?, channel: String?, extra: String?): Result<TapTapTransaction>
}
