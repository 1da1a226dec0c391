package com.lorratec.gatherapp.ui.screens.settings

// Default content type for the user list items: always null.
internal object UserListContentType : Function1<Any, Nothing?> {
    /**
     * Returning null gives all user items the same content type.
     */
    override operator fun invoke(item: Any): Nothing? = null
}
