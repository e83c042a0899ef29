/*
 * Holds a decoded force-update response, with defaults so that missing keys still decode. Call
 * updateSessionId before using the URLs so the tracking session id is filled in.
 */
package com.taptap.sdk.update.bean

import com.taptap.sdk.update.internal.UpdateTracker
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ForceUpdateResult(
    @SerialName("latest_info")
    val forceUpdateInfo: ForceUpdateInfo = ForceUpdateInfo(),
    @SerialName("app_id")
    val appId: Int = 0,
    @SerialName("update_uri")
    var updateUri: String = "",
    @SerialName("update_url")
    var updateUrl: String = "",
    @SerialName("developer_name")
    val developerName: String = "",
    @SerialName("links")
    val links: MutableList<UpdateFuncLink> = mutableListOf(),
    @SerialName("download")
    val download: UpdateDownloadInfo = UpdateDownloadInfo(),
    @SerialName("update_type")
    val updateType: Int = 0,

    ) {
    /**
     * Built once when the object is created, so later edits to download do not change it.
     */
    @SerialName("appInfo")
    val appInfo: String = developerName + " 版本号: " + download.versionName

    // Replaces the {SID} placeholder in the links with the current tracking session id
    fun updateSessionId() {
        val sid = UpdateTracker.sessionId
        // ignoreCase is true, so "{sid}" is replaced too. download.url is rewritten in place on
        // the shared download object.
        updateUrl = updateUrl.replace("{SID}", sid, true)
        updateUri = updateUri.replace("{SID}", sid, true)
        download.url = download.url.replace("{SID}", sid, true)
    }
}
