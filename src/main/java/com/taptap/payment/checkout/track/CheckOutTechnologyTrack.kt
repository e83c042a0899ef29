/*
 * Logs confirm-payment events under the tag CheckOutTechnologyTrack. Each event is stamped with a
 * method, a provider and a transaction id held in process-wide fields. Callers set those fields
 * before logging, and they keep their values until they are replaced.
 */
package com.taptap.payment.checkout.track

import com.taptap.sdk.kit.internal.TapLogger

/**
 * Technical events of the checkout. The analytics service is not part of this library: each event
 * is written to the log with the fields set before it.
 */
internal object CheckOutTechnologyTrack {

    object ConfirmPayment {
        /**
         * These start empty and keep the last values set, even into a later payment.
         */
        private var method = ""
        private var provider = ""
        private var transactionId = ""

        fun setPaymentMethod(method: String, provider: String) {
            this.method = method
            this.provider = provider
        }

        fun setTransactionId(id: String) {
            transactionId = id
        }

        fun confirmOrderStart() = log("confirm_order_start")

        fun doubleCheckStart() = log("double_check_start")

        fun succeed() = log("succeed")

        fun cancel() = log("cancel")

        /**
         * error(false, "x", "PAYMENT_FAILED") logs "confirm_payment error success=false message=x
         * code=PAYMENT_FAILED", followed by the held fields.
         */
        fun error(success: Boolean, message: String, code: String) =
            log("error success=$success message=$message code=$code")

        private fun log(event: String) = TapLogger.logd(
            "CheckOutTechnologyTrack",
            "confirm_payment $event method=$method provider=$provider transaction_id=$transactionId"
        )
    }

    object SessionDuration {
        var method: String? = null
        var provider: String? = null
    }
}
