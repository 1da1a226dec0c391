/*
 * Draws five tiles of equal width, numbered 1 to 5, in a single row. The tile whose number equals
 * value is filled and bordered in indigo; every other tile uses the card colour with a subtle
 * border. The selection is not stored here: a tap only calls onSelect, so the highlight moves only
 * when the caller passes the new value back in.
 */
package com.lorratec.gatherapp.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratec.gatherapp.ui.theme.bgCard
import com.lorratec.gatherapp.ui.theme.borderSubtle
import com.lorratec.gatherapp.ui.theme.primaryIndigo
import com.lorratec.gatherapp.ui.theme.textWhite

/**
 * A 1 to 5 scale; [value] null shows no selection, and a tap reports the chosen number.
 */
@Composable
fun RatingScale(value: Int?, onSelect: (Int) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (n in 1..5) {
            // A value outside 1..5, such as 0 or 7, matches no tile, so nothing is highlighted,
            // the same as null.
            val selected = value == n
            // The weight(1f) on each of the five surfaces splits the row's width, minus the four 8
            // dp gaps, into equal shares.
            Surface(
                onClick = { onSelect(n) },
                modifier = Modifier.weight(1f).height(44.dp),
                shape = RoundedCornerShape(12.dp),
                color = if (selected) primaryIndigo else bgCard,
                border = BorderStroke(1.dp, if (selected) primaryIndigo else borderSubtle),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // The selected tile uses plain white on the indigo fill; the others use the
                    // theme's textWhite.
                    Text("$n", color = if (selected) Color.White else textWhite, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
