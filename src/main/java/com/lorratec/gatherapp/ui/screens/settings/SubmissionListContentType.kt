package com.lorratec.gatherapp.ui.screens.settings

// Default content type for the submission list items: always null.
internal object SubmissionListContentType : Function1<Any, Nothing?> {
    /**
     * Returning null puts every submission in a single content type.
     */
    override operator fun invoke(item: Any): Nothing? = null
}
