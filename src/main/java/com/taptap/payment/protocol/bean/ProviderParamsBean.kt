/*
 * Serializable models for provider-specific payment parameters, with one nested type per payment
 * provider. @SerialName maps each JSON key onto a nullable property that defaults to null, so a
 * missing key decodes as null rather than failing. Two models pick a single link to open from
 * several URL fields, and one checks that every field needed to launch the payment is present.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class ProviderParamsBean {

    @Serializable
    data class Stripe(
            var error: String? = null,
            var customer: String? = null,
            @SerialName("payment_method_id")
            var paymentMethodId: String? = null,
            @SerialName("ephemeral_key")
            var ephemeralKey: String? = null,
            @SerialName("payment_intent")
            var paymentIntent: String? = null,
            @SerialName("payment_intent_id")
            var paymentIntentId: String? = null,
            @SerialName("publishable_key")
            var publishableKey: String? = null
    )

    @Serializable
    data class PayPal(
            var id: String? = null,
            var link: String? = null,
            var clientId: String? = null
    )

    /**
     * Braintree and AlipayCN are plain classes rather than data classes, so they get no generated
     * equals or copy.
     */
    @Serializable
    class Braintree {
        @SerialName("client_token")
        var clientToken: String? = null
        var error: String? = null
    }

    @Serializable
    class AlipayCN {
        /**
         * Property names differ from the wire keys: orderStr holds pay_info and orderUrl holds
         * normal_url.
         */
        @SerialName("pay_info")
        var orderStr: String? = null
        @SerialName("normal_url")
        var orderUrl: String? = null
    }

    @Serializable
    data class AlipayPlus(
            var error: String? = null,
            @SerialName("msg")
            var message: String? = null,
            @SerialName("schema_url")
            var schemaUrl: String? = null,
            @SerialName("applink_url")
            var applinkUrl: String? = null,
            @SerialName("normal_url")
            var normalUrl: String? = null
    ) {

        /**
         * The getter has no backing field, so it is not serialized. It prefers applinkUrl, then
         * normalUrl, and never uses schemaUrl. For example, a null applinkUrl and a normalUrl of
         * "x" give "x".
         */
        val url: String?
            get() {
                if (applinkUrl != null) {
                    return applinkUrl
                }
                if (normalUrl != null) {
                    return normalUrl
                }
                return null
            }
    }

    @Serializable
    data class WechatApp(
            var error: String? = null,
            @SerialName("appid")
            var appId: String? = null,
            @SerialName("partnerid")
            var partnerId: String? = null,
            @SerialName("prepayid")
            var prepayId: String? = null,
            @SerialName("noncestr")
            var nonceStr: String? = null,
            var timestamp: String? = null,
            @SerialName("package")
            var packageValue: String? = null,
            var sign: String? = null
    ) {

        /**
         * Requires all seven launch fields to be non-null. error is not checked, and empty strings
         * still pass.
         */
        fun dataAvailable(): Boolean {
            return appId != null && partnerId != null &&
                    prepayId != null && nonceStr != null && timestamp != null && packageValue != null &&
                    sign != null
        }
    }

    @Serializable
    data class WechatH5(
            var error: String? = null,
            @SerialName("normal_url")
            var normalUrl: String? = null
    )

    @Serializable
    data class Generic(
            var error: String? = null,
            @SerialName("msg")
            var message: String? = null,
            @SerialName("applink_url")
            var appLinkUrl: String? = null,
            @SerialName("normal_url")
            var normalUrl: String? = null,
            @SerialName("payment_url")
            var paymentUrl: String? = null,
            @SerialName("auth_code_field")
            var authCodeField: String? = null
    ) {

        /**
         * Priority is appLinkUrl, then normalUrl, then paymentUrl. If only paymentUrl is set, that
         * value is returned; if none are set, the result is null.
         */
        val url: String?
            get() {
                if (appLinkUrl != null) {
                    return appLinkUrl
                }
                if (normalUrl != null) {
                    return normalUrl
                }
                if (paymentUrl != null) {
                    return paymentUrl
                }
                return null
            }
    }
}
