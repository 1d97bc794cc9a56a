/*
 * A CoroutineScope around a given context, whose toString prints that context under the name
 * MyCoroutineScope.
 */
package com.minevio.masdk.utils

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

class MyContextScope(override val coroutineContext: CoroutineContext) : CoroutineScope {

    override fun toString(): String {
        return "MyCoroutineScope(coroutineContext=$coroutineContext)"
    }
}
