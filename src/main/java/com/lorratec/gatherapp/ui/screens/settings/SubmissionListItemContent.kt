/*
 * Draws one submission record of a lazy list as a full-width, slightly elevated card. invoke
 * derives two facts from the record: whether it is a post-test, and a color for its performance
 * band. It passes these to SubmissionCardContent together with the class's shared UI state, view
 * model, navigation callback, and export and delete state holders, and that composable builds the
 * card body.
 */
package com.lorratec.gatherapp.ui.screens.settings

import android.content.Context

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lorratec.gatherapp.data.model.SubmissionRecordItem
import com.lorratec.gatherapp.data.model.User
import com.lorratec.gatherapp.ui.theme.accentAmber
import com.lorratec.gatherapp.ui.theme.accentDanger
import com.lorratec.gatherapp.ui.theme.accentEmerald
import com.lorratec.gatherapp.ui.theme.bgCard
import com.lorratec.gatherapp.ui.theme.borderSubtle
import com.lorratec.gatherapp.ui.theme.primaryIndigo
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireUiState
import com.lorratec.gatherapp.ui.viewmodel.QuestionnaireViewModel

import kotlinx.coroutines.CoroutineScope

// Item content for the submission list: a card colored by the submission's performance band.
internal class SubmissionListItemContent(
    private val items: List<SubmissionRecordItem>,
    private val uiState: State<QuestionnaireUiState>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onNavigateToCertificate: (Long, String) -> Unit,
    private val currentUser: State<User?>,
    private val viewModel: QuestionnaireViewModel,
    private val exportingSingleId: MutableState<Long?>,
    private val submissionToDelete: MutableState<SubmissionRecordItem?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The test type is uppercased before comparing, so "post" and "Post" both count as a
        // post-test.
        val isPostTest = item.testType.uppercase() == "POST"
        // Band names must match exactly and with case, so a lowercase "strong" or an unknown band
        // gets the danger color.
        val performanceColor = when (item.performanceBand) {
            "STRONG" -> accentEmerald
            "SATISFACTORY" -> primaryIndigo
            "NEEDS_REINFORCEMENT" -> accentAmber
            else -> accentDanger
        }
        val shape = RoundedCornerShape(14.dp)
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = shape,
            color = bgCard,
            border = BorderStroke(1.dp, borderSubtle),
            shadowElevation = 1.dp
        ) {
            // this.scope names the class's CoroutineScope, which the LazyItemScope parameter of
            // the same name shadows. The Surface content lambda has no receiver, so this is the
            // enclosing instance.
            SubmissionCardContent(item, isPostTest, performanceColor, uiState, this.scope, context, onNavigateToCertificate, currentUser, viewModel, exportingSingleId, submissionToDelete)
        }
    }
}
