package com.lorratec.gatherapp.ui.theme

import androidx.compose.ui.graphics.Color

// ═══════════ Color set for light and dark themes ═══════════

data class AppColors(
    val bgPrimary: Color, val bgSecondary: Color, val bgCard: Color,
    val borderSubtle: Color, val textPrimary: Color, val textMuted: Color,
    val textDim: Color, val isDark: Boolean
)
