/*
 * Turns a row index into a content type by applying contentType to that list entry.
 */
package com.lorratec.gatherapp.ui.screens.analytics

class ItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
