/*
 * Holds one store purchase record and carries it between Android components through a Parcel;
 * kotlinx serialization is also enabled on it. writeToParcel writes the fields in a fixed order,
 * and Creator.createFromParcel reads them back in that same order, so the two must always change
 * together. Nullable Long and Boolean fields are sent as an int presence flag followed by the
 * value.
 */
package com.taptap.payment.iap.api.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef
import kotlinx.serialization.Serializable

@Serializable
data class Purchase(
    /**
     * Tap 判定是否同一个用户的订单标记
     */
    val obfuscatedAccountId: String? = null,
    /**
     * google play返回的orderId
     */
    val orderId: String? = null,
    /**
     * google play返回的原始购买状态，原样传入
     */
    @PurchaseState
    val purchaseState: Int = PurchaseState.UNSPECIFIED_STATE,
    /**
     * 对应 google play的productId,即商品 skuId列表
     */
    val productId: String? = null,
    /**
     * google play 返回的商品数量
     */
    val quantity: Int = 0,
    /**
     * google play 返回的订单token
     */
    val orderToken: String? = null,
    /**
     * google play 返回的购买凭证
     */
    val purchaseToken: String? = null,
    /**
     * google play 返回的购买时间
     */
    var purchaseTime: Long? = null,
    /**
     * google play 返回的是否已确认
     */
    val acknowledged: Boolean? = null,
) : Parcelable {
    /**
     * Only lint checks at compile time that values are one of these three constants; SOURCE
     * retention leaves no runtime check, and createFromParcel accepts any int.
     */
    @IntDef(
        PurchaseState.UNSPECIFIED_STATE,
        PurchaseState.PURCHASED,
        PurchaseState.PENDING
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class PurchaseState {
        companion object {
            const val UNSPECIFIED_STATE = 0
            const val PURCHASED = 1
            const val PENDING = 2
        }
    }

    /**
     * Field order here must match createFromParcel exactly, or every later read gets the wrong
     * value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(obfuscatedAccountId)
        parcel.writeString(orderId)
        parcel.writeInt(purchaseState)
        parcel.writeString(productId)
        parcel.writeInt(quantity)
        parcel.writeString(orderToken)
        parcel.writeString(purchaseToken)
        // Nullable values are prefixed with a presence flag
        purchaseTime?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        // Written as two ints, flag then value: false gives 1,0, and null gives only 0.
        acknowledged?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by name when
         * unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Purchase> = Creator()
    }

    class Creator : Parcelable.Creator<Purchase> {
        override fun createFromParcel(parcel: Parcel): Purchase {
            return Purchase(
                obfuscatedAccountId = parcel.readString(),
                orderId = parcel.readString(),
                purchaseState = parcel.readInt(),
                productId = parcel.readString(),
                quantity = parcel.readInt(),
                orderToken = parcel.readString(),
                purchaseToken = parcel.readString(),
                purchaseTime = when (parcel.readInt()) {
                    // A flag of 0 means null and no long follows, so no value is read.
                    0 -> null
                   else -> parcel.readLong()
                },
                acknowledged = when (parcel.readInt()) {
                    0 -> null
                    else -> parcel.readInt() != 0
                }
            )
        }

        override fun newArray(size: Int): Array<Purchase?> {
            return arrayOfNulls(size)
        }
    }
}
