/*
 * Renders the registration place section header, localized by isAmharic, with a subtitle that
 * appends the configured region's place name.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lorratec.gatherapp.data.preferences.RegionConfig

internal class RegistrationPlaceHeader(
    private val isAmharic: Boolean,
    private val region: RegionConfig
) {
    @Composable
    fun LazyItemScope.Render() {
        // Only the label before the colon is localized; region.place is shown exactly as stored.
        SectionHeader(
            if (isAmharic) "የመመዝገቢያ ቦታዎች አፈፃፀም" else "Registration Place & Facility Performance",
            "${if (isAmharic) "የምዝገባ ቦታ" else "Place of Registration"}: ${region.place}"
        )
    }
}
