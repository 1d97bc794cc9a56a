/*
 * Collects every token for the device by requesting pages of 250 from TokenAPI. Each page is
 * forwarded to the callback, and onFinished is called after the first page shorter than 250.
 */
package com.minevio.masdk.ta.repositories.token

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Token
import com.minevio.masdk.ta.callbacks.APICallbacks
import com.minevio.masdk.ta.callbacks.APIRepositoryCallbacks

class TokenAPIRepository(private val tokenAPI: TokenAPI) {

    fun getAllTokens(callback: APIRepositoryCallbacks<Token>) {
        getTokens(0, callback)
    }

    private fun getTokens(skip: Int, callback: APIRepositoryCallbacks<Token>) {
        // With exactly 500 tokens, a third call at skip 500 returns an empty page, which is still
        // forwarded before onFinished; an error ends paging without onFinished.
        tokenAPI.getTokens(skip, 250, object : APICallbacks<List<Token>> {
            override fun onDataReceived(data: List<Token>) {
                callback.onDataReceived(data)
                //if we received 250, then we probably need to ask for more
                if (data.size == 250) getTokens((skip + 250), callback)
                else callback.onFinished()
            }

            override fun onError(sdkError: SdkError) {
                callback.onError(sdkError)
            }
        })


    }
}
