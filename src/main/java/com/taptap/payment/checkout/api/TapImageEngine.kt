/*
 * Lets the host app supply image loading: loadImage hands over a Bitmap, or null, through its
 * callback.
 */
package com.taptap.payment.checkout.api

import android.graphics.Bitmap

/**
 * Loads images for the checkout pages; the host app sets its own through ImageEngineManager.
 */
interface TapImageEngine {
    fun loadImage(url: String, callback: (bitmap: Bitmap?) -> Unit)
}
