/*
 * The server's list of unfinished orders, which is empty when the list field is absent.
 */
package com.taptap.payment.checkout.net.bean

import com.taptap.payment.protocol.bean.PurchaseInternalBean
import kotlinx.serialization.Serializable

@Serializable
data class UnfinishedOrderListBean(
    var list: List<PurchaseInternalBean> = listOf()
)
