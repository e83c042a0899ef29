// Stand-in for the maker's core kit JSON settings.
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    // Keys that a bean doesn't hold are skipped.
    val json = Json { ignoreUnknownKeys = true }
}
