/*
 * Saves the chosen region configuration through the region preference manager, suspending until
 * that save returns.
 */
package com.lorratec.gatherapp.ui.viewmodel

import com.lorratec.gatherapp.data.preferences.RegionConfig
import com.lorratec.gatherapp.data.preferences.RegionPreferenceManager

// Region
suspend fun setRegion(manager: RegionPreferenceManager, region: RegionConfig) {
    manager.saveRegion(region)
}
