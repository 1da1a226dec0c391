/*
 * Renders the white, bold, 15sp text of a back-to-home control as a Text inside a Row.
 */
package com.lorratec.gatherapp.ui.screens.result

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The RowScope receiver means it can only be called inside a Row's content.
 */
@Composable
internal fun RowScope.BackToHomeLabel() {
    Text("ተጠናቋል / ወደ መነሻ ተመለስ (Back to Home)", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}
