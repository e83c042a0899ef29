/*
 * Setup and waiting helpers shared by the Robolectric tests.
 */
package com.taptap.payment

import android.os.Looper
import com.taptap.payment.core.api.TapTapPayment
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.stub.StubPaymentServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Starts the stand-in server, points the library at it and inits the library, as a host does. */
fun startPaymentServer(products: List<StubPaymentServer.Product> = emptyList()): StubPaymentServer {
    val server = StubPaymentServer(products)
    System.setProperty(TapHttp.BASE_URL_PROPERTY, server.baseUrl)
    // Unlike PaymentExample, the tests init with logging on.
    TapTapPayment.init(enableLog = true)
    return server
}

/** Runs the main looper until [done] holds, for at most ten seconds. */
fun awaitMain(done: () -> Boolean) {
    // Polls every 10 ms, idling the main looper first so that posted work runs before each check.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done() || System.currentTimeMillis() > end) break
        Thread.sleep(10)
    }
    // Checks done once more, so a timeout fails the test with this message instead of simply
    // returning.
    assertTrue("condition not reached in time", done())
}
