package com.lorratec.gatherapp.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

// ── Shared accent colors (same in light & dark) ────────────────────
val PrimaryIndigo      = Color(0xFF6366F1)
val PrimaryIndigoHover = Color(0xFF4F46E5)
val AccentEmerald      = Color(0xFF10B981)
val AccentAmber        = Color(0xFFF59E0B)
val AccentCyan         = Color(0xFF06B6D4)   // cyan-500
val AccentDanger       = Color(0xFFEF4444)   // red-500

// ── Dark theme ─────────────────────────────────────────────────────
val DarkBgPrimary      = Color(0xFF0B0F19)
val DarkBgSecondary    = Color(0xFF111827)   // gray-900
val DarkBgCard         = Color(0xFF172033)
/**
 * Alpha 0x26 is 38/255, about 15%.
 */
val DarkBorderSubtle   = Color(0x26FFFFFF)   // white 15%
val DarkTextWhite      = Color(0xFFF8FAFC)   // slate-50
val DarkTextMuted      = Color(0xFF94A3B8)   // slate-400
val DarkTextDim        = Color(0xFF64748B)   // slate-500

// ── Light theme ────────────────────────────────────────────────────
val LightBgPrimary     = Color(0xFFF8FAFC)   // slate-50
val LightBgSecondary   = Color(0xFFF1F5F9)   // slate-100
val LightBgCard        = Color(0xFFFFFFFF)   // white
/**
 * Alpha 0x1F is 31/255, about 12%.
 */
val LightBorderSubtle  = Color(0x1F0F172A)   // slate-900 ~12%
/**
 * Named TextWhite to pair with TextWhite, but in the light theme it holds dark text.
 */
val LightTextWhite     = Color(0xFF0F172A)   // slate-900 / dark text
val LightTextMuted     = Color(0xFF475569)   // slate-600
val LightTextDim       = Color(0xFF94A3B8)   // slate-400

// ── Active colors (default to dark; reassignable at runtime) ────────
// Compose state: screens that read them recompose when GatherAppTheme switches the palette.
var BgPrimary    by mutableStateOf(DarkBgPrimary)
var BgSecondary  by mutableStateOf(DarkBgSecondary)
var BgCard       by mutableStateOf(DarkBgCard)
var BorderSubtle by mutableStateOf(DarkBorderSubtle)
var TextWhite    by mutableStateOf(DarkTextWhite)
var TextMuted    by mutableStateOf(DarkTextMuted)
var TextDim      by mutableStateOf(DarkTextDim)

// ── Input fields, raised panels and secondary text, per theme ──────
val DarkBgInput         = Color(0xFF1E293B)   // slate-800
val LightBgInput        = Color(0xFFE2E8F0)   // slate-200
val DarkBgElevated      = Color(0xFF1F2A40)
val LightBgElevated     = Color(0xFFF1F5F9)   // slate-100
val DarkTextSecondary   = Color(0xFFCBD5E1)   // slate-300
val LightTextSecondary  = Color(0xFF334155)   // slate-700

var BgInput       by mutableStateOf(DarkBgInput)
var BgElevated    by mutableStateOf(DarkBgElevated)
var TextSecondary by mutableStateOf(DarkTextSecondary)
