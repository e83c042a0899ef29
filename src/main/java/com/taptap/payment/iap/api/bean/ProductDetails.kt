/*
 * Holds a product's details and its optional one-time price offer, and lets both be sent through
 * kotlinx serialization or an Android Parcel. The outer class writes its strings in a fixed order
 * and embeds the nested offer inline after a presence marker. Its CREATOR reads the fields back in
 * exactly that order, so the writer and the reader must change together.
 */
package com.taptap.payment.iap.api.bean

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class  ProductDetails(
    val productType: String? = null,
    val productId:String? = null,
    val name:String? = null,
    val oneTimePurchaseOfferDetails:OneTimePurchaseOfferDetails? = null,
    val description:String? = null,
    val regionId:String? = null,
    val icon:String? = null
) : Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(productType)
            writeString(productId)
            writeString(name)
            // A 0 or 1 marker comes before the nested offer so the reader knows whether offer
            // fields follow. For a null offer, only the 0 is written.
            if (oneTimePurchaseOfferDetails == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The offer's fields are written inline into the same parcel, not as a separate
                // Parcelable, so the reader must call the nested CREATOR at this same position.
                oneTimePurchaseOfferDetails.writeToParcel(out,flags)
            }
            writeString(description)
            writeString(regionId)
            writeString(icon)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductDetails> = object : Parcelable.Creator<ProductDetails> {
            override fun createFromParcel(parcel: Parcel): ProductDetails {
                return ProductDetails(
                    productType = parcel.readString(),
                    productId = parcel.readString(),
                    name = parcel.readString(),
                    oneTimePurchaseOfferDetails = if (parcel.readInt() == 0) {
                        null
                    } else {
                        // Reads exactly the three offer fields written by the nested
                        // writeToParcel, leaving the parcel positioned at description.
                        OneTimePurchaseOfferDetails.CREATOR.createFromParcel(parcel)
                    },
                    description = parcel.readString(),
                    regionId = parcel.readString(),
                    icon = parcel.readString()
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<ProductDetails>(size)
        }
    }
    /**
     * The price is kept as a Long in micros and defaults to 0. formatterPrice is a separate string
     * that nothing here derives from the amount.
     */
    @Serializable
    data class OneTimePurchaseOfferDetails(
        val formatterPrice:String? = null,
        val priceAmountMicros:Long = 0,
        val priceCurrencyCode:String? = null
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.run {
                writeString(formatterPrice)
                // The Long sits between the two strings, and createFromParcel reads it in that
                // same middle slot.
                writeLong(priceAmountMicros)
                writeString(priceCurrencyCode)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<OneTimePurchaseOfferDetails> =
                object : Parcelable.Creator<OneTimePurchaseOfferDetails> {
                    override fun createFromParcel(parcel: Parcel): OneTimePurchaseOfferDetails {
                        return OneTimePurchaseOfferDetails(
                            formatterPrice = parcel.readString(),
                            priceAmountMicros = parcel.readLong(),
                            priceCurrencyCode = parcel.readString()
                        )
                    }

                    override fun newArray(size: Int) = arrayOfNulls<OneTimePurchaseOfferDetails>(size)
                }
        }
    }
}
