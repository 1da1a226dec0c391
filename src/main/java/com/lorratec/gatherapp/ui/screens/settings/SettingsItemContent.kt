/*
 * Renders one settings list item made of four cards: a theme switch, a region and civil registry
 * editor, a backend URL editor and a sign-out row. Every editable value lives in a MutableState
 * holder supplied by the caller. Typing and preset taps therefore write straight into the caller's
 * state, and those edits survive recompositions of this item. Nothing is committed until a button
 * runs: the region Save builds a RegionConfig and hands it to the view model, and the URL Update
 * repoints NetworkClient and then reloads data. The theme switch and the sign-out row act only by
 * reporting back to the caller, through onToggleTheme and showSignOutConfirm.
 */
package com.lorratec.gatherapp.ui.screens.settings

import android.content.Context
import android.widget.Toast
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratec.gatherapp.data.preferences.RegionConfig
import com.lorratec.gatherapp.data.preferences.RegionPreferenceManager
import com.lorratec.gatherapp.data.remote.NetworkClient
import com.lorratec.gatherapp.ui.theme.*
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel

/**
 * Holds no state of its own. isDarkMode and currentRegion are plain values fixed at construction,
 * so the theme label, the icon and the saved region summary change only when the caller builds a
 * new instance with new values. The reg* holders, serverUrl and showSignOutConfirm are shared with
 * the caller, so writes made here are visible to whatever else reads them.
 */
