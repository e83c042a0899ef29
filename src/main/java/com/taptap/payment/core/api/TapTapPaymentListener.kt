/*
 * Callbacks of TapTapPayment.pay, in the order onCreated, onProcess, then onSuccess or onFailure;
 * onFailure gets a null transaction when no trade was fetched.
 */
package com.taptap.payment.core.api

import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.PaymentException

interface TapTapPaymentListener {
    fun onCreated(transaction: TapTapTransaction)

    fun onProcess(transaction: TapTapTransaction)

    fun onSuccess(transaction: TapTapTransaction)

    fun onFailure(transaction: TapTapTransaction?, e: PaymentException)
}
