package com.lorratec.gatherapp.ui.screens.home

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
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.EventNote
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratec.gatherapp.data.model.User
import com.lorratec.gatherapp.data.preferences.RegionConfig
import com.lorratec.gatherapp.ui.theme.accentAmber
import com.lorratec.gatherapp.ui.theme.accentEmerald
import com.lorratec.gatherapp.ui.theme.primaryIndigo
import com.lorratec.gatherapp.ui.theme.textDim
import com.lorratec.gatherapp.ui.theme.textMuted
import com.lorratec.gatherapp.ui.theme.textWhite

/** The signed-in user's card: name, user name, role badge, participant code and place. */
@Composable
internal fun UserCardContent(userIsAdmin: Boolean, userIsManager: Boolean, user: User, regionConfig: RegionConfig) {
    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Surface(shape = RoundedCornerShape(14.dp), color = SampleShieldBg) {
            Icon(
                imageVector = if (userIsAdmin || userIsManager) Icons.Filled.AdminPanelSettings else Icons.Filled.Person,
                contentDescription = null, tint = SampleShieldTint, modifier = Modifier.padding(10.dp).size(26.dp)
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(user.fullName.ifBlank { user.username }, color = textWhite, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text("@${user.username}", color = textMuted, fontSize = 12.sp)
            Text(
                text = listOfNotNull(user.participantCode, user.weredaKebele ?: regionConfig.place).joinToString(" · "),
                color = textDim, fontSize = 11.sp
            )
        }
        Surface(shape = RoundedCornerShape(10.dp), color = SampleAdminBg) {
            Text(
                text = user.role.replace('_', ' '),
                color = SampleAdminText, fontSize = 11.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp)
            )
        }
    }
}

/** The region pill of the overview card. */
@Composable
internal fun RegionPillContent(regionConfig: RegionConfig) {
    Text(
        text = "📍 ${regionConfig.regionCrvs} · ${regionConfig.place}",
        color = SampleGreenText, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
    )
}

/** Panel for ADMIN and USER_MANAGER: settings (results, users, questions, config) and analytics. */
@Composable
internal fun AdminPanelContent(isAdmin: Boolean, onNavigateToSettings: () -> Unit, onOpenResults: () -> Unit, isAmharic: Boolean) {
    Column(modifier = Modifier.padding(18.dp)) {
        Text(
            text = if (isAdmin) "Administrator Panel" else "User Manager Panel",
            color = textWhite, fontSize = 15.sp, fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = if (isAmharic) "ውጤቶችን፣ ተጠቃሚዎችን እና ጥያቄዎችን ያስተዳድሩ" else "Manage results, users and questions",
            color = textMuted, fontSize = 12.sp
        )
        Spacer(Modifier.height(14.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Button(
                onClick = onNavigateToSettings, modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = primaryIndigo)
            ) {
                Icon(Icons.Filled.ManageAccounts, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text("Manage", fontWeight = FontWeight.Bold)
            }
            OutlinedButton(onClick = onOpenResults, modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp)) {
                Icon(Icons.Filled.Analytics, contentDescription = null, modifier = Modifier.size(18.dp), tint = accentEmerald)
                Spacer(Modifier.width(6.dp))
                Text("Analytics", color = accentEmerald, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun TestOptionContent(isSelected: Boolean, title: String, subtitle: String, accent: Color, icon: ImageVector) {
    Column(modifier = Modifier.padding(12.dp).fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, contentDescription = null, tint = if (isSelected) accent else textMuted, modifier = Modifier.size(24.dp))
        Spacer(Modifier.height(6.dp))
        Text(title, color = if (isSelected) accent else textWhite, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = textMuted, fontSize = 11.sp)
    }
}

/** Content of the PRE mode card. */
@Composable
internal fun PreTestOptionContent(isSelected: Boolean) =
    TestOptionContent(isSelected, "Pre-Test", "ከስልጠና በፊት / Before training", accentAmber, Icons.Filled.EventNote)

/** Content of the POST mode card. */
@Composable
internal fun PostTestOptionContent(isSelected: Boolean) =
    TestOptionContent(isSelected, "Post-Test", "ከስልጠና በኋላ / After training", accentEmerald, Icons.Filled.School)

/** The letter badge of a curriculum row ("Section A" shows "A"). */
@Composable
internal fun SectionBadgeContent(sectionNumber: String) {
    Box(modifier = Modifier.size(40.dp), contentAlignment = Alignment.Center) {
        Text(sectionNumber.removePrefix("Section ").trim(), color = primaryIndigo, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
    }
}
