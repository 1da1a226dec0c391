/*
 * Draws the bold 18sp sign-up heading in a colour the caller chooses, wrapped as a parameterless
 * composable object so it can fill a title slot.
 */
package com.lorratec.gatherapp.ui.screens.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class SignUpTitleText(
    private val textColor: Color
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(text = "አዲስ መለያ መመዝገቢያ (Sign Up)", color = textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}
