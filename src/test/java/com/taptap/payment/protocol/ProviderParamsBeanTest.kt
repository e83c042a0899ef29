/*
 * Checks the provider parameter beans. Each provider's block must decode from its wire keys into
 * properties that are often named differently, url must pick the first link present, and WeChat
 * data must count as complete only when the required fields are set.
 */
package com.taptap.payment.protocol

import com.taptap.payment.protocol.bean.ProviderParamsBean
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.sdk.kit.internal.json.TapJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ProviderParamsBeanTest {

    @Test
    fun providerParamsDecodeFromTheirWireKeys() {
        // Several wire keys differ from the property names. alipay_cn fills alipayCN, pay_info
        // fills orderStr and normal_url fills orderUrl. package, a Kotlin keyword, fills
        // packageValue.
        val list = TapJson.json.decodeFromString(
            ProviderParamsListBean.serializer(), """{
            "stripe": {"payment_method_id": "pm", "ephemeral_key": "ek", "publishable_key": "pk"},
            "braintree": {"client_token": "ct"},
            "alipay_cn": {"pay_info": "info", "normal_url": "https://a"},
            "wechat_app": {"appid": "wx", "package": "Sign=WXPay", "partnerid": "p"},
            "generic": {"msg": "hi", "auth_code_field": "code"}
        }"""
        )
        assertEquals("pm", list.stripe?.paymentMethodId)
        assertEquals("pk", list.stripe?.publishableKey)
        assertEquals("ct", list.braintree?.clientToken)
        assertEquals("info", list.alipayCN?.orderStr)
        assertEquals("https://a", list.alipayCN?.orderUrl)
        assertEquals("Sign=WXPay", list.wechatApp?.packageValue)
        assertEquals("code", list.generic?.authCodeField)
        // The JSON has no paypal block, so payPal stays null.
        assertNull(list.payPal)
    }

    @Test
    fun urlTakesTheFirstLinkPresent() {
        // The app link wins over the normal URL. schemaUrl is never taken, so with only that set,
        // url is null.
        assertEquals("app", ProviderParamsBean.AlipayPlus(schemaUrl = "s", applinkUrl = "app", normalUrl = "n").url)
        assertEquals("n", ProviderParamsBean.AlipayPlus(schemaUrl = "s", normalUrl = "n").url)
        assertNull(ProviderParamsBean.AlipayPlus(schemaUrl = "s").url)
        // Generic tries the app link first, then the normal URL, then the payment URL.
        assertEquals("app", ProviderParamsBean.Generic(appLinkUrl = "app", normalUrl = "n", paymentUrl = "p").url)
        assertEquals("n", ProviderParamsBean.Generic(normalUrl = "n", paymentUrl = "p").url)
        assertEquals("p", ProviderParamsBean.Generic(paymentUrl = "p").url)
        // An empty app link still counts as present and is returned, so the choice tests for null,
        // not for emptiness.
        assertEquals("", ProviderParamsBean.Generic(appLinkUrl = "", paymentUrl = "p").url)
    }

    @Test
    fun wechatDataIsAvailableOnlyWithEveryField() {
        // The first argument is null, yet the data counts as available, so that field is not among
        // those required.
        val full = ProviderParamsBean.WechatApp(null, "a", "p", "pre", "n", "1", "pkg", "s")
        assertTrue(full.dataAvailable())
        // Dropping sign or appId alone is enough to make the data unavailable.
        assertFalse(full.copy(sign = null).dataAvailable())
        assertFalse(full.copy(appId = null).dataAvailable())
    }
}
