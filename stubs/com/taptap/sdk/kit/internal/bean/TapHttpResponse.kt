// Stand-in for the maker's core kit: the server's answer envelope and its error body.
package com.taptap.sdk.kit.internal.bean

import kotlinx.serialization.Serializable

@Serializable
data class TapHttpResponse<T>(
    val success: Boolean = false,
    val data: T? = null,
)

// The body of `data` when `success` is false; `error` names the failure.
@Serializable
data class TapHttpResponseError(
    val code: Int = 0,
    val error: String? = null,
    val msg: String? = null,
)
