/*
 * Holds small analytics-dashboard composables as stored lambda values, each built once with the
 * object and usable wherever a no-argument composable slot is expected. They share only the
 * theme's colours.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorratec.gatherapp.ui.theme.borderSubtle
import com.lorratec.gatherapp.ui.theme.primaryIndigo
import com.lorratec.gatherapp.ui.theme.textWhite

// Shared composable pieces of the analytics dashboard screen.
internal object AnalyticsDashboardPieces {

    /**
     * Only the text is tinted indigo, with no background or border, so the 6dp by 2dp padding just
     * spaces the label from its neighbours.
     */
    val liveBadge: @Composable () -> Unit = {
        Text(
            text = "LIVE",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = primaryIndigo,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and "Back" is the description screen
     * readers announce.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = textWhite)
    }

    /**
     * The icon has no click handling of its own, so the enclosing button supplies the action.
     */
    val refreshIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Refresh, contentDescription = "Refresh", tint = textWhite)
    }

    /**
     * A 1dp line in the subtle border colour.
     */
    val divider: @Composable () -> Unit = {
        HorizontalDivider(
            thickness = 1.dp,
            color = borderSubtle,
        )
    }
}
