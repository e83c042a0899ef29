/*
 * Turns each IPaymentNetExternal call into one HTTP request on the TapHttp client it is given.
 * Config and provider params are GETs, and the rest are POSTs with JSON bodies. Every request goes
 * through call, which reads the answer as a JsonElement and then decodes it into the expected
 * type. cancel, confirmPaid and refund share tradeAction and differ only in their path and
 * timestamp.
 */
package com.taptap.payment.core.net.impl

import com.taptap.payment.core.api.bean.TapTapQueryInfoRequestBean
import com.taptap.payment.core.net.IPaymentNetExternal
import com.taptap.payment.core.net.bean.CreateTradeRequestBean
import com.taptap.payment.core.net.bean.CreateTradeResponseBean
import com.taptap.payment.core.net.bean.PaymentConfigBean
import com.taptap.payment.core.net.bean.QueryPayInfoResponseBean
import com.taptap.payment.iap.net.newPaymentCall
import com.taptap.payment.protocol.bean.ProviderParamsListBean
import com.taptap.payment.protocol.bean.TapTapTransaction
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.put

/**
 * Each call is one request to the payment server; a server error comes back as the
 * PaymentException that the response handler makes of it.
 */
internal class PaymentNetExternalImpl(private val httpClient: TapHttp) : IPaymentNetExternal {

    override suspend fun authorize(tradeId: String, sign: String): Result<TapTapTransaction> =
        call(httpClient.post("/trade/v1/authorize", buildJsonObject {
            put("trade_id", tradeId)
            put("sign", sign)
        }))

    override suspend fun cancel(tradeId: String?, channel: String?, extra: String?): Result<TapTapTransaction> =
        tradeAction("/trade/v1/cancel", tradeId, channel, extra, null)

    override suspend fun confirmPaid(tradeId: String?, channel: String?, extra: String?, ts: Long): Result<TapTapTransaction> =
        tradeAction("/trade/v1/confirm", tradeId, channel, extra, ts)

    override suspend fun createTrade(bean: CreateTradeRequestBean): Result<CreateTradeResponseBean> =
        call(httpClient.post("/trade/v1/create", TapJson.json.encodeToJsonElement(CreateTradeRequestBean.serializer(), bean)))

    override suspend fun getPaymentConfig(): Result<PaymentConfigBean> =
        call(httpClient.get("/payment/v1/config"))

    override suspend fun getProviderParams(): Result<ProviderParamsListBean> =
        call(httpClient.get("/provider/v1/params"))

    override suspend fun queryPayInfo(bean: TapTapQueryInfoRequestBean): Result<QueryPayInfoResponseBean> =
        call(httpClient.post("/trade/v1/pay-info", TapJson.json.encodeToJsonElement(TapTapQueryInfoRequestBean.serializer(), bean)))

    override suspend fun refund(tradeId: String?, channel: String?, extra: String?): Result<TapTapTransaction> =
        tradeAction("/trade/v1/refund", tradeId, channel, extra, null)

    private suspend fun tradeAction(
        path: String, tradeId: String?, channel: String?, extra: String?, ts: Long?
    ): Result<TapTapTransaction> = call(httpClient.post(path, buildJsonObject {
        put("trade_id", tradeId)
        put("channel", channel)
        put("extra", extra)
        put("ts", ts)
    }))

    /**
     * It is inline with a reified T so that decodeFromJsonElement knows the target type. The
     * JsonElement parser is always chosen, and mapCatching turns a decode failure into a failed
     * Result instead of a throw.
     */
    private suspend inline fun <reified T> call(request: TapHttp.Request): Result<T> =
        request.newPaymentCall<JsonElement>().enqueueResult().mapCatching {
            TapJson.json.decodeFromJsonElement<T>(it)
        }
}
