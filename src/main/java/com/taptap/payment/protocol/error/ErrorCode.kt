/*
 * Kinds of failure; IAPNet.handleFailedResult matches server error names to these, ignoring case.
 */
package com.taptap.payment.protocol.error

enum class ErrorCode {
    PAYMENT_FAILED,
    PAYMENT_CANCEL,
    PAYMENT_DOUBLE_CONFIRM_ERROR,
    NETWORK_ERROR,
    INTERNAL_SERVER_ERROR,
    ORDER_NOT_APPROVED,
    ORDER_VERIFY_ERROR,
}
