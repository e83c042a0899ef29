package com.taptap.payment.protocol.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The params of each provider; a provider the server didn't answer for stays null.
 */
@Serializable
data class ProviderParamsListBean(
    var stripe: ProviderParamsBean.Stripe? = null,
    @SerialName("paypal")
    var payPal: ProviderParamsBean.PayPal? = null,
    var braintree: ProviderParamsBean.Braintree? = null,
    @SerialName("alipay_cn")
    var alipayCN: ProviderParamsBean.AlipayCN? = null,
    @SerialName("alipay_plus")
    var alipayPlus: ProviderParamsBean.AlipayPlus? = null,
    @SerialName("wechat_app")
    var wechatApp: ProviderParamsBean.WechatApp? = null,
    @SerialName("wechat_h5")
    var wechatH5: ProviderParamsBean.WechatH5? = null,
    var generic: ProviderParamsBean.Generic? = null
)
