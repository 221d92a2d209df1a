package com.prirelor.buymiaccount.ui.screens

// Default content type for notification list items: none.
internal object NotificationNoContentType : (Any?) -> Nothing? {
        /**
         * Returns null for every item, so all items share one content type.
         */
        override fun invoke(item: Any?) = null
    }
