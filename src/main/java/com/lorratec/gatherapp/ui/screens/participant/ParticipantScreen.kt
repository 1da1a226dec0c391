/*
 * Collects a participant's details in a scrollable Compose form and hands them to
 * QuestionnaireViewModel before moving on to the questions. ParticipantScreen reads the region
 * configuration from the view model's uiState and uses it to seed remembered local fields. Edits
 * stay in those local states until Continue builds a Participant, calls setParticipant with the
 * assessment mode and both ratings, and then calls onContinueToQuestions. ModeSelectPill is a
 * stateless two-state tile, used here for both the assessment mode and the gender choice. The only
 * check before submitting is that a participant code other than the seeded prefix has been
 * entered.
 */
package com.lorratec.gatherapp.ui.screens.participant

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratec.gatherapp.data.model.Participant
import com.lorratec.gatherapp.ui.components.RatingScale
import com.lorratec.gatherapp.ui.theme.appColors
import com.lorratec.gatherapp.ui.theme.AccentDanger
import com.lorratec.gatherapp.ui.theme.PrimaryIndigo
import com.lorratec.gatherapp.ui.theme.TextWhite
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel

@Composable
fun ParticipantScreen(
    viewModel: QuestionnaireViewModel,
    onContinueToQuestions: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes the screen on every uiState emission, so region and every value
    // derived from it below are re-read each time.
    val uiState by viewModel.uiState.collectAsState()
    val region = uiState.regionConfig
    val regionTrim = region.regionName.trim()
    // The region name is trimmed and its first two characters are uppercased: "Dire Dawa" gives
    // "DI", a one-letter name "x" gives "X", and a blank name gives "" and so falls back to "RG".
    val codeInitial = regionTrim.take(2).uppercase().ifBlank { "RG" }

    // Keyed on codeInitial, so if the region's prefix changes, the field resets to the new prefix
    // (for example "DI-REG-") and any typed code is discarded.
    var code by remember(codeInitial) { mutableStateOf("$codeInitial-REG-") }
    // Each place field is keyed on its own region value: it is reseeded only when that value
    // changes, and user edits survive other recompositions.
    var kebele by remember(region.defaultKebele) { mutableStateOf(region.defaultKebele) }
    var wereda by remember(region.defaultWereda) { mutableStateOf(region.defaultWereda) }
    var regionOrCity by remember(region.regionName) { mutableStateOf(region.regionName) }
    var country by remember(region.country) { mutableStateOf(region.country) }
    // No control on this screen writes role, so every Participant built here carries this initial
    // value.
    var role by remember { mutableStateOf("መዝጋቢ (Registrar)") }
    var gender by remember { mutableStateOf("Female (ሴት)") }
    // Years are kept as raw text so that partial input like "2." can be typed; the text is only
    // converted to a number on submit.
    var years by remember { mutableStateOf("2.5") }
    // Holds either "PRE" or "POST", as written by the two mode pills, and is passed to
    // setParticipant unchanged.
    var assessmentMode by remember { mutableStateOf("POST") }
    // Both ratings start at 4 and are nullable because RatingScale reports Int? through its
    // callback.
    var digitalKnow by remember { mutableStateOf<Int?>(4) }
    var lawKnow by remember { mutableStateOf<Int?>(4) }
    // A null value hides the error text. It is set only when a submit is rejected, and nothing on
    // this screen clears it afterwards.
    var err by remember { mutableStateOf<String?>(null) }
    // The remember is keyed on kebeleSuggestions, so getKebeleList runs again only when that field
    // of the region config changes.
    val kebeleList = remember(region.kebeleSuggestions) { region.getKebeleList() }

    // Choosing a suggestion replaces the whole kebele text, overwriting anything the user typed
    // there.
    fun pick(place: String) {
        kebele = place
    }

    val rc = MaterialTheme.appColors
    // The background is applied before the inset paddings, so its colour also fills behind the
    // status bar, navigation bar and keyboard areas. imePadding keeps the lower fields above the
    // keyboard. Horizontal padding comes before verticalScroll, so it stays outside the scrolling
    // content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(rc.bgPrimary)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
            .padding(horizontal = 20.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        Spacer(Modifier.height(14.dp))
        Text("የተሳታፊ መረጃ (Participant Details)", color = rc.textPrimary, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineMedium)
        Text("እባክዎ መመዘኛውን ከመጀመርዎ በፊት መረጃዎን ያሟሉ", color = rc.textMuted, style = MaterialTheme.typography.bodyMedium)

        Spacer(Modifier.height(20.dp))

        // Assessment mode
        Text("የሙከራ ዓይነት (Assessment Mode) *", color = rc.textPrimary, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // Both pills take weight 1f and share the row equally. Selection is a plain string
        // comparison against assessmentMode.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            ModeSelectPill("⏱️ ቅድመ-ሙከራ (Pre-Test)", assessmentMode == "PRE", { assessmentMode = "PRE" }, Modifier.weight(1f))
            ModeSelectPill("🎯 ድህረ-ሙከራ (Post-Test)", assessmentMode == "POST", { assessmentMode = "POST" }, Modifier.weight(1f))
        }

        Spacer(Modifier.height(20.dp))

        // Code
        Text("የተሳታፊ ኮድ (Participant Code) *", color = rc.textPrimary, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // Any text is accepted here. The code is validated only when Continue is pressed.
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("e.g. DD-REG-025", color = rc.textDim) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = rc.textPrimary,
                unfocusedTextColor = rc.textPrimary,
                cursorColor = PrimaryIndigo,
                focusedBorderColor = PrimaryIndigo,
                unfocusedBorderColor = rc.borderSubtle,
                focusedContainerColor = rc.bgCard,
                unfocusedContainerColor = rc.bgCard,
            ),
            textStyle = LocalTextStyle.current.copy(fontSize = 15.sp, color = rc.textPrimary),
        )

        Spacer(Modifier.height(16.dp))

        // Place of registration: two rows of two fields
        Text("የምዝገባ ቦታ (Place of Registration: Country, Region/City, Wereda, Kebele)", color = rc.textPrimary, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
        Text("ቀበሌ፣ ወረዳ፣ ክልል (አማራጭ) እና አገርዎን ያረጋግጡ", color = rc.textDim, fontSize = 11.5.sp)
        Spacer(Modifier.height(8.dp))

        // The place fields are laid out two per row, each with weight 1f, so both halves of a row
        // stay equal in width.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            OutlinedTextField(
                value = kebele,
                onValueChange = { kebele = it },
                label = { Text("Kebele") },
                modifier = Modifier.weight(1f),
                textStyle = LocalTextStyle.current.copy(color = rc.textPrimary, fontSize = 14.sp),
                singleLine = true,
                placeholder = { Text("e.g. Kebele 02", color = rc.textDim) },
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = rc.textPrimary,
                    unfocusedTextColor = rc.textPrimary,
                    focusedBorderColor = PrimaryIndigo,
                    unfocusedBorderColor = rc.borderSubtle,
                    focusedContainerColor = rc.bgCard,
                    unfocusedContainerColor = rc.bgCard,
                    cursorColor = PrimaryIndigo,
                ),
            )
            OutlinedTextField(
                value = wereda,
                onValueChange = { wereda = it },
                label = { Text("Wereda") },
                modifier = Modifier.weight(1f),
                textStyle = LocalTextStyle.current.copy(color = rc.textPrimary, fontSize = 14.sp),
                singleLine = true,
                placeholder = { Text("e.g. Wereda 01", color = rc.textDim) },
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = rc.textPrimary,
                    unfocusedTextColor = rc.textPrimary,
                    focusedBorderColor = PrimaryIndigo,
                    unfocusedBorderColor = rc.borderSubtle,
                    focusedContainerColor = rc.bgCard,
                    unfocusedContainerColor = rc.bgCard,
                    cursorColor = PrimaryIndigo,
                ),
            )
        }

        Spacer(Modifier.height(8.dp))

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            OutlinedTextField(
                value = regionOrCity,
                onValueChange = { regionOrCity = it },
                label = { Text("Region/City") },
                modifier = Modifier.weight(1f),
                textStyle = LocalTextStyle.current.copy(color = rc.textPrimary, fontSize = 14.sp),
                singleLine = true,
                placeholder = { Text("e.g. Dire Dawa", color = rc.textDim) },
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = rc.textPrimary,
                    unfocusedTextColor = rc.textPrimary,
                    focusedBorderColor = PrimaryIndigo,
                    unfocusedBorderColor = rc.borderSubtle,
                    focusedContainerColor = rc.bgCard,
                    unfocusedContainerColor = rc.bgCard,
                    cursorColor = PrimaryIndigo,
                ),
            )
            OutlinedTextField(
                value = country,
                onValueChange = { country = it },
                label = { Text("Country") },
                modifier = Modifier.weight(1f),
                textStyle = LocalTextStyle.current.copy(color = rc.textPrimary, fontSize = 14.sp),
                singleLine = true,
                placeholder = { Text("e.g. Ethiopia", color = rc.textDim) },
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = rc.textPrimary,
                    unfocusedTextColor = rc.textPrimary,
                    focusedBorderColor = PrimaryIndigo,
                    unfocusedBorderColor = rc.borderSubtle,
                    focusedContainerColor = rc.bgCard,
                    unfocusedContainerColor = rc.bgCard,
                    cursorColor = PrimaryIndigo,
                ),
            )
        }

        Spacer(Modifier.height(8.dp))

        // Quick kebele suggestions from the region configuration
        if (kebeleList.isNotEmpty()) {
            Text("⚡ ፈጣን የቀበሌ ምርጫ (Quick Kebele Suggestions):", color = rc.textDim, fontSize = 11.5.sp)
            Spacer(Modifier.height(4.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip is highlighted only when kebele equals its name exactly, so a chip stops
                // showing as selected once the text is edited at all, even by one trailing space.
                items(kebeleList) { name ->
                    Surface(
                        modifier = Modifier.clickable { pick(name) },
                        shape = RoundedCornerShape(8.dp),
                        color = if (kebele == name) PrimaryIndigo.copy(alpha = 0.2f) else rc.bgCard,
                        border = BorderStroke(1.dp, if (kebele == name) PrimaryIndigo else rc.borderSubtle),
                    ) {
                        Text(
                            name,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                            color = if (kebele == name) PrimaryIndigo else rc.textMuted,
                            fontSize = 11.5.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
        }

        // Live preview of the formatted place of registration
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            color = rc.bgCard,
            border = BorderStroke(1.dp, rc.borderSubtle),
        ) {
            // The preview formats the raw, untrimmed field values, while the Continue handler
            // trims them first, so surrounding spaces can appear here but not in the stored place.
            Text(
                "📍 የምዝገባ ቦታ (Place): " + region.formatPlaceOfRegistration(kebele, wereda, regionOrCity, country),
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                color = TextWhite,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

        Spacer(Modifier.height(18.dp))

        // Gender
        Text("ፆታ (Gender) *", color = rc.textPrimary, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // Each gender pill writes a fixed bilingual string into gender. Whether a pill is selected
        // is decided by substring checks on the stored string.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            ModeSelectPill(
                "👩 ሴት (Female)",
                gender.contains("Female") || gender.contains("ሴት"),
                { gender = "Female (ሴት)" },
                Modifier.weight(1f),
            )
            ModeSelectPill(
                "🧑 ወንድ (Male)",
                gender.contains("Male") || gender.contains("ወንድ"),
                { gender = "Male (ወንድ)" },
                Modifier.weight(1f),
            )
        }

        Spacer(Modifier.height(18.dp))

        // Years of experience
        Text("የሥራ ዓመት (Years of Experience)", color = rc.textPrimary, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        // KeyboardType.Number only chooses the on-screen keyboard, and the field can still hold
        // non-numeric text. Parsing and its fallback happen on submit.
        OutlinedTextField(
            value = years,
            onValueChange = { years = it },
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = rc.textPrimary,
                unfocusedTextColor = rc.textPrimary,
                cursorColor = PrimaryIndigo,
                focusedBorderColor = PrimaryIndigo,
                unfocusedBorderColor = rc.borderSubtle,
                focusedContainerColor = rc.bgCard,
                unfocusedContainerColor = rc.bgCard,
            ),
            textStyle = LocalTextStyle.current.copy(fontSize = 15.sp, color = rc.textPrimary),
        )
        // The preset chips sit just below the field and feed the same years text.
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Tapping a preset replaces the text, for example with "5". A chip is highlighted only
            // on an exact text match, so the default "2.5" highlights none of them.
            for (yrs in listOf("1", "2", "3", "5", "10")) {
                Surface(
                    modifier = Modifier.clickable { years = yrs },
                    shape = RoundedCornerShape(8.dp),
                    color = if (years == yrs) PrimaryIndigo.copy(alpha = 0.2f) else rc.bgCard,
                    border = BorderStroke(1.dp, if (years == yrs) PrimaryIndigo else rc.borderSubtle),
                ) {
                    Text(
                        "$yrs ዓመት",
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        color = if (years == yrs) PrimaryIndigo else rc.textMuted,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }

        Spacer(Modifier.height(20.dp))

        // Self-rated confidence
        Text("በራስ የመተማመን ደረጃ፦ ዲጂታል ምዝገባ ሥርዓቱን በመጠቀም (Confidence: Digital)", color = rc.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // RatingScale receives the current value and writes the new one back through the lambda.
        // The stored value is what setParticipant receives.
        RatingScale(digitalKnow, { digitalKnow = it })

        Spacer(Modifier.height(16.dp))

        Text("በራስ የመተማመን ደረጃ፦ አዋጅ ቁጥር 1370/2017ን በመተግበር (Confidence: Law)", color = rc.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        RatingScale(lawKnow, { lawKnow = it })

        // err is a delegated var, so Kotlin cannot smart-cast it after the null check. The !!
        // below re-reads the value that was just tested.
        if (err != null) {
            Spacer(Modifier.height(12.dp))
            Text(err!!, color = AccentDanger, fontSize = 13.sp)
        }

        Spacer(Modifier.height(28.dp))
        // In the click handler, the place is built from trimmed parts first, then the code is
        // checked. The untrimmed code must be non-blank, and its trimmed form must differ from the
        // seeded prefix. With codeInitial "DI", "DI-REG-025" passes, while "", "   " and " DI-REG-
        // " are all rejected and set err instead.
        Button(
            onClick = {
                val place = region.formatPlaceOfRegistration(
                    kebele.trim(),
                    wereda.trim(),
                    regionOrCity.trim(),
                    country.trim(),
                )
                // The untouched default prefix does not count as an entered code
                if (code.isNotBlank() && code.trim() != "$codeInitial-REG-") {
                    // Arguments are passed by position, so their order must match Participant's
                    // constructor. Years that do not parse as a float fall back to 1.0f: "2.5"
                    // gives 2.5f, while "" or "abc" give 1.0f.
                    val participant = Participant(
                        code.trim(),
                        place,
                        role,
                        gender,
                        years.toFloatOrNull() ?: 1.0f,
                    )
                    // setParticipant runs before the navigation callback, so the view model
                    // already holds the participant, mode and ratings when the questions screen
                    // opens.
                    viewModel.setParticipant(participant, assessmentMode, digitalKnow, lawKnow)
                    onContinueToQuestions()
                } else {
                    // On rejection, err is set, the message appears above the button, and
                    // navigation does not happen.
                    err = "እባክዎ የተሳታፊ ኮድ ያስገቡ (Please enter participant code)"
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = PrimaryIndigo),
            elevation = ButtonDefaults.buttonElevation(defaultElevation = 2.dp),
        ) {
            Text("ቀጣይኛ (Continue to Questions)", color = TextWhite, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Renders a fixed-height clickable tile whose look depends only on isSelected. The caller owns the
 * selection state and decides in onClick what to change. When selected, the tile gets a 0.18-alpha
 * indigo fill, a thicker 1.5dp indigo border, and bold indigo text. Otherwise it uses the card
 * background, a 1dp subtle border, and muted medium-weight text.
 */
@Composable
fun ModeSelectPill(
    title: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val rc = MaterialTheme.appColors
    // The caller's modifier comes first, so weights or sizes it supplies apply before the fixed
    // 48dp height and the click handling.
    Surface(
        modifier = modifier
            .height(48.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = if (isSelected) PrimaryIndigo.copy(alpha = 0.18f) else rc.bgCard,
        border = BorderStroke(if (isSelected) 1.5.dp else 1.dp, if (isSelected) PrimaryIndigo else rc.borderSubtle),
    ) {
        // The Box centres the title both ways inside the 48dp tile.
        Box(contentAlignment = Alignment.Center) {
            Text(
                title,
                color = if (isSelected) PrimaryIndigo else rc.textMuted,
                fontSize = 13.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
            )
        }
    }
}
