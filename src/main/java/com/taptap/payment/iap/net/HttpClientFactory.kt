/*
 * Each call builds a new TapHttp client named for payments, with logging set from TapPaymentConfig
 * and authorization enabled.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.protocol.config.TapPaymentConfig
import com.taptap.sdk.kit.internal.http.TapHttp

internal object HttpClientFactory : () -> TapHttp {
    override fun invoke(): TapHttp {
        return TapHttp.newBuilder("TapPayment", "4.8.2")
            .setLogEnable(TapPaymentConfig.enableLog)
            .enableAuthorization()
            .build()
    }
}
