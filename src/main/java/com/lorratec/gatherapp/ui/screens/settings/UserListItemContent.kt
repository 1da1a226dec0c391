/*
 * Renders one user of a lazy list as a UserCardItem. It marks the signed-in user and wires
 * role-edit and delete actions, each built from the user and the matching dialog state holder.
 */
package com.lorratec.gatherapp.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.lorratec.gatherapp.data.model.User

// Item content for the user list: one user card with role-edit and delete actions.
internal class UserListItemContent(
    private val items: List<User>,
    private val currentUser: State<User?>,
    private val userToEditRole: MutableState<User?>,
    private val userToDelete: MutableState<User?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val user = items[index]
        val currentUserValue = currentUser.value
        // This is false while no user is signed in, and users are matched by id alone.
        val isCurrentUser = currentUserValue != null && user.id == currentUserValue.id
        // Both actions are cached per user, so they are rebuilt only when the user at this index
        // changes.
        val onRoleClick = remember(user) { EditRoleAction(user, userToEditRole) }
        val onDeleteClick = remember(user) { DeleteUserAction(user, userToDelete) }
        UserCardItem(
            user = user,
            isCurrentUser = isCurrentUser,
            onRoleClick = onRoleClick,
            onDeleteClick = onDeleteClick
        )
    }
}
