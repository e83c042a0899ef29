/*
 * Holds one random UUID, made when the object is first used and fixed from then on.
 */
package com.taptap.sdk.update.internal

import java.util.UUID

internal object UpdateTracker {
    /** The id of this process's update-tracking session. */
    val sessionId: String = UUID.randomUUID().toString()
}