internal class SettingsItemContent(
    private val isDarkMode: Boolean,
    private val onToggleTheme: (Boolean) -> Unit,
    private val regRegionName: MutableState<String>,
    private val regAgencyName: MutableState<String>,
    private val regCountry: MutableState<String>,
    private val regProclamation: MutableState<String>,
    private val regTrainingLabel: MutableState<String>,
    private val regDefaultWereda: MutableState<String>,
    private val regDefaultKebele: MutableState<String>,
    private val regKebeleSuggestions: MutableState<String>,
    private val themeColors: AppColors,
    private val viewModel: QuestionnaireViewModel,
    private val regionManager: RegionPreferenceManager,
    private val context: Context,
    private val currentRegion: RegionConfig,
    private val serverUrl: MutableState<String>,
    private val showSignOutConfirm: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.Content() {
        // An 8dp top gap and a 24dp bottom gap frame the whole item inside the list.
        Spacer(Modifier.height(8.dp))
        
        // Theme Toggle Card
        Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(bgCard).border(1.dp, borderSubtle, RoundedCornerShape(16.dp)).padding(18.dp)) {
            // SpaceBetween pushes the icon and text group to the left edge and the Switch to the
            // right edge, whatever the text width.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The icon background uses the same colour as the icon tint at 15% alpha:
                    // indigo in dark mode and amber in light mode.
                    Box(Modifier.clip(RoundedCornerShape(10.dp)).background(if (isDarkMode) primaryIndigo.copy(alpha = 0.15f) else accentAmber.copy(alpha = 0.15f)).padding(10.dp)) {
                        Icon(imageVector = if (isDarkMode) Icons.Filled.DarkMode else Icons.Filled.LightMode, contentDescription = null, modifier = Modifier.size(22.dp), tint = if (isDarkMode) primaryIndigo else accentAmber)
                    }
                    Spacer(Modifier.width(14.dp))
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(text = if (isDarkMode) "Dark Mode (ጨለምተኛ)" else "Light Mode (ብሩህ)", color = textWhite, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        // The hint names the opposite theme, because toggling the switch requests
                        // that one.
                        Text(text = if (isDarkMode) "Tap to switch to light theme" else "Tap to switch to dark theme", color = textMuted, fontSize = 12.sp)
                    }
                }
                // The Switch hands the requested new state to onToggleTheme. Because checked is
                // bound to the constructor value isDarkMode, the thumb only moves once the caller
                // recomposes this item with the new value.
                Switch(checked = isDarkMode, onCheckedChange = onToggleTheme, colors = SwitchDefaults.colors(checkedThumbColor = primaryIndigo, checkedTrackColor = primaryIndigo.copy(alpha = 0.4f), uncheckedThumbColor = accentAmber, uncheckedTrackColor = accentAmber.copy(alpha = 0.35f)))
            }
        }
        Spacer(Modifier.height(16.dp))

        // ── REGION, AGENCY, & JURISDICTION CONFIGURATION BOX ──
        Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(bgCard).border(1.dp, borderSubtle, RoundedCornerShape(16.dp)).padding(18.dp)) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(text = "🏢 የክልል እና ኤጀንሲ መረጃ (Region & Civil Registry)", color = textWhite, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text(text = "ስርዓቱ ለተለያዩ የኢትዮጵያ ክልሎች እንዲሰራ የክልልና ኤጀንሲ መረጃ እዚህ ይቀይሩ። (Configure civil registry jurisdiction for certificates, PDFs and UI branding)", color = textMuted, fontSize = 12.sp, lineHeight = 16.sp)
                Spacer(Modifier.height(12.dp))
                
                // Current region summary
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = primaryIndigo.copy(alpha = 0.15f),
                    border = BorderStroke(1.dp, primaryIndigo.copy(alpha = 0.35f))
                ) {
                    // Shows currentRegion, the config passed in at construction. Unsaved edits in
                    // the fields below do not appear here.
                    RegionConfigContent(currentRegion = currentRegion)
                }

                Spacer(Modifier.height(14.dp))
                Text("⚡ ፈጣን የክልል ምርጫ (Quick Presets):", color = textMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(8.dp))
                
                // One chip is built for each entry of RegionPreferenceManager.PRESETS, in list
                // order. The row scrolls horizontally when the chips are wider than the card.
                LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(RegionPreferenceManager.PRESETS) { preset ->
                        val isSelected = regRegionName.value == preset.regionName
                        // A chip is highlighted only when the region field text exactly equals
                        // that preset's region name. Editing any other field keeps the highlight.
                        // Typing a name that matches a preset highlights its chip without loading
                        // that preset's other values. Presets that share a name are highlighted
                        // together.
                        Surface(
                            modifier = Modifier.clickable {
                                // A tap copies all eight fields from the preset and overwrites any
                                // unsaved edits. The agency is assigned directly, so the
                                // auto-naming rule in the region field's handler does not run
                                // here. Nothing is saved until Save Settings is pressed.
                                regRegionName.value = preset.regionName
                                regAgencyName.value = preset.agencyName
                                regCountry.value = preset.country
                                regProclamation.value = preset.proclamation
                                regTrainingLabel.value = preset.trainingLabel
                                regDefaultWereda.value = preset.defaultWereda
                                regDefaultKebele.value = preset.defaultKebele
                                regKebeleSuggestions.value = preset.kebeleSuggestions
                            },
                            shape = RoundedCornerShape(20.dp),
                            color = if (isSelected) primaryIndigo else bgInput,
                            border = BorderStroke(1.dp, if (isSelected) primaryIndigo else borderSubtle)
                        ) {
                            Text(
                                text = preset.regionName,
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                                color = if (isSelected) Color.White else textMuted,
                                fontSize = 11.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                            )
                        }
                    }
                }

                Spacer(Modifier.height(14.dp))
                OutlinedTextField(
                    value = regRegionName.value,
                    onValueChange = { 
                        regRegionName.value = it 
                        // Auto-generate the agency name while it is empty or still ends with a default agency suffix
                        if (regAgencyName.value.isBlank() || regAgencyName.value.endsWith("CRVS Agency") || regAgencyName.value.endsWith("CRVS Regional Agency")) {
                            // For example, if the agency is "Zone A CRVS Regional Agency" and the
                            // region is retyped as "Zone B", the agency becomes "Zone B CRVS
                            // Agency". Clearing the region sets it to plain "CRVS Agency". An
                            // agency such as "Vital Events Office" matches neither suffix, so
                            // later region edits leave it alone.
                            regAgencyName.value = if (it.isNotBlank()) "$it CRVS Agency" else "CRVS Agency"
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("ክልል (Region/City Name)", fontSize = 12.sp) },
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = themeColors.textPrimary, unfocusedTextColor = themeColors.textPrimary, focusedBorderColor = primaryIndigo, unfocusedBorderColor = borderSubtle),
                    singleLine = true
                )

                Spacer(Modifier.height(10.dp))
                // Any text the user types here stops the auto-naming from the region field, unless
                // the text is blank or ends with one of the two default suffixes.
                OutlinedTextField(
                    value = regAgencyName.value,
                    onValueChange = { regAgencyName.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("ኤጀንሲ ስም (Agency Name)", fontSize = 12.sp) },
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = themeColors.textPrimary, unfocusedTextColor = themeColors.textPrimary, focusedBorderColor = primaryIndigo, unfocusedBorderColor = borderSubtle),
                    singleLine = true
                )

                Spacer(Modifier.height(10.dp))
                // The two fields split the width left after the 10dp gap in the ratio 1 : 1.3. The
                // country field gets about 43% (1/2.3) and the proclamation field about 57%.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    OutlinedTextField(
                        value = regCountry.value,
                        onValueChange = { regCountry.value = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("ሀገር (Country)", fontSize = 12.sp) },
                        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = themeColors.textPrimary, unfocusedTextColor = themeColors.textPrimary, focusedBorderColor = primaryIndigo, unfocusedBorderColor = borderSubtle),
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = regProclamation.value,
                        onValueChange = { regProclamation.value = it },
                        modifier = Modifier.weight(1.3f),
                        label = { Text("አዋጅ ቁጥር (Proclamation)", fontSize = 12.sp) },
                        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = themeColors.textPrimary, unfocusedTextColor = themeColors.textPrimary, focusedBorderColor = primaryIndigo, unfocusedBorderColor = borderSubtle),
                        singleLine = true
                    )
                }

                Spacer(Modifier.height(10.dp))
                // A blank label is replaced with a default text at save time, not while typing.
                OutlinedTextField(
                    value = regTrainingLabel.value,
                    onValueChange = { regTrainingLabel.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("የምዝገባ ባለሙያ ስልጠና (Registrar Training Label)", fontSize = 12.sp) },
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = themeColors.textPrimary, unfocusedTextColor = themeColors.textPrimary, focusedBorderColor = primaryIndigo, unfocusedBorderColor = borderSubtle),
                    singleLine = true
                )

                Spacer(Modifier.height(16.dp))
                Text(
                    text = "📍 የምዝገባ ቦታ ቅንብር (Place of Registration: Country, Region/City, Wereda, Kebele)",
                    color = textWhite, fontSize = 13.sp, fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "የተጠቃሚዎች እና ተፈታኞች የምዝገባ ቦታ ነባሪ ወረዳ፣ ቀበሌ እና ፈጣን አማራጮች ያዘጋጁ።",
                    color = textMuted, fontSize = 11.5.sp
                )
                Spacer(Modifier.height(10.dp))
                // Wereda and kebele share the width equally. Blank values fall back to "Wereda 01"
                // and "Kebele 01" only when Save builds the config.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    OutlinedTextField(
                        value = regDefaultWereda.value,
                        onValueChange = { regDefaultWereda.value = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("ነባሪ ወረዳ (Default Wereda)", fontSize = 12.sp) },
                        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = themeColors.textPrimary, unfocusedTextColor = themeColors.textPrimary, focusedBorderColor = primaryIndigo, unfocusedBorderColor = borderSubtle),
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = regDefaultKebele.value,
                        onValueChange = { regDefaultKebele.value = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("ነባሪ ቀበሌ (Default Kebele)", fontSize = 12.sp) },
                        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = themeColors.textPrimary, unfocusedTextColor = themeColors.textPrimary, focusedBorderColor = primaryIndigo, unfocusedBorderColor = borderSubtle),
                        singleLine = true
                    )
                }

                Spacer(Modifier.height(10.dp))
                // Kept as one raw string; no splitting on | or , happens in this code. On save it
                // is only trimmed and has no fallback, so it can be stored empty. The field is
                // multi-line and grows to at most 3 lines.
                OutlinedTextField(
                    value = regKebeleSuggestions.value,
                    onValueChange = { regKebeleSuggestions.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("የቀበሌ ፈጣን ምርጫ ዝርዝር (Kebele Suggestions - separate by | or ,)", fontSize = 12.sp) },
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = themeColors.textPrimary, unfocusedTextColor = themeColors.textPrimary, focusedBorderColor = primaryIndigo, unfocusedBorderColor = borderSubtle),
                    singleLine = false,
                    maxLines = 3
                )

                Spacer(Modifier.height(12.dp))
                // Preview summary of triple location
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = accentEmerald.copy(alpha = 0.12f),
                    border = BorderStroke(1.dp, accentEmerald.copy(alpha = 0.35f))
                ) {
                    // Receives the live holders rather than their current values. Any reads of
                    // them therefore happen inside RegionSummaryContent, alongside the saved
                    // currentRegion.
                    RegionSummaryContent(
                        currentRegion = currentRegion,
                        regDefaultKebele = regDefaultKebele,
                        regDefaultWereda = regDefaultWereda,
                        regRegionName = regRegionName,
                        regCountry = regCountry
                    )
                }

                Spacer(Modifier.height(16.dp))
                // Save trims every field and replaces blank ones with fixed defaults. The region
                // name and kebele suggestions have no default, so an empty region can be saved.
                // The holders themselves are not rewritten with the trimmed values, so the fields
                // keep showing any surrounding spaces. The toast appears as soon as setRegion
                // returns, and nothing checks an outcome first.
                Button(
                    onClick = {
                        val updatedRegion = RegionConfig(
                            regionName = regRegionName.value.trim(),
                            country = regCountry.value.trim().ifBlank { "Ethiopia" },
                            agencyName = regAgencyName.value.trim().ifBlank { 
                                // The region is tested untrimmed but inserted trimmed. "  Zone A "
                                // gives "Zone A CRVS Agency", while an all-space region counts as
                                // blank and gives "CRVS Agency".
                                if (regRegionName.value.isNotBlank()) "${regRegionName.value.trim()} CRVS Agency" else "CRVS Agency"
                            },
                            proclamation = regProclamation.value.trim().ifBlank { "Proclamation No. 1370/2024" },
                            trainingLabel = regTrainingLabel.value.trim().ifBlank { "CRVS Registrar Training" },
                            defaultWereda = regDefaultWereda.value.trim().ifBlank { "Wereda 01" },
                            defaultKebele = regDefaultKebele.value.trim().ifBlank { "Kebele 01" },
                            kebeleSuggestions = regKebeleSuggestions.value.trim()
                        )
                        viewModel.setRegion(regionManager, updatedRegion)
                        Toast.makeText(context, "የክልል እና የምዝገባ ቦታ ቅንብሮች ተቀምጠዋል! (Settings saved)", Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primaryIndigo, contentColor = Color.White)
                ) {
                    Text("ቅንብሮቹን ያስቀምጡ (Save Settings)", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Spacer(Modifier.height(16.dp))

        // Server URL Card
        Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(bgCard).border(1.dp, borderSubtle, RoundedCornerShape(16.dp)).padding(18.dp)) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(text = "🌐 Backend Server Connection", color = textWhite, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text(text = "Specify the backend API address for field synchronization", color = textMuted, fontSize = 12.sp)
                Spacer(Modifier.height(12.dp))
                // Typing changes only the serverUrl holder. NetworkClient keeps its current base
                // URL until the button below is pressed.
                OutlinedTextField(value = serverUrl.value, onValueChange = { serverUrl.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Backend API URL") }, colors = OutlinedTextFieldDefaults.colors(focusedTextColor = themeColors.textPrimary, unfocusedTextColor = themeColors.textPrimary, focusedBorderColor = primaryIndigo, unfocusedBorderColor = borderSubtle), singleLine = true)
                Spacer(Modifier.height(12.dp))
                // Each press reapplies the current text and reloads data, even if the URL has not
                // changed since the last press.
                Button(
                    onClick = {
                        updateServerUrl(viewModel, context, serverUrl)
                    },
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primaryIndigo, contentColor = Color.White)
                ) { Text("Update Server URL") }
            }
        }
        Spacer(Modifier.height(16.dp))
        
        // Sign Out row
        Surface(
            modifier = Modifier.fillMaxWidth().clickable { showSignOutConfirm.value = true }, 
            shape = RoundedCornerShape(16.dp), 
            color = bgCard, 
            shadowElevation = 1.dp, 
            border = BorderStroke(1.dp, accentDanger.copy(0.35f))
        ) {
            // Tapping anywhere on the row only sets showSignOutConfirm to true. Any confirmation
            // and the actual sign-out depend on how the caller reacts to that flag, and repeated
            // taps just set it to true again.
            Row(Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.clip(RoundedCornerShape(10.dp)).background(accentDanger.copy(0.15f)).padding(10.dp)) { 
                    Text("🚪", fontSize = 18.sp) 
                }
                Spacer(Modifier.width(14.dp))
                Column { 
                    Text("Sign Out", color = accentDanger, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                    Text("Clear session and log out", color = textMuted, fontSize = 12.sp) 
                }
            }
        }
        Spacer(Modifier.height(24.dp))
    }

    /**
     * Called from Content with the class's own viewModel, context and serverUrl, so the parameters
     * are the same objects as the fields. The URL is trimmed but not checked further, so empty or
     * malformed text is passed on as is. The base URL must be updated before the two loads so that
     * they go to the new address; reversing the order would fetch from the old one.
     */
    private fun updateServerUrl(viewModel: QuestionnaireViewModel, context: Context, serverUrl: MutableState<String>) {
        NetworkClient.updateBaseUrl(serverUrl.value.trim())
        viewModel.loadSurvey(1)
        viewModel.loadSubmissions()
        // The toast is shown unconditionally once the calls return, whatever NetworkClient or the
        // loads did with the new address.
        Toast.makeText(context, "Server URL updated!", Toast.LENGTH_SHORT).show()
    }
}
