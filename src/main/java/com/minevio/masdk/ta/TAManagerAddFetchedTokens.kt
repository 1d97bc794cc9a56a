package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Token
import com.minevio.masdk.utils.LogUtil

/**
 * A function that adds fetched tokens to the list of fetched tokens.
 *
 * @param fetchedTokens The list of fetched tokens to add to.
 * @param data The received tokens.
 * @param onFinished The callback function that is invoked when adding the tokens fails.
 */
internal fun addFetchedTokens(
    fetchedTokens: MutableList<Token>,
    data: List<Token>,
    onFinished: (SdkError) -> Unit
) {
    // Appends to the caller's list; onFinished is called only on failure, so success is silent and
    // the caller decides when token sync ends.
    try {
        fetchedTokens.addAll(data)
        LogUtil.d("[TKH].sdk.TaManager", "fetched tokens total: ${fetchedTokens.size}")
    } catch (e: Exception) {
        LogUtil.e("[TKH].sdk.TaManager", "EXCEPTION $e")
        onFinished(
            SdkError(
                SdkError.StatusCode.SYNCHRONIZATION_FAILURE,
                "Synchronize tokens failure: $e"
            )
        )
    }
}
