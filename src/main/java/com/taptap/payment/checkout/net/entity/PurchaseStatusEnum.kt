/*
 * States of one checkout purchase: Init, then PurchaseProcessing, then PurchaseError,
 * PurchaseSucceed or PurchaseConfirming. Each end state keeps the payment method it was reached
 * with. PurchaseConfirming holds no transaction when the server had no trade for the id.
 */
package com.taptap.payment.checkout.net.entity

import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.PaymentException

sealed class PurchaseStatusEnum {
    data object Init : PurchaseStatusEnum()

    data object PurchaseProcessing : PurchaseStatusEnum()

    /**
     * These are data classes, so they compare by value and an expected state can be built and
     * checked with equals.
     */
    data class PurchaseError(val exception: PaymentException, val method: PaymentMethodBean?) :
        PurchaseStatusEnum()

    data class PurchaseSucceed(val transaction: TapTapTransaction, val method: PaymentMethodBean?) :
        PurchaseStatusEnum()

    // Paid outside the app: waits for the user to confirm.
    data class PurchaseConfirming(val transaction: TapTapTransaction?, val method: PaymentMethodBean?) :
        PurchaseStatusEnum()
}
