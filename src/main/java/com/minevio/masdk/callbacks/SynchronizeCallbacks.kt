/*
 * Adds no members; reports results through the inherited onSuccess and onError.
 */
package com.minevio.masdk.callbacks

interface SynchronizeCallbacks : SdkResultCallbacks
