// Stand-in for the maker's core kit: turns a failed answer into a Result.
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import kotlinx.serialization.json.JsonObject

interface ITapHttpResponseHandler<T> {
    /** Null means a success whose `data` the call's parser decodes. */
    fun handleResponse(response: TapHttpResponse<JsonObject>?): Result<T>?
}
