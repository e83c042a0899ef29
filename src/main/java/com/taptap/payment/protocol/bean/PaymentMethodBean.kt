/*
 * The payment method a user picks. Its fields mirror TapTapQueryInfoRequestBean's and are all null
 * when absent, for example method "web" with provider "generic".
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethodBean(
    var method: String? = null,
    var provider: String? = null,
    var type: String? = null,
    @SerialName("method_hash")
    var methodHash: String? = null,
    @SerialName("stripe_new_card_params")
    var stripeNewCardParams: String? = null
)
