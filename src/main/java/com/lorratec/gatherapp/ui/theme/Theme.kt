/*
 * Holds the app's dark and light colour sets and switches between them. GatherAppTheme picks one
 * AppColors set and copies its values into the mutable top-level colours (BgPrimary and the rest)
 * that the lowercase getters read. It also provides that set through LocalAppColors and wraps the
 * content in a MaterialTheme built from the same palette. Screens therefore reach colours either
 * through getters such as bgPrimary or through MaterialTheme.appColors, and both follow the
 * darkTheme flag of the latest GatherAppTheme call.
 */
package com.lorratec.gatherapp.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// ── Names the screens use; each reads the active colour ────────────
val bgPrimary: Color get() = BgPrimary
/**
 * These are getters, not stored values: each access returns whatever GatherAppTheme last assigned,
 * so code that reads them after a theme switch gets the new colour.
 */
val bgSecondary: Color get() = BgSecondary
val bgCard: Color get() = BgCard
val bgInput: Color get() = BgInput
val borderSubtle: Color get() = BorderSubtle
val textWhite: Color get() = TextWhite
val textMuted: Color get() = TextMuted
val textDim: Color get() = TextDim
val textSecondary: Color get() = TextSecondary
val primaryIndigo: Color get() = PrimaryIndigo
val accentEmerald: Color get() = AccentEmerald
val accentAmber: Color get() = AccentAmber
val accentDanger: Color get() = AccentDanger
val accentCyan: Color get() = AccentCyan

/**
 * Built once; GatherAppTheme copies one of these sets into the mutable colours and also provides
 * it through LocalAppColors.
 */
private val DarkAppColors = AppColors(DarkBgPrimary, DarkBgSecondary, DarkBgCard, DarkBorderSubtle,
    DarkTextWhite, DarkTextMuted, DarkTextDim, isDark = true)
private val LightAppColors = AppColors(LightBgPrimary, LightBgSecondary, LightBgCard, LightBorderSubtle,
    LightTextWhite, LightTextMuted, LightTextDim, isDark = false)

/**
 * Static local: a read outside any GatherAppTheme yields the dark set, and providing a different
 * set recomposes everything under the provider, not only the readers.
 */
private val LocalAppColors = staticCompositionLocalOf { DarkAppColors }

val MaterialTheme.appColors: AppColors
    /**
     * Marked ReadOnlyComposable because it only reads the provided set.
     */
    @Composable @ReadOnlyComposable get() = LocalAppColors.current

/**
 * The app's theme: switches the active colours above and the Material colour scheme between the
 * Dark* and Light* values of Color.kt.
 */
@Composable
fun GatherAppTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    val colors = if (darkTheme) DarkAppColors else LightAppColors
    if (BgPrimary != colors.bgPrimary) {
        BgPrimary = colors.bgPrimary; BgSecondary = colors.bgSecondary; BgCard = colors.bgCard
        BorderSubtle = colors.borderSubtle; TextWhite = colors.textPrimary; TextMuted = colors.textMuted
        TextDim = colors.textDim
        BgInput = if (darkTheme) DarkBgInput else LightBgInput
        BgElevated = if (darkTheme) DarkBgElevated else LightBgElevated
        TextSecondary = if (darkTheme) DarkTextSecondary else LightTextSecondary
    }
    // The Material scheme is rebuilt on every call, with the same indigo, emerald and danger
    // accents in both modes.
    val scheme = if (darkTheme) {
        darkColorScheme(primary = PrimaryIndigo, onPrimary = Color.White, secondary = AccentEmerald, error = AccentDanger,
            background = DarkBgPrimary, surface = DarkBgCard, onBackground = DarkTextWhite, onSurface = DarkTextWhite,
            surfaceVariant = DarkBgSecondary, onSurfaceVariant = DarkTextMuted, outline = DarkBorderSubtle)
    } else {
        lightColorScheme(primary = PrimaryIndigo, onPrimary = Color.White, secondary = AccentEmerald, error = AccentDanger,
            background = LightBgPrimary, surface = LightBgCard, onBackground = LightTextWhite, onSurface = LightTextWhite,
            surfaceVariant = LightBgSecondary, onSurfaceVariant = LightTextMuted, outline = LightBorderSubtle)
    }
    CompositionLocalProvider(LocalAppColors provides colors) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
