/*
 * A function object that ignores its argument and always returns null.
 */
package com.prirelor.buymiaccount.ui.screens

internal object ItemsDefaultLambda : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
