package com.lorratec.gatherapp.ui.screens.analytics

// Default content type: null for every item.
object ItemsDefaultContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so no item is given a content type of its own.
     */
    override fun invoke(item: Any?): Nothing? = null
}
