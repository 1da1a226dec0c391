/*
 * Shows a full-width text field at least 140 dp tall for a free-text answer, with a bilingual
 * placeholder while it is empty. The field only displays the value passed in. The caller must
 * therefore store each edit reported by onValueChange and pass it back, or typing has no visible
 * effect.
 */
package com.lorratec.gatherapp.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorratec.gatherapp.ui.theme.borderSubtle
import com.lorratec.gatherapp.ui.theme.primaryIndigo
import com.lorratec.gatherapp.ui.theme.textMuted
import com.lorratec.gatherapp.ui.theme.textWhite

/**
 * Free-text answer to an open scenario question; every edit is reported through [onValueChange].
 */
@Composable
fun ScenarioInput(value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().heightIn(min = 140.dp),
        placeholder = { Text("መልስዎን እዚህ ይጻፉ… (Write your answer…)", color = textMuted) },
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textWhite, unfocusedTextColor = textWhite,
            focusedBorderColor = primaryIndigo, unfocusedBorderColor = borderSubtle,
        ),
    )
}
