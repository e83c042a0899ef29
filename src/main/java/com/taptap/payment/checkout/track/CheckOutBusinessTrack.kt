/*
 * Writes status-page events of the checkout as debug log lines under the tag
 * CheckOutBusinessTrack.
 */
package com.taptap.payment.checkout.track

import com.taptap.sdk.kit.internal.TapLogger

/**
 * Business events of the checkout pages, written to the log.
 */
internal object CheckOutBusinessTrack {

    object StatusPage {
        fun viewConfirmPaymentDialog(transactionId: String?) = log("view_confirm_payment_dialog", transactionId)

        fun clickConfirmDialogSureButton(transactionId: String?) = log("click_confirm_dialog_sure", transactionId)

        fun clickConfirmDialogCancelButton(transactionId: String?) = log("click_confirm_dialog_cancel", transactionId)

        /**
         * Every event uses the same format: viewConfirmPaymentDialog("t1") logs "status_page
         * view_confirm_payment_dialog transaction_id=t1", and a null id prints as null.
         */
        private fun log(event: String, transactionId: String?) =
            TapLogger.logd("CheckOutBusinessTrack", "status_page $event transaction_id=$transactionId")
    }
}
