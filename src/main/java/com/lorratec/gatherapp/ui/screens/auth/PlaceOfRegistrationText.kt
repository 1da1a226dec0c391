/*
 * Shows a one-line place summary built from four address states and formatted by the given
 * RegionConfig. Each state's value is read during composition, so a write to any of them, such as
 * a kebele chip tap, redraws the text with the new place.
 */
package com.lorratec.gatherapp.ui.screens.auth

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorratec.gatherapp.data.preferences.RegionConfig

class PlaceOfRegistrationText(
    private val region: RegionConfig,
    private val textColor: Color,
    private val kebeleState: MutableState<String>,
    private val weredaState: MutableState<String>,
    private val regionOrCityState: MutableState<String>,
    private val countryState: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The argument order must match formatPlaceOfRegistration's parameters. All four are plain
        // strings, so a swapped pair would still compile but would show the wrong place.
        val placeText = "📍 Place: ${
            region.formatPlaceOfRegistration(
                kebeleState.value,
                weredaState.value,
                regionOrCityState.value,
                countryState.value
            )
        }"
        Text(text = placeText, modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp), color = textColor, fontSize = 11.sp, fontWeight = FontWeight.Medium)
    }
}
