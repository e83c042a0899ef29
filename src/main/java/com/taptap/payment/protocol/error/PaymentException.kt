/*
 * Payment failures carry an ErrorCode beside the message; catching PaymentException also catches
 * its subclass OtherException.
 */
package com.taptap.payment.protocol.error

open class PaymentException(val code: ErrorCode, message: String) : Exception(message)

/**
 * A failure that wasn't the payment's own, such as a network error, where a PaymentException is
 * taken.
 */
class OtherException(code: ErrorCode, message: String) : PaymentException(code, message)
