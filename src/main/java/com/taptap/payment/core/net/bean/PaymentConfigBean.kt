package com.taptap.payment.core.net.bean

import com.taptap.payment.protocol.bean.PaymentMethodBean
import kotlinx.serialization.Serializable

/**
 * The payment methods the server offers.
 */
@Serializable
data class PaymentConfigBean(
    val methods: List<PaymentMethodBean> = listOf()
)
