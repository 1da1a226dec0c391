/*
 * Turns a row index into a key by applying key to that entry.
 */
package com.lorratec.gatherapp.ui.screens.analytics

class ItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items.get(index))
}
