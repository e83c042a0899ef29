/*
 * The answer to the pay-info query. Either field decodes to its empty default when missing, so
 * TapTapPayment.pay reads both without null checks.
 */
package com.taptap.payment.core.net.bean

import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QueryPayInfoResponseBean(
    val trade: TapTapTransaction = TapTapTransaction(),
    @SerialName("provider_params")
    val providerParams: ProviderParamsListBean = ProviderParamsListBean()
)
