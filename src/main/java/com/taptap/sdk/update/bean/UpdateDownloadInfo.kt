/*
 * Pairs an update's version name, under the key version_name, with its download url; both are
 * empty by default.
 */
package com.taptap.sdk.update.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateDownloadInfo(
    @SerialName("version_name")
    val versionName: String = "",
    var url: String = ""
)
