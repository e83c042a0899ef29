/*
 * Drives PayPageViewModel against StubPaymentServer. pay must open the provider page once and then
 * wait in PurchaseConfirming. confirm must succeed only for a trade the server marked paid, while
 * a cancel, a repeat confirm and a missing trade each end in an error that can be told apart. Each
 * test gets a fresh server and Activity. States settle asynchronously, so the helpers idle the
 * main looper through awaitMain until the status moves on.
 */
package com.taptap.payment.checkout

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import com.taptap.payment.awaitMain
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.impl.ConfirmPaymentManager
import com.taptap.payment.checkout.net.entity.PurchaseStatusEnum
import com.taptap.payment.checkout.net.entity.PurchaseStatusEnum.PurchaseConfirming
import com.taptap.payment.checkout.net.entity.PurchaseStatusEnum.PurchaseError
import com.taptap.payment.checkout.page.pay.PayPageViewModel
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.impl.PaymentNetProxy
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.startPaymentServer
import com.taptap.sdk.stub.StubPaymentServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class PayPageViewModelTest {

    private lateinit var server: StubPaymentServer
    private lateinit var activity: Activity
    /**
     * Every test pays with this method and builds its expected states with it, so equality holds
     * only if the view model keeps this same method.
     */
    private val web = PaymentMethodBean(method = "web", provider = "generic")

    @Before
    fun setUp() {
        server = startPaymentServer(listOf(StubPaymentServer.Product("gem", "Gem", "0.99")))
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.close()

    /**
     * Creates an unpaid trade on the server and throws if the request fails.
     */
    private fun newTrade(): TapTapTransaction =
        runBlocking { PaymentNetProxy.createTrade(CreateTradeRequestBean("gem")) }.getOrThrow().trade

    /**
     * Uses a null reference order id and a fixed merchant; only the transaction id varies between
     * tests.
     */
    private fun viewModel(transactionId: String?) =
        PayPageViewModel.Factory(TapTapCheckOutParams(transactionId, null, "merchant-1"))
            .create(PayPageViewModel::class.java)

    private fun payAndAwait(vm: PayPageViewModel): PurchaseStatusEnum {
        vm.pay(activity, web)
        // Waits past both Init and PurchaseProcessing, so the result is an end state: error,
        // success or confirming.
        awaitMain { vm.savePurchaseStatus !is PurchaseStatusEnum.Init && vm.savePurchaseStatus != PurchaseStatusEnum.PurchaseProcessing }
        return vm.savePurchaseStatus
    }

    /**
     * A null button means no dialog is expected, as for a missing trade; the wait only needs the
     * status to leave Init.
     */
    private fun confirmAndAwait(vm: PayPageViewModel, trade: TapTapTransaction?, button: Int?): PurchaseStatusEnum {
        vm.confirm(activity, trade, web)
        if (button != null) {
            awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        }
        awaitMain { vm.savePurchaseStatus !is PurchaseStatusEnum.Init }
        return vm.savePurchaseStatus
    }

    @Test
    fun payOpensTheProviderPageAndWaitsForConfirmation() {
        val trade = newTrade()
        val vm = viewModel(trade.transactionId)
        val states = Collections.synchronizedList(mutableListOf<PurchaseStatusEnum>())
        val collector = CoroutineScope(Dispatchers.Unconfined).launch {
            vm.purchaseStateChangeEvent.collect { states += it }
        }

        vm.pay(activity, web) // a second quick tap starts no second payment
        val state = payAndAwait(vm)

        collector.cancel()
        assertEquals(PurchaseConfirming(trade, web), state)
        // Exactly one Processing followed by one Confirming proves that the two pay calls ran a
        // single payment.
        assertEquals(listOf(PurchaseStatusEnum.PurchaseProcessing, state), states)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The opened url is the one the server gave for this trade, opened with ACTION_VIEW.
        assertTrue(intent.dataString!!.startsWith(server.baseUrl + "/checkout?trade_id=" + trade.transactionId))

        // Once the status is confirming, another pay keeps it and starts no activity; awaitMain
        // with true just idles the looper once.
        vm.pay(activity, web)
        awaitMain { true }
        assertEquals(state, vm.savePurchaseStatus)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun payEndsAtOnceOrWithoutTradeWhenItCannotStart() {
        val empty = viewModel("trade-x")
        // This pay fails synchronously, since the status is read straight after the call with no
        // wait.
        empty.pay(activity, PaymentMethodBean(method = ""))
        val error = empty.savePurchaseStatus as PurchaseError
        assertEquals(ErrorCode.PAYMENT_FAILED, error.exception.code)

        // An id the server does not know still reaches PurchaseConfirming, but with no
        // transaction.
        assertEquals(PurchaseConfirming(null, web), payAndAwait(viewModel("no-such-trade")))

        val paid = newTrade()
        // A trade paid beforehand ends in PurchaseSucceed.
        server.markPaid(paid.transactionId)
        val succeed = payAndAwait(viewModel(paid.transactionId)) as PurchaseStatusEnum.PurchaseSucceed
        assertTrue(succeed.transaction.isPaid())
    }

    @Test
    fun confirmSucceedsOnlyForAPaidTrade() {
        val unpaid = newTrade()
        val failed = confirmAndAwait(viewModel(unpaid.transactionId), unpaid, AlertDialog.BUTTON_POSITIVE)
        // The unpaid trade fails with this message once the positive button is pressed.
        assertEquals("Confirm payment failed", (failed as PurchaseError).exception.message)

        val paid = newTrade()
        server.markPaid(paid.transactionId)
        val succeed = confirmAndAwait(viewModel(paid.transactionId), paid, AlertDialog.BUTTON_POSITIVE)
        assertEquals(PurchaseStatusEnum.PurchaseSucceed(paid, web), succeed)
        // The success log must carry the paid trade's id, so the id is set on the tracker before
        // succeed is logged.
        assertTrue(ShadowLog.getLogsForTag("CheckOutTechnologyTrack").any {
            it.msg.contains("succeed") && it.msg.contains("transaction_id=${paid.transactionId}")
        })
    }

    @Test
    fun confirmFailuresAreToldApart() {
        val trade = newTrade()
        // The negative button fails with PAYMENT_CANCEL and also cancels the trade on the server.
        val cancelled = confirmAndAwait(viewModel(trade.transactionId), trade, AlertDialog.BUTTON_NEGATIVE)
        assertEquals(ErrorCode.PAYMENT_CANCEL, (cancelled as PurchaseError).exception.code)
        assertEquals("CANCELED", server.stateOf(trade.transactionId))

        // Confirming the cancelled trade is refused with its own code and leaves the trade
        // CANCELED.
        val refused = confirmAndAwait(viewModel(trade.transactionId), trade, AlertDialog.BUTTON_POSITIVE)
        assertEquals(ErrorCode.PAYMENT_DOUBLE_CONFIRM_ERROR, (refused as PurchaseError).exception.code)
        assertEquals("CANCELED", server.stateOf(trade.transactionId))

        // Without a trade, confirm fails at once and shows no dialog, so no button is pressed.
        val empty = confirmAndAwait(viewModel(null), null, null)
        assertEquals("Transaction is empty", (empty as PurchaseError).exception.message)

        // Clears the latest dialog, so the assertNull below sees only what this direct
        // ConfirmPaymentManager call shows; with these params it fails with PAYMENT_FAILED before
        // any dialog.
        ShadowAlertDialog.reset()
        val result = runBlocking {
            ConfirmPaymentManager().confirmPaid(activity, ConfirmPaymentManager.Params("order", web, "", null))
        }
        assertEquals(ErrorCode.PAYMENT_FAILED, (result.exceptionOrNull() as PaymentException).code)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun countDownFinishesOnlyAfterTheDelay() {
        val vm = viewModel(null)
        val start = System.currentTimeMillis()
        // delayFinish must still be false right after the call and turn true no earlier than 300
        // ms later.
        vm.startCountDown(300)
        assertFalse(vm.delayFinish.value)
        awaitMain { vm.delayFinish.value }
        assertTrue(System.currentTimeMillis() - start >= 300)
    }
}
