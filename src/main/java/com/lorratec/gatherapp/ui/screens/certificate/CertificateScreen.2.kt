package com.lorratec.gatherapp.ui.screens.certificate

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratec.gatherapp.ui.theme.AccentEmerald
import com.lorratec.gatherapp.ui.theme.TextMuted
import com.lorratec.gatherapp.ui.theme.TextWhite

// ── Certificate info box ────────────────────────────────────────────────────

@Composable
private fun CertInfoBox(label: String, value: String, modifier: Modifier = Modifier) {
    // The caller's modifier is applied before background and padding, so any size it sets includes
    // the tinted area. The tint is the value text's blue at 6% alpha.
    Column(
        modifier            = modifier
            .background(Color(0xFF003D7A).copy(alpha = 0.06f), RoundedCornerShape(6.dp))
            .padding(horizontal = 6.dp, vertical = 5.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(label, color = Color(0xFF0284C7), fontSize = 6.sp, fontWeight = FontWeight.Bold)
        Text(value, color = Color(0xFF003D7A), fontSize = 8.5.sp, fontWeight = FontWeight.Bold,
            lineHeight = 11.sp)
    }
}

// ── No-certificate state (awaiting approval) ──────────────────────────────

@Composable
private fun NoCertState(
    submissionId:    Long,
    participantCode: String,
    showButtons:     Boolean,
    isBusy:          Boolean,
    onPrimary:       () -> Unit,
    onSecondary:     () -> Unit
) {
    // fillMaxSize with Center arrangement centres the whole block vertically in whatever space the
    // parent gives.
    Column(
        modifier            = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // contentDescription is null because the icon is decorative; the title below carries the
        // meaning for screen readers.
        Icon(
            imageVector        = Icons.Default.HourglassTop,
            contentDescription = null,
            modifier           = Modifier.size(72.dp),
            tint               = Color(0xFFF59E0B)
        )
        Spacer(Modifier.height(16.dp))
        Text(
            "Awaiting Manager Approval",
            color      = TextWhite,
            fontSize   = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign  = TextAlign.Center
        )
        Spacer(Modifier.height(8.dp))
        // The 50% threshold is display text only; this screen never checks the score, and
        // participantCode is shown inside escaped quotes exactly as given.
        Text(
            text      = "Submission #$submissionId for \"$participantCode\" is pending review.\n\n" +
                        "If the score is ≥ 50%, a manager can approve it to issue an official certificate.",
            color     = TextMuted,
            fontSize  = 13.sp,
            textAlign = TextAlign.Center
        )
        // The top spacer sits inside the condition, so with showButtons false the message ends
        // with no trailing gap.
        if (showButtons) {
            Spacer(Modifier.height(28.dp))
            // Both buttons share !isBusy, so while one action runs neither can be tapped again or
            // started alongside the other.
            Button(
                onClick  = onPrimary,
                modifier = Modifier.fillMaxWidth(),
                enabled  = !isBusy,
                shape    = RoundedCornerShape(10.dp),
                colors   = ButtonDefaults.buttonColors(containerColor = AccentEmerald)
            ) { Text("Generate Certificate") }
            Spacer(Modifier.height(8.dp))
            OutlinedButton(
                onClick  = onSecondary,
                modifier = Modifier.fillMaxWidth(),
                enabled  = !isBusy,
                shape    = RoundedCornerShape(10.dp),
                border   = BorderStroke(1.dp, Color(0xFFEF4444))
            ) { Text("View Audit Trail") }
        }
    }
}
