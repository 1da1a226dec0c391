/*
 * Turns an index into a key by passing it and its list item to key.
 */
package com.lorratec.gatherapp.ui.screens.questionnaire

private class IndexedItemKey(
    private val key: (index: Int, item: Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
