/*
 * Renders a settings card for choosing one of three fixed roles for a target user and submitting
 * it. The caller owns the selectedRole state. Tapping an option only writes that state, and
 * recomposition then moves the highlight, so nothing is sent until the update button is pressed.
 * That button passes the target's id and the current selected string to viewModel.updateUserRole.
 * Its callback shows a toast and clears userToEditRole only on success; Cancel clears it directly.
 */
package com.lorratec.gatherapp.ui.screens.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratec.gatherapp.data.model.User
import com.lorratec.gatherapp.ui.theme.BgCard
import com.lorratec.gatherapp.ui.theme.BgSecondary
import com.lorratec.gatherapp.ui.theme.BorderSubtle
import com.lorratec.gatherapp.ui.theme.PrimaryIndigo
import com.lorratec.gatherapp.ui.theme.TextMuted
import com.lorratec.gatherapp.ui.theme.TextWhite
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel

// Card for picking a new role for the user whose role is being edited
@Composable
internal fun ChangeRoleCard(targetUser: User, selectedRole: MutableState<String>, viewModel: QuestionnaireViewModel, context: Context, userToEditRole: MutableState<User?>) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 20.dp),
        shape = RoundedCornerShape(16.dp),
        color = BgSecondary
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Text(
                "Change Role / ሚና ማስተካከያ",
                color = TextWhite, fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(4.dp))
            // A null weredaKebele falls back to the text "Registrar", so a user named abebe with
            // no kebele shows "User: @abebe (Registrar)".
            Text(
                "User: @${targetUser.username} (${targetUser.weredaKebele ?: "Registrar"})",
                color = TextMuted,
                fontSize = 13.sp
            )
            Spacer(modifier = Modifier.height(16.dp))
            // Each Triple is destructured as role value, label and description, and list order is
            // display order. The first string is the value written into selectedRole and later
            // passed unchanged to updateUserRole. An option is highlighted only when it equals
            // selectedRole.value exactly, so a stored value outside these three highlights none.
            listOf(
                Triple("ADMIN", "👑 System Admin (ሥርዓት አስተዳዳሪ)", "Full permissions: Questions, results, exams & settings"),
                Triple("USER_MANAGER", "👥 User Manager (የተጠቃሚዎች አስተዳዳሪ)", "Can view exam results, manage accounts & monitor users"),
                Triple("EXAMINEE", "✍️ Examinee (ተፈታኝ)", "Access to take Pre & Post exams; results viewable by admin & manager")
            ).forEach { (roleValue, label, description) ->
                val isSelected = selectedRole.value == roleValue
                // A selected row gets a translucent indigo tint at alpha 0.18 and a 2 dp indigo
                // border. An unselected row gets the card background and a 1 dp subtle border.
                val containerColor = if (isSelected) PrimaryIndigo.copy(alpha = 0.18f) else BgCard
                val border = BorderStroke(
                    width = if (isSelected) 2.dp else 1.dp,
                    color = if (isSelected) PrimaryIndigo else BorderSubtle
                )
                // The whole row surface is clickable, and RoleOption also receives selectedRole,
                // so either may change the selection.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { selectedRole.value = roleValue },
                    shape = RoundedCornerShape(12.dp),
                    color = containerColor,
                    border = border
                ) { RoleOption(description, isSelected, roleValue, label, selectedRole) }
                Spacer(modifier = Modifier.height(8.dp))
            }
            Spacer(modifier = Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                // Cancel clears only userToEditRole. selectedRole keeps whatever was last picked.
                TextButton(
                    onClick = { userToEditRole.value = null },
                    content = RoleDialogLabels.cancel
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The callback receives a success flag and an error value. Both branches below act
                // only through Toast and the two state holders.
                Button(
                    onClick = {
                        viewModel.updateUserRole(targetUser.id, selectedRole.value) { success, error ->
                            if (success) {
                                // The toast text reads selectedRole.value when the callback runs,
                                // not when the button was pressed.
                                Toast.makeText(
                                    context,
                                    "Role updated to ${selectedRole.value}!",
                                    Toast.LENGTH_SHORT
                                ).show()
                                // userToEditRole is cleared only after a successful update.
                                userToEditRole.value = null
                            } else {
                                // On failure, both userToEditRole and selectedRole are left as
                                // they were, and the error is shown with the longer toast
                                // duration.
                                Toast.makeText(context, "Error: $error", Toast.LENGTH_LONG).show()
                            }
                        }
                    },
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryIndigo),
                    content = RoleDialogLabels.updateRole
                )
            }
        }
    }
}
