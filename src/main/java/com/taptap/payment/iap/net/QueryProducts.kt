/*
 * Queries product details for an array of ids. Up to 100 ids go out in one request, and larger
 * arrays are split into chunks of 100 that are fetched concurrently. Chunk results are merged into
 * one ProductDetailListBean: products and unavailable ids are joined in chunk order, and the first
 * non-null appInfo is kept. The chunked query fails as a whole if it takes longer than 30 seconds
 * or if any chunk fails.
 */
package com.taptap.payment.iap.net

import com.taptap.payment.iap.api.bean.ProductDetailInternalBean
import com.taptap.payment.iap.api.bean.ProductDetailListBean
import com.taptap.payment.protocol.bean.AppInfoBean
import com.taptap.payment.protocol.error.ErrorCode
import com.taptap.payment.protocol.error.PaymentException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 获取 商品详情
 */
internal class QueryProducts(private val ids: Array<String>, private val tag: String) {

    suspend operator fun invoke(): Result<ProductDetailListBean> {
        if (ids.size <= 100) {
            return IAPNet.Products.queryBatch(ids, tag)
        }
        // 分页查询
        return queryInBatches(ids, tag)
    }

    /**
     * 批量查询商品详情（支持分页）
     */
    private suspend fun queryInBatches(
        ids: Array<String>,
        tag: String
    ): Result<ProductDetailListBean> {
        val allResults = mutableListOf<ProductDetailInternalBean>()
        val allUnavailableIds  = mutableListOf<String>()
        var appInfo: AppInfoBean? = null
        // 分组并发
        val batches = ids.toList().chunked(100)
        val totalTimeout = 30000L
        // The timeout covers all chunks together. On expiry, unfinished requests are cancelled and
        // NETWORK_ERROR is returned.
        val results = withTimeoutOrNull<List<Result<ProductDetailListBean>>>(totalTimeout) {
            batches.map { batch ->
                async { IAPNet.Products.queryBatch(batch.toTypedArray(), tag) }
            }.awaitAll()
        } ?: return Result.failure(
            PaymentException(
                ErrorCode.NETWORK_ERROR, "Query products timeout"
            )
        )
        // 合并结果
        for (result in results) {
            result.onSuccess { successData ->
                if (appInfo == null) {
                    appInfo = successData?.appInfo
                }
                allResults.addAll(successData?.list ?: emptyList())
                allUnavailableIds.addAll(successData?.unavailableProductIds ?: emptyList())
            }
            // The first failing chunk, in chunk order, becomes the overall result, and anything
            // already merged is dropped.
            result.onFailure{
                return Result.failure(it)
            }

        }
        return Result.success(
            ProductDetailListBean(
                allResults.toList(),
                allUnavailableIds.toList(),
                appInfo
            )
        )
    }
}
