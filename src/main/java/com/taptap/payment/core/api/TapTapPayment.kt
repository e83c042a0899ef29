/*
 * Wraps PaymentNetProxy. init installs the network implementation. pay, confirmTransaction and
 * cancelTransaction each make one request through it and turn the answer into listener callbacks
 * or a Result. pay never waits for the outside payment, so confirming it is a separate, later
 * call.
 */
package com.taptap.payment.core.api

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.impl.PaymentNetExternalImpl
import com.taptap.payment.core.net.impl.PaymentNetProxy
import com.taptap.payment.iap.net.HttpClientFactory
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.config.TapPaymentConfig
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.OtherException
import com.taptap.payment.protocol.error.PaymentException

/**
 * The entry a host app calls: init once, then pay, confirm or cancel a transaction.
 */
object TapTapPayment {

    fun init(enableLog: Boolean = false) {
        // The log flag is set first because it is read when the HTTP client is built.
        TapPaymentConfig.enableLog = enableLog
        PaymentNetProxy.init(PaymentNetExternalImpl(HttpClientFactory()))
    }

    /**
     * Opens the provider's payment page in a browser. A payment made outside the app is only
     * known once confirmed, so an unpaid trade ends in onFailure with ORDER_NOT_APPROVED.
     */
    suspend fun pay(activity: Activity, request: TapTapQueryInfoRequestBean, listener: TapTapPaymentListener) {
        // A failed query ends in onFailure with no trade. An error that is not a PaymentException
        // becomes an OtherException with NETWORK_ERROR and the original message.
        val payInfo = PaymentNetProxy.queryPayInfo(request).getOrElse {
            listener.onFailure(
                null, it as? PaymentException ?: OtherException(ErrorCode.NETWORK_ERROR, it.message ?: "")
            )
            return
        }
        val trade = payInfo.trade
        // A trade that is already PAID or COMPLETED succeeds at once, without opening a browser.
        if (trade.isPaid()) {
            listener.onSuccess(trade)
            return
        }
        listener.onCreated(trade)
        val url = paymentUrl(payInfo.providerParams)
        if (url.isNullOrEmpty()) {
            listener.onFailure(trade, PaymentException(ErrorCode.PAYMENT_FAILED, "No payment url"))
            return
        }
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        listener.onProcess(trade)
        listener.onFailure(trade, PaymentException(ErrorCode.ORDER_NOT_APPROVED, "Payment is not confirmed"))
    }

    /**
     * Takes the first provider with a non-null url, in this order. A missing provider or a null
     * url falls through to the next one. An empty url is kept, though, so pay then fails with
     * PAYMENT_FAILED even if a later provider has a link.
     */
    private fun paymentUrl(params: ProviderParamsListBean): String? = params.generic?.url
        ?: params.alipayPlus?.url
        ?: params.alipayCN?.orderUrl
        ?: params.wechatH5?.normalUrl
        ?: params.payPal?.link

    /** Succeeds with true only when the server says the trade is paid. */
    suspend fun confirmTransaction(merchantId: String?, transactionId: String?, orderId: String?): Result<Boolean> =
        PaymentNetProxy.confirmPaid(transactionId, merchantId, orderId, System.currentTimeMillis())
            .map(TapTapTransaction::isPaid)

    suspend fun cancelTransaction(merchantId: String?, transactionId: String?, orderId: String?): Result<TapTapTransaction> =
        PaymentNetProxy.cancel(transactionId, merchantId, orderId)
}
