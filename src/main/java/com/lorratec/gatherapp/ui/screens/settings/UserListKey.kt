/*
 * Maps a list index to its item's key through the wrapped lambda.
 */
package com.lorratec.gatherapp.ui.screens.settings

internal class UserListKey(private val key: (Any) -> Any?, private val items: List<Any>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
