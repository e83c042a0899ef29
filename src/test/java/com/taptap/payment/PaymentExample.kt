/*
 * Runs one whole checkout against StubPaymentServer under Robolectric. It creates a trade, pays
 * through PayPageViewModel, confirms through the dialog, and then queries products and the order.
 * Nothing marks the trade paid, so the confirmation ends in PurchaseError. Each step prints what
 * it saw.
 */
package com.taptap.payment

import android.app.Activity
import android.app.AlertDialog
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.net.entity.PurchaseStatusEnum
import com.taptap.payment.checkout.page.pay.PayPageViewModel
import com.taptap.payment.core.api.TapTapPayment
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.impl.PaymentNetProxy
import com.taptap.payment.iap.net.OrderGetRetry
import com.taptap.payment.iap.net.QueryProducts
import com.taptap.payment.protocol.bean.PaymentMethodBean
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.stub.StubPaymentServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * What a host app does: run with `mvn -B test -Dtest=PaymentExample`. Robolectric is the host.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentExample {

    @Test
    fun run() {
        val catalogue = listOf(
            StubPaymentServer.Product("gem_pack", "Gem pack", "0.99"),
            StubPaymentServer.Product("gold_pass", "Gold pass", "4.99"),
        )
        // use closes the server when the block ends, even if a step throws.
        StubPaymentServer(catalogue).use { server ->
            System.setProperty(TapHttp.BASE_URL_PROPERTY, server.baseUrl)
            TapTapPayment.init()
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

            // The game's own server creates the trade.
            val trade = runBlocking { PaymentNetProxy.createTrade(CreateTradeRequestBean("gem_pack")) }.getOrThrow().trade
            println("trade created: ${trade.transactionId} for order ${trade.referenceOrderId}, ${trade.state}")

            // The Factory builds the view model directly, outside any Activity's ViewModel store.
            val viewModel = PayPageViewModel.Factory(TapTapCheckOutParams(trade.transactionId, trade.referenceOrderId, "merchant-1"))
                .create(PayPageViewModel::class.java)
            // Unconfined runs the collector on this thread up to its first suspension, so it is
            // already collecting when pay emits.
            CoroutineScope(Dispatchers.Unconfined).launch {
                viewModel.purchaseStateChangeEvent.collect { println("state: $it") }
            }
            val method = PaymentMethodBean(method = "web", provider = "generic")
            viewModel.pay(activity, method)
            // pay returns before the outcome is known; awaitMain drives the main looper until the
            // status settles on PurchaseConfirming.
            awaitMain { viewModel.savePurchaseStatus is PurchaseStatusEnum.PurchaseConfirming }
            // nextStartedActivity is the browser intent that pay started, and its data is the
            // payment url.
            println("browser opened: ${shadowOf(activity).nextStartedActivity?.dataString}")

            val confirming = viewModel.savePurchaseStatus as PurchaseStatusEnum.PurchaseConfirming
            viewModel.confirm(activity, confirming.transaction, method)
            awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            println("dialog shown; pressing its confirm button")
            // Pressing the positive button confirms; because the trade is unpaid, the status then
            // ends in PurchaseError.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            awaitMain { viewModel.savePurchaseStatus is PurchaseStatusEnum.PurchaseError }
            println("server says the trade is ${server.stateOf(trade.transactionId)}: nothing was paid")

            // QueryProducts is invoked as a function, here with old_item asked for beside two
            // catalogue ids.
            val products = runBlocking { QueryProducts(arrayOf("gem_pack", "gold_pass", "old_item"), "example")() }.getOrThrow()
            products.list.forEach { println("product: ${it.id} ${it.name} ${it.price.amount} ${it.price.currency}") }
            println("unavailable: ${products.unavailableProductIds} (app ${products.appInfo?.name})")

            // The !! throws if the created trade came back without a reference order id.
            val order = runBlocking { OrderGetRetry(trade.referenceOrderId!!)() }
            // fold prints the order state on success or the failure's message otherwise.
            println("order ${trade.referenceOrderId}: ${order.fold({ "paid, ${it.state}" }, { "not paid, ${it.message}" })}")
        }
    }
}
