/*
 * Renders the cards of the analytics dashboard from summary models: a learning gain banner, band
 * and certification counts, rows for sections, facilities, roles and questions, plus headers and
 * an empty-state card. Three private helpers are shared across them. pct formats a number already
 * on the 0 to 100 scale, Card wraps content in a bordered rounded surface, and Figure stacks a
 * large coloured number over a muted label. The callers in the dashboard screen pass the language
 * and theme flags down to every card.
 */
package com.lorratec.gatherapp.ui.screens.analytics

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratec.gatherapp.data.model.AnalyticsSummary
import com.lorratec.gatherapp.data.model.CertificationPipelineSummary
import com.lorratec.gatherapp.data.model.FacilityBreakdownItem
import com.lorratec.gatherapp.data.model.PerformanceBandsSummary
import com.lorratec.gatherapp.data.model.QuestionAccuracyItem
import com.lorratec.gatherapp.data.model.RoleBreakdownItem
import com.lorratec.gatherapp.data.model.SectionBreakdownItem
import com.lorratec.gatherapp.ui.theme.accentAmber
import com.lorratec.gatherapp.ui.theme.accentCyan
import com.lorratec.gatherapp.ui.theme.accentDanger
import com.lorratec.gatherapp.ui.theme.accentEmerald
import com.lorratec.gatherapp.ui.theme.bgCard
import com.lorratec.gatherapp.ui.theme.borderSubtle
import com.lorratec.gatherapp.ui.theme.primaryIndigo
import com.lorratec.gatherapp.ui.theme.textMuted
import com.lorratec.gatherapp.ui.theme.textWhite

/**
 * Expects a value already in percent, not a 0 to 1 fraction; for example, 72.46f becomes "72.5%".
 * It formats with the default locale, so the decimal mark can be a comma.
 */
private fun pct(value: Float) = "%.1f%%".format(value)

/**
 * Fills the width with a 5 dp vertical margin and 14 dp inner padding. It adds a 1 dp shadow only
 * when isDarkMode is false.
 */
@Composable
private fun Card(isDarkMode: Boolean, border: Color = borderSubtle, content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp), shape = RoundedCornerShape(14.dp), color = bgCard,
        border = BorderStroke(1.dp, border), shadowElevation = if (isDarkMode) 0.dp else 1.dp
    ) { Column(Modifier.padding(14.dp)) { content() } }
}

/**
 * The value comes first in a large, heavy font, with the label beneath in small muted text, so the
 * number reads before its caption.
 */
@Composable
private fun Figure(label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(value, color = color, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
        Text(label, color = textMuted, fontSize = 11.sp)
    }
}

@Composable
internal fun SectionHeader(title: String, subtitle: String) {
    Column(Modifier.padding(top = 14.dp, bottom = 6.dp)) {
        Text(title, color = textWhite, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = textMuted, fontSize = 12.sp)
    }
}

@Composable
internal fun EmptyStateCard(title: String, subtitle: String) {
    // isDarkMode is fixed at true, so an empty-state card never gets the shadow, in either theme.
    Card(isDarkMode = true) {
        Text(title, color = textWhite, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
        Text(subtitle, color = textMuted, fontSize = 12.sp)
    }
}

/** Averages before and after the training, and the gain between them. */
@Composable
internal fun LearningGainBanner(analytics: AnalyticsSummary, isAmharic: Boolean, isDarkMode: Boolean) {
    // A delta of exactly 0 still gets the emerald background, because the colour test is >= 0. The
    // second argument passed below, delta > 0f, is false in that case.
    val delta = analytics.avgImprovementDelta
    Surface(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), shape = RoundedCornerShape(16.dp),
        color = if (delta >= 0f) accentEmerald else accentDanger) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(if (isAmharic) "የትምህርት ጭማሪ (Learning Gain)" else "Learning Gain", color = Color.White,
                    fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                LearningGainBannerContent(delta, delta > 0f)
            }
            // The average scores go through pct, but the pass rates are printed as stored with a
            // bare % appended. For example, 62.5 and 70 show as "62.5% → 70%".
            Text(
                "Pre ${pct(analytics.avgPreScore)} (${analytics.preTestCount}) → Post ${pct(analytics.avgPostScore)} (${analytics.postTestCount}) · " +
                    "pass rate ${analytics.passRatePre}% → ${analytics.passRatePost}% · ${analytics.totalSubmissions} submissions",
                color = Color.White, fontSize = 12.sp
            )
        }
    }
}

@Composable
internal fun PerformanceBandsCard(bands: PerformanceBandsSummary, totalSubmissions: Int, isAmharic: Boolean, isDarkMode: Boolean) {
    // The four band counts sit side by side, and totalSubmissions is printed beneath them. Nothing
    // here checks that the bands add up to that total.
    Card(isDarkMode) {
        Text(if (isAmharic) "የውጤት ደረጃዎች (Performance Bands)" else "Performance Bands", color = textWhite, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            Figure("Strong", "${bands.strong}", accentEmerald)
            Figure("Satisfactory", "${bands.satisfactory}", primaryIndigo)
            Figure("Reinforce", "${bands.needsReinforcement}", accentAmber)
            Figure("Intensive", "${bands.needsIntensiveSupport}", accentDanger)
        }
        Text("of $totalSubmissions submissions", color = textMuted, fontSize = 11.sp)
    }
}

