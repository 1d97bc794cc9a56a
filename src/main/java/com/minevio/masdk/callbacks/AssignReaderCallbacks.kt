/*
 * Adds no members; inherits SdkResultCallbacks' no-value onSuccess and SdkError onError.
 */
package com.minevio.masdk.callbacks

interface AssignReaderCallbacks: SdkResultCallbacks {}
