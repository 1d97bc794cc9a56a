/*
 * Keeps a missing token (notExist) apart from a String-reason error and a Token success.
 */
package com.minevio.masdk.callbacks

import com.minevio.masdk.domain.Token

interface TokenValidationCallback {
    fun notExist()
    fun onError(reason: String)
    fun onSuccess(token: Token)
}