@Composable
internal fun CertificationPipelineCard(pipeline: CertificationPipelineSummary?, isAmharic: Boolean, isDarkMode: Boolean) {
    Card(isDarkMode) {
        Text(if (isAmharic) "የምስክር ወረቀት ሂደት (Certification Pipeline)" else "Certification Pipeline", color = textWhite, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // A null pipeline shows a placeholder line in place of the four figures, so the card keeps
        // its title either way.
        if (pipeline == null) {
            Text("No pipeline data", color = textMuted, fontSize = 12.sp)
        } else {
            Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                Figure("Eligible", "${pipeline.totalEligible}", primaryIndigo)
                Figure("Approved", "${pipeline.totalApproved}", accentEmerald)
                Figure("Pending", "${pipeline.pendingApproval}", accentAmber)
                Figure("Not ready", "${pipeline.needsReinforcement}", accentDanger)
            }
        }
    }
}

@Composable
internal fun SectionCompetencyOverview(sectionBreakdown: List<SectionBreakdownItem>, isAmharic: Boolean, isDarkMode: Boolean) {
    Card(isDarkMode) {
        // This is an unweighted mean over sections, so sections at 40 and 80 give 60 whatever
        // their submission counts. An empty list gives 0 directly, because average() on an empty
        // list returns NaN.
        val pre = if (sectionBreakdown.isEmpty()) 0f else sectionBreakdown.map { it.avgPrePct }.average().toFloat()
        val post = if (sectionBreakdown.isEmpty()) 0f else sectionBreakdown.map { it.avgPostPct }.average().toFloat()
        Text("${sectionBreakdown.size} sections · Pre ${pct(pre)} → Post ${pct(post)}", color = textWhite, fontSize = 13.sp)
    }
}

@Composable
internal fun SectionCompetencyDetailCard(item: SectionBreakdownItem, isAmharic: Boolean, isDarkMode: Boolean) {
    Card(isDarkMode) {
        Text("${item.code} · ${if (isAmharic) item.titleAm else item.titleEn}", color = textWhite, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
        // Converts a percentage to the indicator's 0 to 1 range and clamps it; for example, 85
        // becomes 0.85 and 120 fills the bar.
        LinearProgressIndicator(progress = { (item.avgPostPct / 100f).coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            color = accentEmerald, trackColor = borderSubtle)
        // Only a positive delta gets an explicit plus sign, because a negative one already carries
        // its minus from formatting. So 12.5 shows "+12.5%", -3 shows "-3.0%" and 0 shows "0.0%".
        val sign = if (item.delta > 0f) "+" else ""
        Text("Pre ${pct(item.avgPrePct)} → Post ${pct(item.avgPostPct)} ($sign${pct(item.delta)})",
            color = if (item.delta >= 0f) accentEmerald else accentDanger, fontSize = 12.sp)
    }
}

@Composable
internal fun FacilityPerformanceCard(item: FacilityBreakdownItem, isAmharic: Boolean, isDarkMode: Boolean) {
    Card(isDarkMode) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(item.facility, color = textWhite, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                // The pass rate goes through pct, while the other three numbers are plain counts.
                Text("${item.totalSubmissions} submissions · ${item.participantCount} participants · pass ${pct(item.passRatePct)} · ${item.certifiedCount} certified",
                    color = textMuted, fontSize = 11.sp)
            }
            FacilityPerformanceItemContent(item)
        }
    }
}

@Composable
internal fun RolePerformanceCard(item: RoleBreakdownItem, isAmharic: Boolean, isDarkMode: Boolean) {
    Card(isDarkMode) {
        Text(item.role, color = textWhite, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
        // The average and the pass rate both go through pct; for example, 68.25 shows as "68.3%".
        Text("${item.totalCount} submissions · average ${pct(item.avgScorePct)} · pass ${pct(item.passRatePct)}", color = accentCyan, fontSize = 12.sp)
    }
}

@Composable
internal fun QuestionAccuracyCard(item: QuestionAccuracyItem, isAmharic: Boolean, isDarkMode: Boolean) {
    // The amber border marks this as a question that was flagged for revision, apart from the
    // other cards.
    Card(isDarkMode, border = accentAmber) {
        Text("Q${item.questionNumber} · ${item.sectionCode}", color = accentAmber, fontWeight = FontWeight.Bold, fontSize = 12.sp)
        Text(if (isAmharic) item.promptAm else item.promptEn, color = textWhite, fontSize = 13.sp)
        // The accuracies are printed as stored with a % appended, not through pct.
        Text("Pre ${item.preAccuracyPct}% → Post ${item.postAccuracyPct}% correct", color = textMuted, fontSize = 11.sp)
    }
}
