package com.prirelor.buymiaccount.ui.screens

// Maps a list index to the content type of the item at that index.
internal class NotificationItemsByIndex<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
            /**
             * Throws IndexOutOfBoundsException when the index is outside items.
             */
            override fun invoke(index: Int) = contentType(items[index])
        }
