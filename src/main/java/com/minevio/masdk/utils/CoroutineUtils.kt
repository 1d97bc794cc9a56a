/*
 * Each call returns a new scope with its own SupervisorJob, using the IO, Default or Main
 * dispatcher, so one failing child doesn't cancel its siblings.
 */
package com.minevio.masdk.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

fun ioScope(): CoroutineScope {
    return MyContextScope(SupervisorJob() + Dispatchers.IO)
}

fun generalScope(): CoroutineScope {
    return MyContextScope(SupervisorJob() + Dispatchers.Default)
}

fun mainScope(): CoroutineScope {
    return MyContextScope(SupervisorJob() + Dispatchers.Main)
}
