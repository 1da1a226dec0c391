package com.lorratec.gatherapp.ui.screens.settings

// Default content type for LazyColumn items: always null.
internal object EmptyContentType : Function1<Any?, Nothing?> {
    /**
     * Accepts null items too; every item shares one content type.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
