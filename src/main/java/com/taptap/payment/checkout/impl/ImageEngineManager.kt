/*
 * Holds one replaceable image loader for the whole process. Callers get the engine that was set,
 * or a new DefaultImageEngine when none was set or destroy cleared it.
 */
package com.taptap.payment.checkout.impl

import android.graphics.Bitmap
import com.taptap.payment.checkout.api.TapImageEngine
import com.taptap.sdk.kit.internal.TapLogger

object ImageEngineManager {

    private var engine: TapImageEngine? = null

    fun destroy() {
        engine = null
    }

    fun setImageEngine(imageEngine: TapImageEngine) {
        engine = imageEngine
    }

    /**
     * Each read without a set engine builds a fresh DefaultImageEngine.
     */
    val imageEngine: TapImageEngine
        get() = engine ?: DefaultImageEngine()

    class DefaultImageEngine : TapImageEngine {
        // Only an error is logged; the callback is never invoked, so no bitmap, not even null, is
        // delivered.
        override fun loadImage(url: String, callback: (bitmap: Bitmap?) -> Unit) {
            TapLogger.loge(
                "ImageEngineManager",
                "DefaultImageEngine is not working, please set your own image engine"
            )
        }
    }
}
