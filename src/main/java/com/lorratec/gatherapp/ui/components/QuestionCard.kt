/*
 * Renders the header card for one survey question: a section banner with a question-type badge, a
 * position line, the prompt in the chosen language with the other language beneath it, a speak
 * button, and an optional scoring rubric. QuestionHeaderCard keeps no state of its own. Everything
 * shown comes from its parameters, and its only output is the onSpeakClick callback fired when the
 * speak pill is tapped. Most colours come from theme values, and a few inline tints switch on
 * MaterialTheme.appColors.isDark.
 */
package com.lorratec.gatherapp.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratec.gatherapp.data.model.Question
import com.lorratec.gatherapp.data.model.QuestionType
import com.lorratec.gatherapp.ui.theme.accentEmerald
import com.lorratec.gatherapp.ui.theme.appColors
import com.lorratec.gatherapp.ui.theme.bgCard
import com.lorratec.gatherapp.ui.theme.borderSubtle
import com.lorratec.gatherapp.ui.theme.primaryIndigo
import com.lorratec.gatherapp.ui.theme.textDim
import com.lorratec.gatherapp.ui.theme.textMuted
import com.lorratec.gatherapp.ui.theme.textWhite

/**
 * Premium question card header.
 *
 * The section title is passed in by the caller rather than derived from the question text.
 */
@Composable
fun QuestionHeaderCard(
    question: Question,
    currentIndex: Int,
    totalQuestions: Int,
    /**
     * Section title shown as the coloured banner.
     */
    sectionTitle: String,
    onSpeakClick: () -> Unit,
    isAmharic: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Read once and used only for its isDark flag, which picks the tints for the id chip, the
    // speak pill and the rubric text.
    val colors = MaterialTheme.appColors

    // The caller's modifier is extended with fillMaxWidth, so the card always spans its parent
    // whatever width constraint the caller passes.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = bgCard,
        shadowElevation = 2.dp,
        border = BorderStroke(1.dp, borderSubtle),
    ) {
        Column(modifier = Modifier.padding(20.dp)) {

            // ── Section title banner + question badge ──────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Section title pill
                Surface(
                    modifier = Modifier.weight(1f, fill = false),
                    shape = RoundedCornerShape(20.dp),
                    color = primaryIndigo.copy(alpha = 0.15f),
                    border = BorderStroke(1.dp, primaryIndigo.copy(alpha = 0.35f)),
                ) {
                    // The enclosing pill has weight(1f, fill = false), so a long title shrinks and
                    // wraps to leave room for the type badge, while a short title keeps its
                    // natural width instead of stretching across the row.
                    Text(
                        text = sectionTitle,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
                        color = primaryIndigo,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 0.6.sp,
                    )
                }

                // Keeps an 8dp gap when the title pill grows to meet the badge, because
                // SpaceBetween adds no space once the row is full.
                Spacer(Modifier.width(8.dp))

                // Question type badge
                Surface(
                    shape = RoundedCornerShape(20.dp),
                    color = accentEmerald.copy(alpha = 0.15f),
                    border = BorderStroke(1.dp, accentEmerald.copy(alpha = 0.35f)),
                ) {
                    // The when expression covers all four QuestionType cases with no else branch,
                    // so adding a constant to QuestionType stops this from compiling until a label
                    // is added here. The labels stay in English whatever isAmharic is.
                    Text(
                        text = when (question.type) {
                            QuestionType.SINGLE_CHOICE -> "CHOICE"
                            QuestionType.RATING_SCALE  -> "RATING"
                            QuestionType.TEXT_OPEN     -> "TEXT"
                            QuestionType.DEMOGRAPHIC   -> "PROFILE"
                        },
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                        color = accentEmerald,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 0.5.sp,
                    )
                }
            }

            Spacer(Modifier.height(14.dp))

            // ── Question number ────────────────────────────────────
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Question code chip
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = if (colors.isDark) Color(0x26FFFFFF) else Color(0x140F172A),
                ) {
                    // The id is put into a string template, so it is shown through its toString
                    // form and is not localised.
                    Text(
                        text = "${question.id}",
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                        color = textMuted,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Spacer(Modifier.width(8.dp))
                // currentIndex is zero-based. For example, index 0 with totalQuestions 12 reads
                // "Question 1 of 12". Nothing here checks that the index is below the total.
                Text(
                    if (isAmharic) {
                        "ጥያቄ ${currentIndex + 1} ከ $totalQuestions"
                    } else {
                        "Question ${currentIndex + 1} of $totalQuestions"
                    },
                    color = textDim,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            Spacer(Modifier.height(10.dp))

            // ── Primary prompt ─────────────────────────────────────
            Text(
                text = if (isAmharic) question.promptAm else question.promptEn,
                color = textWhite,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 27.sp,
            )

            // ── Secondary prompt (English when Amharic primary) ────
            val secondaryText = if (isAmharic) question.promptEn else question.promptAm
            // The other-language prompt appears only when it is non-blank and differs from the
            // primary prompt. If promptEn equals promptAm, or the other field is empty, only one
            // line is drawn, and its spacer is skipped too.
            if (secondaryText.isNotBlank() && secondaryText != (if (isAmharic) question.promptAm else question.promptEn)) {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = secondaryText,
                    color = textMuted,
                    style = MaterialTheme.typography.bodyMedium,
                    lineHeight = 20.sp,
                )
            }

            // This gap sits above the speak pill in every case, whether or not the secondary
            // prompt was drawn.
            Spacer(Modifier.height(16.dp))

            // ── Speak button (text-to-speech) ──────────────────────
            Surface(
                modifier = Modifier.clickable { onSpeakClick() },
                shape = RoundedCornerShape(20.dp),
                color = if (colors.isDark) Color(0x26FFFFFF) else Color(0x120F172A),
                border = BorderStroke(1.dp, borderSubtle),
            ) {
                // The clickable modifier is on the surrounding Surface, so the whole pill, icon
                // and label together, is the tap target. onSpeakClick takes no arguments, so the
                // caller decides what text is spoken.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                ) {
                    // The content description repeats the visible label in the active language, so
                    // screen readers announce the same word the user sees.
                    Icon(
                        imageVector = Icons.Rounded.VolumeUp,
                        contentDescription = if (isAmharic) "ተናገር" else "Speak",
                        modifier = Modifier.size(18.dp),
                        tint = primaryIndigo,
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        if (isAmharic) "ተናገር" else "Speak",
                        color = primaryIndigo,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 13.sp,
                    )
                }
            }

            // ── Scoring rubric (only when present) ─────────────────
            val rubric = question.rubricAm
            // rubricAm is nullable. A null, empty or whitespace-only value hides both the box and
            // the 14dp spacer above it. Only the Amharic rubric field is read, and it is shown in
            // both language modes.
            if (!rubric.isNullOrBlank()) {
                Spacer(Modifier.height(14.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(accentEmerald.copy(alpha = 0.08f))
                        .border(1.dp, accentEmerald.copy(alpha = 0.25f), RoundedCornerShape(10.dp))
                        .padding(12.dp),
                ) {
                    // The heading line is a fixed bilingual string followed by a newline and the
                    // rubric body. The text colour is one of two fixed ARGB values, chosen by the
                    // theme's isDark flag.
                    Text(
                        text = "የነጥብ አሰጣጥ መመሪያ (Rubric):\n${question.rubricAm}",
                        color = Color(if (colors.isDark) 0xFFA7F3D0 else 0xFF047857),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 17.sp,
                    )
                }
            }
        }
    }
}
