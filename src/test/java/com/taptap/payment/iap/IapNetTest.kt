/*
 * Checks the in-app purchase network calls against a local stub server with a 150-product
 * catalogue. Product queries must keep the order of the ids asked for and list unknown ids as
 * unavailable, both for a few ids and for the whole catalogue. The retrying order lookup must fail
 * until the order's trade is paid, and fail again once it is refunded.
 */
package com.taptap.payment.iap

import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.impl.PaymentNetProxy
import com.taptap.payment.iap.net.OrderGetRetry
import com.taptap.payment.iap.net.QueryProducts
import com.taptap.payment.protocol.bean.AppInfoBean
import com.taptap.payment.protocol.bean.PurchaseInternalBean.State
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.startPaymentServer
import com.taptap.sdk.stub.StubPaymentServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IapNetTest {

    /**
     * Ids run from p000 to p149, so product 2 is p002, priced 2.99.
     */
    private val catalogue = (0 until 150).map { StubPaymentServer.Product("p%03d".format(it), "Product $it", "$it.99") }
    private val server = startPaymentServer(catalogue)

    @After
    fun tearDown() = server.close()

    /**
     * A successful result has no exception, so the cast throws and the test fails.
     */
    private fun failure(result: Result<*>) = result.exceptionOrNull() as PaymentException

    @Test
    fun queryProductsInOneRequestOrInBatches() = runBlocking {
        // The server answers in the order the ids were asked for, so p002 comes before p001, and
        // it lists gone as unavailable.
        val few = QueryProducts(arrayOf("p002", "gone", "p001"), "tag")().getOrThrow()
        assertEquals(listOf("p002", "p001"), few.list.map { it.id })
        assertEquals("2.99", few.list[0].price.amount)
        assertEquals(listOf("gone"), few.unavailableProductIds)
        assertEquals(AppInfoBean("app-1", "Stub app"), few.appInfo)

        val ids = catalogue.map { it.id } + "gone"
        // These are 150 known ids plus one unknown one. Every product must come back in catalogue
        // order, with a single unavailable list and the app info.
        val many = QueryProducts(ids.toTypedArray(), "tag")().getOrThrow()
        assertEquals(catalogue.map { it.id }, many.list.map { it.id })
        assertEquals(listOf("gone"), many.unavailableProductIds)
        assertEquals(AppInfoBean("app-1", "Stub app"), many.appInfo)

        // The server refuses any request that holds a blank id, so adding one empty id must fail
        // the whole query.
        val failed = QueryProducts((ids + "").toTypedArray(), "tag")()
        assertEquals(ErrorCode.PAYMENT_FAILED, failure(failed).code)
    }

    @Test
    fun orderDetailSucceedsOnlyWhenPaid() = runBlocking {
        val trade = PaymentNetProxy.createTrade(CreateTradeRequestBean("p001")).getOrThrow().trade
        val orderId = trade.referenceOrderId!!
        val started = System.currentTimeMillis()
        // For an unpaid order the server answers with success and state PAYMENT_PENDING. The
        // not-approved failure therefore comes from the client, and it must arrive only after at
        // least a second of retrying.
        assertEquals(ErrorCode.ORDER_NOT_APPROVED, failure(OrderGetRetry(orderId)()).code)
        assertTrue("retried with pauses", System.currentTimeMillis() - started >= 1000)

        server.markPaid(trade.transactionId)
        assertEquals(State.PAID, OrderGetRetry(orderId)().getOrThrow().state)

        PaymentNetProxy.refund(trade.transactionId, null, null).getOrThrow()
        // A refunded order gives a verify error whose message ends with that state's code.
        val refunded = failure(OrderGetRetry(orderId)())
        assertEquals(ErrorCode.ORDER_VERIFY_ERROR, refunded.code)
        assertTrue(refunded.message!!.endsWith("status:" + State.REFUNDED.code))

        // The server refuses unknown order ids with NOT_FOUND and a message naming the id.
        val unknown = failure(OrderGetRetry("no-such-order")())
        assertEquals(ErrorCode.INTERNAL_SERVER_ERROR, unknown.code)
        assertEquals("Unknown order no-such-order", unknown.message)
    }
}
