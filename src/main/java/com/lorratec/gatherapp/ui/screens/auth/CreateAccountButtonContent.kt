/*
 * Fills the create-account button's row, switching between a progress spinner with a waiting label
 * and a person-add icon with the action label. The choice depends on a shared loading flag that is
 * read during composition, so setting the flag to true or false elsewhere recomposes this content
 * with the other branch.
 */
package com.lorratec.gatherapp.ui.screens.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class CreateAccountButtonContent(
    private val isLoadingState: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Both branches keep the same 10dp gap between the graphic and the text, so only the
        // graphic and the label change.
        if (isLoadingState.value) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White, strokeWidth = 2.5.dp)
            Spacer(Modifier.width(10.dp))
            Text("በመመዝገብ ላይ… (Creating Account…)", fontSize = 15.sp, fontWeight = FontWeight.Bold)
        } else {
            // The description is null because the text beside the icon already labels the button.
            Icon(imageVector = Icons.Default.PersonAdd, contentDescription = null, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(10.dp))
            Text("ይመዝገቡ / Create Account", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}
