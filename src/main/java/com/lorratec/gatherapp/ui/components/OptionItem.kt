/*
 * Draws one tappable answer row with a circular badge, a primary label with an optional caption,
 * and a check icon that appears only when the row is selected. The component keeps no selection
 * state of its own: the caller passes isSelected and learns of taps through onSelect. Each color
 * moves to its new target through animateColorAsState whenever isSelected changes, and the theme's
 * isDark flag picks the tint strengths. isAmharic decides which of the two labels is primary and
 * which becomes the caption.
 */
package com.lorratec.gatherapp.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorratec.gatherapp.data.model.QuestionOption
import com.lorratec.gatherapp.ui.theme.appColors
import com.lorratec.gatherapp.ui.theme.bgCard
import com.lorratec.gatherapp.ui.theme.borderSubtle
import com.lorratec.gatherapp.ui.theme.primaryIndigo
import com.lorratec.gatherapp.ui.theme.textWhite

/**
 * Selectable answer option with a badge derived from the option key
 * (1/A/U, 2/B, 3/C, 4/D map to fixed badge characters; other keys are shown as-is).
 *
 * [isAmharic] controls which label is shown as the primary text and which is the subtitle.
 */
@Composable
fun OptionItem(
    option: QuestionOption,
    isSelected: Boolean,
    onSelect: () -> Unit,
    isAmharic: Boolean = true,
    modifier: Modifier = Modifier
) {
    // Badge label: map the option key to a static display label.
    val badgeDisplayText = when (option.optionKey.trim().uppercase()) {
        "1", "A", "U" -> "\u1200"
        "2", "B" -> "\u1208"
        "3", "C" -> "\u1210"
        "4", "D" -> "\u1218"
        else -> option.optionKey.trim().ifBlank { "\u2022" } // Keep custom non-standard characters intact
    }

    // Read once per composition and used by both the bgColor and badgeBgColor targets, so a theme
    // change recolors the row and its badge together.
    val darkMode = MaterialTheme.appColors.isDark
    // Only the color animates here; the border width next to it jumps straight from 1dp to 2dp.
    // The label string only names the animation for tooling.
    val borderColor by animateColorAsState(
        if (isSelected) primaryIndigo else borderSubtle, label = "borderColor"
    )
    val bgColor by animateColorAsState(
        if (isSelected) {
            // The selected fill is the same indigo at different alpha: 0.18 on a dark theme and
            // 0.08 on a light one.
            if (darkMode) primaryIndigo.copy(alpha = 0.18f) else primaryIndigo.copy(alpha = 0.08f)
        } else bgCard,
        label = "bgColor"
    )
    // When the row is unselected, the badge gets a fixed translucent fill chosen by darkMode. When
    // it is selected, the badge turns solid indigo.
    val badgeBgColor by animateColorAsState(
        if (isSelected) primaryIndigo else Color(if (darkMode) 0x26FFFFFF else 0x140F172A),
        label = "badgeBgColor"
    )
    // When the row is selected, the badge text turns white so it contrasts with the solid indigo
    // badge fill above.
    val badgeTextColor by animateColorAsState(
        if (isSelected) Color.White else textWhite, label = "badgeTextColor"
    )

    // The modifier order matters. Clip comes before background and clickable, so the fill and the
    // tap ripple follow the 14dp rounded corners. Clickable comes before padding, so the whole
    // padded area responds to taps.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(bgColor)
            .border(
                width = if (isSelected) 2.dp else 1.dp,
                color = borderColor,
                shape = RoundedCornerShape(14.dp)
            )
            .clickable { onSelect() }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ── Letter/Number badge circle ────────────────────────────────────
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(CircleShape)
                .background(badgeBgColor)
                .border(
                    width = if (isSelected) 1.5.dp else 1.dp,
                    color = if (isSelected) primaryIndigo else borderSubtle,
                    shape = CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            // The badge text comes from the key mapping above. For example, key " b " trims and
            // uppercases to "B" and gets the second fixed character. Key "e" has no mapping and
            // shows as "e" in its original case. A blank key shows the bullet.
            Text(
                text = badgeDisplayText,
                color = badgeTextColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // This 14dp gap plus the 38dp badge fixes the space to the left of the label column.
        Spacer(Modifier.width(14.dp))

        // ── Label text ───────────────────────────────────────────────────
        Column(modifier = Modifier.weight(1f)) {
            // Primary label follows isAmharic; the weight rises to Bold when selected, so the
            // text reflows without changing the layout structure.
            Text(
                text = if (isAmharic) option.labelAm else option.labelEn,
                color = MaterialTheme.appColors.textPrimary,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                lineHeight = 22.sp,
                style = MaterialTheme.typography.bodyLarge
            )
            // Show secondary label as caption when it is non-blank and differs from the primary one
            val secondary = if (isAmharic) option.labelEn else option.labelAm
            // The primary label expression is recomputed here for the comparison. If both labels
            // are "OK", or if the secondary label is blank, only one line is drawn.
            if (secondary.isNotBlank() && secondary != (if (isAmharic) option.labelAm else option.labelEn)) {
                // This spacer exists only when the caption is shown, so a row with a single label
                // has no extra gap below it.
                Spacer(Modifier.height(2.dp))
                Text(
                    text = secondary,
                    color = MaterialTheme.appColors.textMuted,
                    lineHeight = 18.sp,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        // ── Check icon on selected ────────────────────────────────────────
        if (isSelected) {
            // The spacer and the icon are added only when the row is selected. This takes 28dp (8
            // + 20) away from the weighted label column, so the label text can rewrap on
            // selection.
            Spacer(Modifier.width(8.dp))
            // The content description is the fixed English word "Selected", whatever the isAmharic
            // setting is.
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = "Selected",
                modifier = Modifier.size(20.dp),
                tint = primaryIndigo
            )
        }
    }
}
