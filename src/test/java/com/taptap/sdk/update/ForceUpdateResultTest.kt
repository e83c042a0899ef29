/*
 * Checks that a force-update answer decodes from its snake case keys, and that updateSessionId
 * puts the tracker's session id into the update URL, the update URI and the download URL.
 */
package com.taptap.sdk.update

import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.update.bean.ForceUpdateResult
import com.taptap.sdk.update.internal.UpdateTracker
import org.junit.Assert.assertEquals
import org.junit.Test

class ForceUpdateResultTest {

    @Test
    fun decodesAndPutsTheSessionIdIntoEachLink() {
        // The placeholder is written as {SID}, {sid} and {Sid}, and all three must be replaced.
        val result = TapJson.json.decodeFromString(
            ForceUpdateResult.serializer(), """{
            "app_id": 7, "developer_name": "Dev", "update_type": 2,
            "update_url": "https://u?sid={SID}", "update_uri": "tap://u/{sid}",
            "download": {"version_name": "1.2", "url": "https://d/{Sid}/app.apk"},
            "links": [{"title": "Notes", "url": "https://n"}]
        }"""
        )
        assertEquals(7, result.appId)
        assertEquals(2, result.updateType)
        assertEquals("Notes", result.links.single().title)
        // appInfo joins the developer name and the download's version name with a fixed label.
        assertEquals("Dev 版本号: 1.2", result.appInfo)

        // The links hold the session id only after this call, which takes it from UpdateTracker.
        result.updateSessionId()
        val sid = UpdateTracker.sessionId
        assertEquals("https://u?sid=$sid", result.updateUrl)
        assertEquals("tap://u/$sid", result.updateUri)
        assertEquals("https://d/$sid/app.apk", result.download.url)
    }
}
