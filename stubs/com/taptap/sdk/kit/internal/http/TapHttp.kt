// Stand-in for the maker's core kit HTTP client: real HTTP through HttpURLConnection, answers
// decoded from the server's envelope. The server's base URL is the system property
// BASE_URL_PROPERTY. Sign-in is not rebuilt: an authorized client sends a header naming no user.
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.http.hanlder.ITapHttpResponseHandler
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class TapHttp private constructor(
    private val module: String,
    private val version: String,
    private val logEnable: Boolean,
    private val authorization: Boolean,
) {

    class Builder(private val module: String, private val version: String) {
        private var logEnable = false
        private var authorization = false

        fun setLogEnable(enable: Boolean) = apply { logEnable = enable }

        fun enableAuthorization() = apply { authorization = true }

        fun build() = TapHttp(module, version, logEnable, authorization)
    }

    fun get(path: String) = Request(path, null)

    fun post(path: String, body: JsonElement) = Request(path, body)

    inner class Request(private val path: String, private val body: JsonElement?) {
        private val query = StringBuilder()

        fun addQuery(name: String, value: String) = apply {
            query.append(if (query.isEmpty()) '?' else '&')
                .append(URLEncoder.encode(name, "UTF-8")).append('=')
                .append(URLEncoder.encode(value, "UTF-8"))
        }

        fun <T> newCall(parser: (JsonObject?) -> T?, handler: ITapHttpResponseHandler<T>) =
            Call(this, parser, handler)

        internal fun send(): String {
            val url = System.getProperty(BASE_URL_PROPERTY).trimEnd('/') + path + query
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.setRequestProperty("User-Agent", "$module/$version")
                if (authorization) connection.setRequestProperty("Authorization", "Bearer anonymous")
                if (body != null) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                log("${connection.requestMethod} $url ${body ?: ""}")
                return connection.inputStream.bufferedReader().use { it.readText() }.also { log("answer $url $it") }
            } finally {
                connection.disconnect()
            }
        }
    }

    inner class Call<T>(
        private val request: Request,
        private val parser: (JsonObject?) -> T?,
        private val handler: ITapHttpResponseHandler<T>,
    ) {
        /** Runs off the main thread; the handler speaks first, the parser only when it gives null. */
        suspend fun enqueueResult(): Result<T> = withContext(Dispatchers.IO) {
            runCatching { request.send() }.mapCatching { body ->
                val response = runCatching {
                    TapJson.json.decodeFromString(TapHttpResponse.serializer(JsonObject.serializer()), body)
                }.getOrNull()
                handler.handleResponse(response)?.getOrThrow()
                    ?: parser(response?.data) ?: throw IllegalStateException("Empty data in answer")
            }
        }
    }

    private fun log(message: String) {
        if (logEnable) TapLogger.logd("TapHttp", message)
    }

    companion object {
        const val BASE_URL_PROPERTY = "tap.http.base_url"

        fun newBuilder(module: String, version: String) = Builder(module, version)
    }
}
