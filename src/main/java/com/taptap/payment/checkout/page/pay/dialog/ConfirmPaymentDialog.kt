/*
 * Asks the user a yes/no question and reports the answer only through onConfirm or onCancel; show
 * returns before any button is pressed.
 */
package com.taptap.payment.checkout.page.pay.dialog

import android.app.AlertDialog
import android.content.Context

/**
 * Asks whether the payment was completed. It closes only through its two buttons.
 */
internal class ConfirmPaymentDialog(
    private val context: Context,
    private val onConfirm: () -> Unit,
    private val onCancel: () -> Unit
) {
    /**
     * Each call builds a new dialog, so calling it twice shows two.
     */
    fun show() {
        AlertDialog.Builder(context)
            .setTitle("Confirm payment")
            .setMessage("Have you completed the payment?")
            .setPositiveButton("Completed") { _, _ -> onConfirm() }
            .setNegativeButton("Cancel") { _, _ -> onCancel() }
            .setCancelable(false)
            .show()
    }
}
