/*
 * A single process-wide settings object, with logging off by default.
 */
package com.taptap.payment.protocol.config

object TapPaymentConfig {
    /** Read when an HTTP client is built; set by TapTapPayment.init. */
    var enableLog: Boolean = false
}
