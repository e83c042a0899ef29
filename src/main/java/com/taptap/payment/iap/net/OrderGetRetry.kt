/*
 * Fetches an order's detail by id and maps its state to a Result, with the whole request run
 * inside IAPNet.retry keyed on ORDER_NOT_APPROVED. Paid or completed orders succeed. Pending or
 * unknown states fail with ORDER_NOT_APPROVED, the code handed to retry. Any other state fails
 * with ORDER_VERIFY_ERROR and carries the state code in the message.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException

/**
 * 订单详情
 */
internal class OrderGetRetry(private val orderId: String) {

    suspend operator fun invoke(): Result<PurchaseInternalBean> {
        return IAPNet.retry(ErrorCode.ORDER_NOT_APPROVED) {
            IAPNet.httpClient.get("/order/v1/detail")
                .addQuery("order_id", orderId)
                .newPaymentCall<PurchaseInternalBean>()
                .enqueueResult()
                .let { result ->
                    val bean = result.getOrElse { return@let result }
                    // A network or decode failure leaves through the getOrElse above unchanged, so
                    // only a decoded bean reaches this state check.
                    when (bean.state) {
                        PurchaseInternalBean.State.PAID,
                        PurchaseInternalBean.State.COMPLETED, -> {
                            Result.success(bean)
                        }
                        PurchaseInternalBean.State.PAYMENT_PENDING,
                        PurchaseInternalBean.State.UNKNOWN -> {
                            //服务端 未返回明确失败还是成功的情况 需要重试
                            Result.failure(
                                PaymentException(
                                    ErrorCode.ORDER_NOT_APPROVED,
                                    "Confirm Purchase didn't Pay "
                                )
                            )
                        }
                        else -> {
                            // Any other state counts as a definite failure and uses a different
                            // code from the one passed to retry.
                            Result.failure(
                                PaymentException(
                                    ErrorCode.ORDER_VERIFY_ERROR,
                                    "Confirm Purchase status error, status:" + bean.state.code
                                )
                            )
                        }
                    }
                }
        }
    }
}
