/*
 * Checks that the IAP beans ProductDetails and Purchase survive being written to and read back
 * from an Android Parcel, both with every field set and with defaults or nulls. It also checks
 * that they decode from JSON, with missing keys taking defaults and unknown keys skipped.
 */
package com.taptap.payment.iap

import android.os.Parcel
import android.os.Parcelable
import com.taptap.payment.iap.api.bean.ProductDetails
import com.taptap.payment.iap.api.bean.Purchase
import com.taptap.sdk.kit.internal.json.TapJson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelablesTest {

    /**
     * Writing leaves the parcel's position at its end, so it is rewound before reading. The
     * recycle in finally hands the parcel back even when reading throws.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun productDetailsAndPurchasesSurviveAParcel() {
        val offer = ProductDetails.OneTimePurchaseOfferDetails("$0.99", 990_000, "USD")
        // One bean has every field set and one has mostly defaults and no offer, so null fields
        // must survive the round trip too.
        for (details in listOf(
            ProductDetails("inapp", "gem", "Gem", offer, "A gem", "US", "icon"),
            ProductDetails(productId = "gem", description = "no offer"),
        )) {
            assertEquals(details, roundTrip(details, ProductDetails.CREATOR))
        }
        // The cases range from every field set down to only orderId, with a null purchaseTime in
        // between.
        for (purchase in listOf(
            Purchase("acc", "o1", Purchase.PurchaseState.PURCHASED, "gem", 2, "ot", "pt", 1234L, false),
            Purchase("acc", "o1", purchaseTime = null, acknowledged = true),
            Purchase(orderId = "o2"),
        )) {
            assertEquals(purchase, roundTrip(purchase, Purchase.CREATOR))
        }
    }

    @Test
    fun productDetailsAndPurchasesDecodeWithDefaults() {
        // The bean has no extra field, so that key must be skipped rather than fail the decode.
        // Fields missing from the offer take their defaults.
        val details = TapJson.json.decodeFromString(
            ProductDetails.serializer(),
            """{"productId":"gem","oneTimePurchaseOfferDetails":{"priceAmountMicros":5},"extra":1}"""
        )
        assertEquals(ProductDetails(productId = "gem", oneTimePurchaseOfferDetails = ProductDetails.OneTimePurchaseOfferDetails(priceAmountMicros = 5)), details)
        val purchase = TapJson.json.decodeFromString(Purchase.serializer(), """{"orderId":"o1","acknowledged":false}""")
        assertEquals(Purchase(orderId = "o1", acknowledged = false), purchase)
        // An absent purchaseState decodes to UNSPECIFIED_STATE.
        assertEquals(Purchase.PurchaseState.UNSPECIFIED_STATE, purchase.purchaseState)
    }
}
