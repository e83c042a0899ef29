/*
 * Drives the payment client's network calls against a local stub payment server and checks that
 * each answer decodes into its bean. The first test takes one trade through its whole life. It is
 * created pending, authorized and confirmed while still pending, paid by the test through
 * markPaid, confirmed paid and then refunded, and a second trade is canceled. The second test
 * checks that the server's refusals come back as PaymentException, each with a code and the
 * server's message.
 */
package com.taptap.payment.core

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.impl.IPayNetReqDefaultImpl
import com.taptap.payment.core.net.impl.PaymentNetProxy
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.PurchaseInternalBean.State
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.startPaymentServer
import com.taptap.sdk.stub.StubPaymentServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentNetProxyTest {

    /**
     * JUnit makes a fresh instance for each test, so every test gets its own server holding the
     * one product gem and no trades.
     */
    private val server = startPaymentServer(listOf(StubPaymentServer.Product("gem", "Gem", "0.99")))

    @After
    fun tearDown() = server.close()

    @Test
    fun eachCallReachesTheServerAndComesBackDecoded() = runBlocking {
        val trade = PaymentNetProxy.createTrade(CreateTradeRequestBean("gem")).getOrThrow().trade
        val id = trade.transactionId
        assertEquals(State.PAYMENT_PENDING, trade.state)
        assertEquals(listOf(PaymentMethodBean("web", "generic")), PaymentNetProxy.getPaymentConfig().getOrThrow().methods)
        // The server's provider params hold only normal_url, so url falls back to it.
        assertEquals(server.baseUrl + "/checkout", PaymentNetProxy.getProviderParams().getOrThrow().generic?.url)

        val payInfo = PaymentNetProxy.queryPayInfo(TapTapQueryInfoRequestBean(id, "web", null, null, null)).getOrThrow()
        assertEquals(trade, payInfo.trade)
        // Here the server sends only payment_url, which carries the trade id and method, so url
        // reaches its last choice.
        assertEquals("${server.baseUrl}/checkout?trade_id=$id&method=web", payInfo.providerParams.generic?.url)

        // Authorizing with a non-empty sign leaves the trade as it was, so the answer equals the
        // created trade.
        assertEquals(trade, IPayNetReqDefaultImpl().authorOrder(id, "sign").getOrThrow())
        // Confirm accepts a pending or paid trade and never changes its state; only markPaid pays
        // it.
        assertEquals(State.PAYMENT_PENDING, PaymentNetProxy.confirmPaid(id, "m", trade.referenceOrderId, 1L).getOrThrow().state)
        server.markPaid(id)
        assertEquals(State.PAID, PaymentNetProxy.confirmPaid(id, "m", trade.referenceOrderId, 2L).getOrThrow().state)
        // Refund accepts only a paid trade and moves it to REFUNDED.
        assertEquals(State.REFUNDED, PaymentNetProxy.refund(id, "m", null).getOrThrow().state)

        // A refunded trade can't be canceled, so cancel needs a new, still pending trade.
        val other = PaymentNetProxy.createTrade(CreateTradeRequestBean("gem")).getOrThrow().trade
        assertEquals(State.CANCELED, PaymentNetProxy.cancel(other.transactionId, "m", null).getOrThrow().state)
    }

    @Test
    fun serverErrorsComeBackAsPaymentExceptions() = runBlocking {
        // The server refuses an unknown trade with its NOT_FOUND error, and that must come back as
        // INTERNAL_SERVER_ERROR with the server's message kept.
        val unknown = PaymentNetProxy.cancel("no-such-trade", null, null).exceptionOrNull() as PaymentException
        assertEquals(ErrorCode.INTERNAL_SERVER_ERROR, unknown.code)
        assertEquals("Unknown trade no-such-trade", unknown.message)

        val trade = PaymentNetProxy.createTrade(CreateTradeRequestBean("gem")).getOrThrow().trade
        // Refund needs a paid trade, so a pending one is refused as PAYMENT_FAILED.
        val refund = PaymentNetProxy.refund(trade.transactionId, null, null).exceptionOrNull() as PaymentException
        assertEquals(ErrorCode.PAYMENT_FAILED, refund.code)
    }
}
