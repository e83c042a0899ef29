/*
 * Runs a checkout pay page: it starts a payment through TapTapPayment, moves to a confirming state
 * when the payment fails with anything other than a cancel, and can confirm that payment through
 * ConfirmPaymentManager. savePurchaseStatus holds the latest PurchaseStatusEnum, and every
 * assignment is followed by a tryEmit of that same value on purchaseStateChangeEvent. pay only
 * proceeds from Init, while a PurchaseConfirming state carries the transaction a caller can pass
 * to confirm. startCountDown separately flips delayFinish after a delay.
 */
package com.taptap.payment.checkout.page.pay

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.impl.ConfirmPaymentManager
import com.taptap.payment.checkout.net.entity.PurchaseStatusEnum
import com.taptap.payment.checkout.track.CheckOutTechnologyTrack
import com.taptap.payment.core.api.TapTapPayment
import com.taptap.payment.core.api.TapTapPaymentListener
import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.OtherException
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.TapLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class PayPageViewModel(private val checkOutParams: TapTapCheckOutParams?) : ViewModel() {

    private val confirmPaymentManager = ConfirmPaymentManager()

    /**
     * Nothing in this class sets this back to Init, so once pay has moved it away, later pay calls
     * on the same instance return at once.
     */
    var savePurchaseStatus: PurchaseStatusEnum = PurchaseStatusEnum.Init

    var delayFinish = MutableStateFlow(false)

    /**
     * Any non-PaymentException, such as one from confirmPaid, is wrapped as a NETWORK_ERROR
     * OtherException, so observers still get an error code.
     */
    private fun handelFailedStatus(throwable: Throwable, bean: PaymentMethodBean?) {
        val e = (throwable as? PaymentException)
            ?: OtherException(ErrorCode.NETWORK_ERROR, throwable.message ?: "")
        savePurchaseStatus = PurchaseStatusEnum.PurchaseError(
            e,
            bean
        )
        purchaseStateChangeEvent.tryEmit(savePurchaseStatus)
    }

    internal fun handelSucceedStatus(
        transaction: TapTapTransaction,
        bean: PaymentMethodBean?
    ) {
        savePurchaseStatus = PurchaseStatusEnum.PurchaseSucceed(
            transaction,
            bean
        )
        purchaseStateChangeEvent.tryEmit(savePurchaseStatus)
    }

    /**
     * extraBufferCapacity 1 with DROP_OLDEST keeps tryEmit from suspending or failing. A slow
     * collector sees only the newest unread state, so Processing followed at once by Succeed may
     * deliver only Succeed. With no collector, emissions are lost, so savePurchaseStatus is the
     * value to read afterwards.
     */
    var purchaseStateChangeEvent =
        MutableSharedFlow<PurchaseStatusEnum>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)


    fun pay(
        activity: Activity,
        bean: PaymentMethodBean?
    ) {
        // Blocks duplicate taps and any retry after a result, since every path below leaves Init.
        if (savePurchaseStatus !is PurchaseStatusEnum.Init)
            return
        // Fails without calling the payment SDK. The status still leaves Init, so a later pay with
        // a valid bean is ignored.
        if (bean == null || TextUtils.isEmpty(bean.method)) {
            savePurchaseStatus = PurchaseStatusEnum.PurchaseError(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Payment method is empty"
                ), bean
            )
            purchaseStateChangeEvent.tryEmit(savePurchaseStatus)
            return
        }
        // Set before launching, so a second call made while the coroutine runs returns at the
        // guard above.
        savePurchaseStatus = PurchaseStatusEnum.PurchaseProcessing
        purchaseStateChangeEvent.tryEmit(savePurchaseStatus)
        viewModelScope.launch(Dispatchers.IO) {
            // Writes method and provider onto the shared track object before the payment starts.
            CheckOutTechnologyTrack.SessionDuration.apply {
                method = bean.method
                provider = bean.provider
            }
            TapTapPayment.pay(
                activity,
                TapTapQueryInfoRequestBean(
                    checkOutParams?.transactionId ?: "",
                    bean.method, bean.type,
                    bean.methodHash,
                    bean.stripeNewCardParams
                ),
                object : TapTapPaymentListener {

                    override fun onSuccess(transaction: TapTapTransaction) {
                        handelSucceedStatus(transaction, bean)
                    }

                    override fun onFailure(transaction: TapTapTransaction?, e: PaymentException) {
                        // A cancel becomes a final error. Any other code becomes
                        // PurchaseConfirming, and the transaction may be null there, which confirm
                        // turns into a PAYMENT_FAILED error.
                        savePurchaseStatus = when (e.code) {
                            ErrorCode.PAYMENT_CANCEL -> {
                                PurchaseStatusEnum.PurchaseError(
                                    e,
                                    bean
                                )
                            }

                            else -> {
                                PurchaseStatusEnum.PurchaseConfirming(
                                    transaction,
                                    bean
                                )
                            }
                        }
                        purchaseStateChangeEvent.tryEmit(savePurchaseStatus)
                    }

                    override fun onProcess(transaction: TapTapTransaction) {
                        TapLogger.logd(TAG, "onProcess: $transaction")
                    }

                    override fun onCreated(transaction: TapTapTransaction) {
                        TapLogger.logd(TAG, "onCreated: $transaction")
                    }
                })
        }
    }

    fun confirm(
        context: Context,
        transaction: TapTapTransaction?,
        paymentMethod: PaymentMethodBean
    ) {
        // Reports failure through the same event path rather than calling confirmPaid without ids.
        if (transaction == null) {
            handelFailedStatus(
                PaymentException(
                    ErrorCode.PAYMENT_FAILED,
                    "Transaction is empty"
                ), paymentMethod
            )
            return
        }

        // Runs on viewModelScope's default dispatcher and is cancelled when the ViewModel is
        // cleared, so a result arriving after that is not published.
        viewModelScope.launch {
            confirmPaymentManager.confirmPaid(
                context, ConfirmPaymentManager.Params(
                    transaction.referenceOrderId,
                    paymentMethod, transaction.transactionId,
                    checkOutParams?.merchantId
                )
            ).onFailure {
                handelFailedStatus(it, paymentMethod)
            }.onSuccess {
                // A Result holding true counts as success, using the transaction passed in. False
                // becomes PAYMENT_FAILED, and an exception goes through handelFailedStatus.
                if (it) {
                    handelSucceedStatus(transaction, paymentMethod)
                } else {
                    handelFailedStatus(
                        PaymentException(
                            ErrorCode.PAYMENT_FAILED,
                            "Confirm payment failed"
                        ), paymentMethod
                    )
                }
            }

        }

    }

    /**
     * delay is in milliseconds. Each call launches its own coroutine, and once true, delayFinish
     * is never set back to false here.
     */
    fun startCountDown(delay: Long) {
        viewModelScope.launch(Dispatchers.Default) {
            delay(delay)
            delayFinish.value = true
        }
    }

    /**
     * Needed because the ViewModel takes a constructor argument. It builds a PayPageViewModel
     * whatever modelClass is requested.
     */
    class Factory(private val checkOutParams: TapTapCheckOutParams?) :
        ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PayPageViewModel(checkOutParams) as T
        }
    }

    companion object {
        internal const val TAG = "PayPageViewModel"
    }
}
