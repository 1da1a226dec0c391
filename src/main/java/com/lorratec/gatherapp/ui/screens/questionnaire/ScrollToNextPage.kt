/*
 * Suspends while animating the pager to the page after currentIndex.
 */
package com.lorratec.gatherapp.ui.screens.questionnaire

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToNextPage(pagerState: PagerState, currentIndex: Int) {
    pagerState.animateScrollToPage(currentIndex + 1)
}
