/*
 * Completes a token sync for one organisation. It clears the tokens stored under the compound key,
 * saves the fetched tokens bound to the stored organisation's key, and deletes any tokens under
 * that key that have expired. finishing is called once at the end, with null or a
 * SYNCHRONIZATION_FAILURE error.
 */
package com.minevio.masdk.ta

import com.minevio.masdk.SdkError
import com.minevio.masdk.domain.Organisation
import com.minevio.masdk.domain.Token
import com.minevio.masdk.utils.LogUtil

internal suspend fun TAManager.synchronizeTokensFinish(
    organisation: Organisation,
    tokens: List<Token>,
    finishing: (error: SdkError?) -> Unit
) {
    var finalError: SdkError? = null

    // The tokens are read before the deletion below, so the logged count is the number of tokens
    // being replaced.
    val oldTokens = this.tokenStoreRepository.tokens(organisation.compoundKey)

    LogUtil.d("[TKH].sdk.TaManager", "Removed ${oldTokens.size} old tokens.")
    this.tokenStoreRepository.deleteFromOrganisation(organisation.compoundKey)

    LogUtil.d("[TKH].sdk.TaManager", "Saving ${tokens.size} tokens.")
    // The old tokens are already gone at this point, so if the organisation is missing, the key is
    // left with no tokens and the error is reported.
    val currentOrganisation = this.organisationRepository.get(organisation.compoundKey)
    if (currentOrganisation != null) {
        // Bind every fetched token to the stored organisation
        val tokensToSave = tokens.map {
            it.copy(organisationKey = currentOrganisation.compoundKey)
        }
        this@synchronizeTokensFinish.tokenStoreRepository.save(tokensToSave)
    } else {
        LogUtil.e(
            "[TKH].sdk.TaManager",
            "Organisation ${organisation.compoundKey} not found in database"
        )
        finalError = SdkError(
            SdkError.StatusCode.SYNCHRONIZATION_FAILURE,
            "Organisation ${organisation.compoundKey} not found in database"
        )
    }

    // Expired tokens are cleaned up whether or not saving succeeded
    val allTokens = this.tokenStoreRepository.tokens(organisation.compoundKey)
    val expiredTokens = allTokens.filter {
        it.isExpired()
    }

    this@synchronizeTokensFinish.tokenStoreRepository.delete(expiredTokens)
    finishing(finalError)
}
