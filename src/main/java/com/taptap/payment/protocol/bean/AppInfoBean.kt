/*
 * An app's id, under the key app_id, and its name; both are empty when absent.
 */
package com.taptap.payment.protocol.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppInfoBean(
    @SerialName("app_id")
    var appId: String = "",
    var name: String = ""
)
