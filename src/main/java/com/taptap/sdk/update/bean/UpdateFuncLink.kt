/*
 * A titled link; both fields are empty when missing from the JSON.
 */
package com.taptap.sdk.update.bean

import kotlinx.serialization.Serializable

@Serializable
data class UpdateFuncLink(
    val title: String = "",
    val url: String = ""
)
