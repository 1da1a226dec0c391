/*
 * Renders one region of a lazy list as a clickable rounded card, chosen by index. The class holds
 * the region list and the form's state holders. Each item reads the form's current region name to
 * decide its highlight, then passes the config and every holder to a cached RegionClickAction that
 * runs on click.
 */
package com.lorratec.gatherapp.ui.screens.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lorratec.gatherapp.data.preferences.RegionConfig
import com.lorratec.gatherapp.ui.theme.bgSecondary
import com.lorratec.gatherapp.ui.theme.borderSubtle
import com.lorratec.gatherapp.ui.theme.primaryIndigo

// Item content for the region list: a selectable card that fills the region form when clicked.
internal class RegionListItemContent(
    private val items: List<RegionConfig>,
    private val regRegionName: MutableState<String>,
    private val regAgencyName: MutableState<String>,
    private val regCountry: MutableState<String>,
    private val regProclamation: MutableState<String>,
    private val regTrainingLabel: MutableState<String>,
    private val regDefaultWereda: MutableState<String>,
    private val regDefaultKebele: MutableState<String>,
    private val regKebeleSuggestions: MutableState<List<String>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be a valid position in items, the same list the lazy list was built from, or
        // this throws.
        val config = items[index]
        // The match ignores case, so a form value of "north" highlights a config named "North".
        // Reading .value here makes the card recompose when the form's region name changes.
        val isSelected = regRegionName.value.equals(config.regionName, ignoreCase = true)
        val shape = RoundedCornerShape(20.dp)
        val color = if (isSelected) primaryIndigo else bgSecondary
        val border = BorderStroke(1.dp, if (isSelected) primaryIndigo else borderSubtle)
        // The action is rebuilt only when the config or one of the holders changes, so
        // recompositions caused by typing in the form reuse the same instance.
        val onClick = remember(regRegionName, config, regAgencyName, regCountry, regProclamation, regTrainingLabel, regDefaultWereda, regDefaultKebele, regKebeleSuggestions) { RegionClickAction(config, regRegionName, regAgencyName, regCountry, regProclamation, regTrainingLabel, regDefaultWereda, regDefaultKebele, regKebeleSuggestions) }
        Surface(
            modifier = Modifier.clickable(onClick = onClick),
            shape = shape,
            color = color,
            border = border
        ) {
            RegionCardContent(config, isSelected)
        }
    }
}
