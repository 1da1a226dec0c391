package com.lorratec.gatherapp.ui.screens.questionnaire

/**
 * Every item gets the same null content type.
 */
private class IndexedContentType(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Still reads the item so an out-of-range index fails here
        items[index]
        return null
    }
}
