/*
 * Adapts an item-based content-type lambda into the index-based form lazy lists take.
 */
package com.lorratec.gatherapp.ui.screens.settings

internal class SubmissionListItemContentType(private val contentType: (Any) -> Any?, private val items: List<Any>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
