/*
 * Reports a fetched Location, a Status that needs user resolution, or settings that cannot be
 * changed.
 */
package com.cyrivex.tmssurvey.protocols

import android.location.Location
import com.google.android.gms.common.api.Status

interface OnGetLocationCallback {
    fun onSuccess(location: Location)
    fun onResolutionRequired(status: Status)
    fun onSettingChangeUnavailable()
}
