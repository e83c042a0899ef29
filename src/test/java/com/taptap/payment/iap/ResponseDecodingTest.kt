/*
 * Checks the IAP response parsers and handlers without the network. Each parser turns the data
 * object of an answer into its bean, and must give null rather than throw when that data is
 * missing or can't be decoded. Each handler sees the whole envelope first. It gives null for a
 * success, so the parser runs, and turns a failure into a PaymentException. The code comes from
 * the error name when that name matches an error code, and the message comes from msg.
 */
package com.taptap.payment.iap

import com.taptap.payment.checkout.net.bean.UnfinishedOrderListBean
import com.taptap.payment.iap.api.bean.ProductDetailInternalBean
import com.taptap.payment.iap.api.bean.ProductDetailListBean
import com.taptap.payment.iap.net.CreatePurchaseParser
import com.taptap.payment.iap.net.CreatePurchaseResponseHandler
import com.taptap.payment.iap.net.GetPurchaseParser
import com.taptap.payment.iap.net.GetPurchaseResponseHandler
import com.taptap.payment.iap.net.OrdersJsonElementParser
import com.taptap.payment.iap.net.OrdersJsonElementResponseHandler
import com.taptap.payment.iap.net.OrdersPurchaseParser
import com.taptap.payment.iap.net.OrdersPurchaseResponseHandler
import com.taptap.payment.iap.net.OrdersUnfinishedParser
import com.taptap.payment.iap.net.OrdersUnfinishedResponseHandler
import com.taptap.payment.iap.net.ProductDetailParser
import com.taptap.payment.iap.net.ProductListResponseHandler
import com.taptap.payment.protocol.bean.AppInfoBean
import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResponseDecodingTest {

    private fun json(text: String) = Json.parseToJsonElement(text).jsonObject

    /**
     * One paid order in the server's wire keys, which decodes to the bean built in the first test.
     */
    private val order = json("""{"id":"o1","product_id":"p1","state":"PAID"}""")
    /**
     * Here state names no enum value and list is a string, not an array, so every typed parser
     * fails to decode it.
     */
    private val bad = json("""{"state":"NOT_A_STATE","list":"x"}""")

    @Test
    fun parsersDecodeTheirBeanOrGiveNull() {
        val paid = PurchaseInternalBean("o1", "p1", PurchaseInternalBean.State.PAID)
        // Each case holds a parser, a valid data object and the value it must give. The product
        // case sets only the app name, so the other app fields keep their defaults. The JSON
        // element parser hands back the object unchanged.
        val cases: List<Triple<(JsonObject?) -> Any?, JsonObject, Any>> = listOf(
            Triple(CreatePurchaseParser, order, paid),
            Triple(GetPurchaseParser, order, paid),
            Triple(OrdersPurchaseParser, order, paid),
            Triple(OrdersUnfinishedParser, json("""{"list":[$order]}"""), UnfinishedOrderListBean(listOf(paid))),
            Triple(
                ProductDetailParser, json("""{"list":[{"id":"p1"}],"app":{"name":"A"}}"""),
                ProductDetailListBean(listOf(ProductDetailInternalBean(id = "p1")), appInfo = AppInfoBean(name = "A"))
            ),
            Triple(OrdersJsonElementParser, order, order),
        )
        cases.forEach { (parser, good, bean) ->
            assertEquals(bean, parser(good))
            assertNull(parser(null))
            // Any JSON object is a JsonElement, so only the typed parsers have a bad input.
            if (parser !== OrdersJsonElementParser) assertNull(parser(bad))
        }
    }

    @Test
    fun handlersPassSuccessAndMapFailures() {
        val handlers = listOf(
            CreatePurchaseResponseHandler(), GetPurchaseResponseHandler(), OrdersPurchaseResponseHandler(),
            OrdersUnfinishedResponseHandler(), ProductListResponseHandler(), OrdersJsonElementResponseHandler(),
        )
        // The error name matches an error code, so the code is taken from it and the message from
        // msg; the numeric code plays no part in what is checked.
        val named = TapHttpResponse(false, json("""{"code":400,"error":"order_not_approved","msg":"not paid"}"""))
        // An error name that matches no code falls back to INTERNAL_SERVER_ERROR, still with msg
        // as the message.
        val unnamed = TapHttpResponse(false, json("""{"error":"teapot","msg":"odd"}"""))
        // Here code is not a number, so the error body can't be read.
        val undecodable = TapHttpResponse(false, json("""{"code":"x"}"""))
        handlers.forEach { handler ->
            assertNull(handler.handleResponse(TapHttpResponse(true, order)))
            fun failure(response: TapHttpResponse<JsonObject>?) =
                handler.handleResponse(response)!!.exceptionOrNull() as PaymentException
            assertEquals(ErrorCode.ORDER_NOT_APPROVED to "not paid", failure(named).let { it.code to it.message })
            assertEquals(ErrorCode.INTERNAL_SERVER_ERROR to "odd", failure(unnamed).let { it.code to it.message })
            // An unreadable error body, a failure with no data and no envelope at all must each
            // end in the same generic error; the !! in the helper means a handler may not give
            // null for them.
            for (response in listOf<TapHttpResponse<JsonObject>?>(undecodable, TapHttpResponse(false, null), null)) {
                assertEquals(ErrorCode.INTERNAL_SERVER_ERROR to "Unknown error", failure(response).let { it.code to it.message })
            }
        }
    }
}
