/*
 * Maps a list index to its item's content type through the wrapped lambda.
 */
package com.lorratec.gatherapp.ui.screens.settings

internal class UserListItemContentType(private val contentType: (Any) -> Any?, private val items: List<Any>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
