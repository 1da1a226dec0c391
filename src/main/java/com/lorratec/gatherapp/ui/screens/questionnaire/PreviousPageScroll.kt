/*
 * Animates a pager back one page from the index captured at construction; it must be invoked from
 * a coroutine.
 */
package com.lorratec.gatherapp.ui.screens.questionnaire

import androidx.compose.foundation.pager.PagerState

internal class PreviousPageScroll(
    private val pagerState: PagerState,
    private val currentIndex: Int
) {
    suspend operator fun invoke() {
        pagerState.animateScrollToPage(currentIndex - 1)
    }
}
