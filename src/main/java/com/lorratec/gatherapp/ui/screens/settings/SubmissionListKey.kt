/*
 * Adapts an item-based key lambda into the index-based lookup lazy lists use.
 */
package com.lorratec.gatherapp.ui.screens.settings

internal class SubmissionListKey(private val key: (Any) -> Any?, private val items: List<Any>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
