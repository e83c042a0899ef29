/*
 * Confirms a paid transaction by asking the user in a dialog, then calls
 * TapTapPayment.confirmTransaction or cancelTransaction depending on which button is pressed.
 * confirmPaid records tracking data, rejects an empty transaction id at once, and otherwise hands
 * a CompletableDeferred to retryConfirmPurchase. It then suspends until a dialog callback or
 * confirmError completes that deferred. Every payment call is launched in one Main-dispatcher
 * scope.
 */
package com.taptap.payment.checkout.impl

import android.content.Context
import android.text.TextUtils
import com.taptap.payment.checkout.page.pay.dialog.ConfirmPaymentDialog
import com.taptap.payment.checkout.track.CheckOutBusinessTrack
import com.taptap.payment.checkout.track.CheckOutTechnologyTrack
import com.taptap.payment.core.api.TapTapPayment
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ConfirmPaymentManager {

    /**
     * The Main dispatcher keeps dialog callbacks, tracking and deferred completion on the UI
     * thread, and the SupervisorJob stops one failing launch from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * The three ids go to TapTapPayment in the order merchantId, transactionId, orderId. Only
     * transactionId is checked for emptiness, and method feeds tracking only.
     */
    data class Params(
        val orderId: String?,
        val method: PaymentMethodBean?,
        val transactionId: String?,
        val merchantId: String?,
    )

    // Cancels the transaction and completes [deferred] with a failure carrying [message].
    fun confirmError(
        params: Params,
        deferred: CompletableDeferred<Result<Boolean>>,
        message: String
    ) {
        scope.launch {
            // runCatching only catches an exception thrown by cancelTransaction, so whatever value
            // it returns leads to onSuccess.
            runCatching {
                TapTapPayment.cancelTransaction(
                    params.merchantId, params.transactionId, params.orderId
                )
            }.onFailure {
                // A thrown cancel is reported as PAYMENT_FAILED.
                CheckOutTechnologyTrack.ConfirmPayment.error(
                    false, message, ErrorCode.PAYMENT_FAILED.toString()
                )
                deferred.complete(
                    Result.failure(PaymentException(ErrorCode.PAYMENT_FAILED, message))
                )
            }.onSuccess {
                // A cancel that returned normally is reported as PAYMENT_DOUBLE_CONFIRM_ERROR,
                // keeping the caller's message.
                CheckOutTechnologyTrack.ConfirmPayment.error(
                    false, message, ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR.toString()
                )
                deferred.complete(
                    Result.failure(
                        PaymentException(
                            ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR, message
                        )
                    )
                )
            }
        }
    }

    /**
     * The deferred is completed by whichever path finishes first; CompletableDeferred.complete
     * ignores later calls and returns false for them.
     */
    private fun retryConfirmPurchase(
        context: Context,
        params: Params,
        deferred: CompletableDeferred<Result<Boolean>>
    ) {
        CheckOutTechnologyTrack.ConfirmPayment.doubleCheckStart()
        runCatching {
            ConfirmPaymentDialog(
                context,
                {
                    // The confirm-button callback tracks the click, then confirms the transaction
                    // off the click handler in the shared scope.
                    CheckOutBusinessTrack.StatusPage.clickConfirmDialogSureButton(params.transactionId)
                    scope.launch {
                        TapTapPayment.confirmTransaction(
                            params.merchantId, params.transactionId, params.orderId
                        ).onSuccess {
                            // The Boolean from a successful confirmTransaction is passed through
                            // unchanged as the result of confirmPaid.
                            deferred.complete(Result.success(it))
                            CheckOutTechnologyTrack.ConfirmPayment.succeed()
                        }.onFailure {
                            // A failed confirm goes through confirmError, which also tries to
                            // cancel the transaction.
                            confirmError(
                                params,
                                deferred,
                                it.message ?: "confirm order failed, confirm error"
                            )
                        }
                    }
                },
                {
                    CheckOutBusinessTrack.StatusPage.clickConfirmDialogCancelButton(params.transactionId)
                    CheckOutTechnologyTrack.ConfirmPayment.cancel()
                    // Both outcomes of the cancel fail the deferred. PAYMENT_CANCEL marks a clean
                    // user cancel, and PAYMENT_FAILED marks a cancel that did not go through.
                    scope.launch {
                        TapTapPayment.cancelTransaction(
                            params.merchantId, params.transactionId, params.orderId
                        ).onFailure {
                            deferred.complete(
                                Result.failure(
                                    PaymentException(
                                        ErrorCode.PAYMENT_FAILED, "cancel order failed"
                                    )
                                )
                            )
                        }.onSuccess {
                            deferred.complete(
                                Result.failure(
                                    PaymentException(
                                        ErrorCode.PAYMENT_CANCEL, "confirm order failed, user cancel"
                                    )
                                )
                            )
                        }
                    }
                }
            ).show()
            // This is reached only if show() returned without throwing.
            CheckOutBusinessTrack.StatusPage.viewConfirmPaymentDialog(params.transactionId)
        }.onFailure {
            // If building or showing the dialog throws, the transaction is cancelled and the
            // deferred fails instead of staying incomplete.
            confirmError(params, deferred, "confirm order failed, dialog show error")
        }
    }

    suspend fun confirmPaid(context: Context, params: Params): Result<Boolean> {
        CheckOutTechnologyTrack.ConfirmPayment.confirmOrderStart()
        CheckOutTechnologyTrack.ConfirmPayment.setPaymentMethod(
            params.method?.method ?: "", params.method?.provider ?: ""
        )
        CheckOutTechnologyTrack.ConfirmPayment.setTransactionId(params.transactionId ?: "")
        val deferred = CompletableDeferred<Result<Boolean>>()
        // TextUtils.isEmpty is true for both null and "". For example, a null transactionId
        // returns PAYMENT_FAILED here without showing a dialog, and the deferred created above
        // stays unused.
        if (TextUtils.isEmpty(params.transactionId)) {
            return Result.failure(
                PaymentException(ErrorCode.PAYMENT_FAILED, "confirm order failed, purchaseId is empty")
            )
        }
        retryConfirmPurchase(context, params, deferred)
        // This suspends the caller until one of the completion paths above runs.
        return deferred.await()
    }
}
