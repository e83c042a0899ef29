/*
 * Routes each payment network operation to one IPaymentNetExternal held in this singleton and
 * returns that delegate's Result unchanged, so callers such as IPayNetReqDefaultImpl share one
 * entry point. init must run before any call, because the delegate is set only there. A later init
 * replaces the delegate for all later calls.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.IPaymentNetExternal
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.bean.QueryPayInfoResponseBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import org.json.JSONException

internal object PaymentNetProxy : IPaymentNetExternal {
    /**
     * Unset until init, so any forwarding call made earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var paymentNetInstance: IPaymentNetExternal
    /**
     * Calling it twice swaps the delegate; a call already in progress keeps using the instance it
     * read.
     */
    internal fun init(paymentNetInstance: IPaymentNetExternal) {
        this.paymentNetInstance = paymentNetInstance
    }

    override suspend fun authorize(tradeId: String, sign: String) = paymentNetInstance.authorize(tradeId, sign)

    override suspend fun cancel(tradeId: String?, channel: String?, extra: String?): Result<TapTapTransaction> {
        return paymentNetInstance.cancel(tradeId, channel, extra)
    }


    /**
     * ts is passed through untouched; this layer does not check or convert it.
     */
    override suspend fun confirmPaid(tradeId: String?, channel: String?, extra: String?, ts: Long): Result<TapTapTransaction> {
        return paymentNetInstance.confirmPaid(tradeId, channel, extra, ts)
    }

    /**
     * The JSONException declaration serves Java callers; this body only forwards, so any such
     * exception comes from the delegate.
     */
    @Throws(JSONException::class)
    override suspend fun createTrade(bean: CreateTradeRequestBean): Result<CreateTradeResponseBean> {
        return paymentNetInstance.createTrade(bean)
    }

    override suspend fun getPaymentConfig(): Result<PaymentConfigBean> {
        return paymentNetInstance.getPaymentConfig()
    }

    override suspend fun getProviderParams(): Result<ProviderParamsListBean> {
        return paymentNetInstance.getProviderParams()
    }

    override suspend fun queryPayInfo(bean: TapTapQueryInfoRequestBean): Result<QueryPayInfoResponseBean> {
        return paymentNetInstance.queryPayInfo(bean)
    }

    @Throws(JSONException::class)
    override suspend fun refund(tradeId: String?, channel: String?, extra: String?): Result<TapTapTransaction> {
        return paymentNetInstance.refund(tradeId, channel, extra)
    }
}
