/*
 * Adds no members; reports results through SdkResultCallbacks' onSuccess and onError.
 */
package com.minevio.masdk.callbacks

interface TrashReaderCallbacks : SdkResultCallbacks
