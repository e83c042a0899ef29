/*
 * Checks that ImageEngineManager starts with DefaultImageEngine and sends loads to an engine once
 * one is set. After destroy, a load must reach neither that engine nor its callback, and something
 * must be logged under the tag ImageEngineManager.
 */
package com.taptap.payment.checkout

import android.graphics.Bitmap
import com.taptap.payment.checkout.api.TapImageEngine
import com.taptap.payment.checkout.impl.ImageEngineManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ImageEngineManagerTest {

    @Test
    fun theEngineSetIsUsedUntilDestroyed() {
        val loaded = mutableListOf<String>()
        val engine = object : TapImageEngine {
            override fun loadImage(url: String, callback: (bitmap: Bitmap?) -> Unit) {
                loaded += url
                // Calls back at once with null, so the load finishes synchronously.
                callback(null)
            }
        }
        // ImageEngineManager is a process-wide object, so this holds only if nothing set an engine
        // earlier in the process.
        assertTrue(ImageEngineManager.imageEngine is ImageEngineManager.DefaultImageEngine)

        ImageEngineManager.setImageEngine(engine)
        ImageEngineManager.imageEngine.loadImage("https://img/1") {}
        assertEquals(listOf("https://img/1"), loaded)

        ImageEngineManager.destroy()
        var called = false
        ImageEngineManager.imageEngine.loadImage("https://img/2") { called = true }
        // The list is unchanged and the flag is still false, so the load reached neither the
        // engine nor the callback.
        assertEquals(listOf("https://img/1"), loaded)
        assertEquals(false, called)
        assertTrue(ShadowLog.getLogsForTag("ImageEngineManager").isNotEmpty())
    }
}
