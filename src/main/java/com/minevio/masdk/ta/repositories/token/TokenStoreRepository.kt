/*
 * Wraps a token DAO and adds lookups that pick tokens for a reader and command type by validity
 * and interaction mode. Most methods pass straight through to the DAO. The selection methods fetch
 * a list and return its first element that passes isCurrentlyValid, so the order of the DAO's
 * results decides which token is picked. The manual, automatic and background shortcuts all go
 * through the four-argument validToken with the ACCESS command.
 */
package com.minevio.masdk.ta.repositories.token

import androidx.lifecycle.LiveData
import com.minevio.masdk.database.dao.TokenDao
import com.minevio.masdk.domain.Token
import com.minevio.masdk.ta.enums.CommandType
import com.minevio.masdk.ta.enums.Interactions

class TokenStoreRepository(private val tokenDao: TokenDao) {

    suspend fun tokens(organisationKey: String): List<Token> {
        return tokenDao.tokens(organisationKey)
    }

    suspend fun tokensByReaderIds(readerIds: Set<String>): List<Token>{
        return tokenDao.tokensByReaderIds(readerIds)
    }

    fun tokensLd(organisationKey: Long): LiveData<List<Token>> {
        return tokenDao.tokensLd(organisationKey)
    }

    suspend fun save(token: Token) {
        tokenDao.save(token)
    }

    suspend fun save(tokens: List<Token> ) {
        tokenDao.save(tokens)
    }

    suspend fun deleteFromOrganisation(organisationKey: String) {
        tokenDao.deleteFromOrganisation(organisationKey)
    }

    suspend fun delete(token: Token) {
        tokenDao.delete(token)
    }

    suspend fun delete(tokens: List<Token>) {
        tokenDao.delete(tokens)
    }

    suspend fun validToken(readerId: String, command: CommandType): Token? {
        val tokens = tokenDao.tokens(readerId, command.name)
        // Returns null when the list is empty or no token is currently valid.
        return tokens.firstOrNull { it.isCurrentlyValid() }
    }

    suspend fun invalidToken(readerId: String, command: CommandType): Token? {
        val tokens = tokenDao.tokens(readerId, command.name)
        // Mirrors validToken: it takes the first token that fails isCurrentlyValid, and gives null
        // if every token is valid or none exist.
        return tokens.firstOrNull { !it.isCurrentlyValid() }
    }

    suspend fun validToken(
        readerId: String,
        command: CommandType,
        automaticallyPresentCard: Boolean,
        inBackgroundMode: Boolean,
    ): Token? {
        // Background mode wins over automatic presentation. With inBackgroundMode true and
        // automaticallyPresentCard true the result is BACKGROUND; only when both are false is it
        // MANUAL.
        val interactions = when {
            inBackgroundMode -> Interactions.BACKGROUND.value
            automaticallyPresentCard -> Interactions.AUTO.value
            else -> Interactions.MANUAL.value
        }

        // The interactions value narrows the DAO query on top of the reader ID and the command
        // name.
        val tokens = tokenDao.tokens(readerId, command.name, interactions)
        return tokens.firstOrNull { it.isCurrentlyValid() }
    }

    suspend fun validManualToken(readerId: String): Token? {
        return validToken(readerId, CommandType.ACCESS, false, false)
    }

    suspend fun automaticToken(readerId: String): Token? {
        return validToken(readerId, CommandType.ACCESS, true, false)
    }

    suspend fun getValidTokens(readerId: String): List<Token>{
        // The literal equals CommandType.ACCESS.name. Unlike the other lookups, this returns every
        // valid token, not just the first, and an empty list when none are valid.
        return tokenDao.tokens(readerId, "ACCESS").filter { it.isCurrentlyValid() }
    }

    suspend fun backgroundToken(readerId: String): Token? {
        return validToken(readerId, CommandType.ACCESS, false, true)
    }

    // Method to get a valid token based on the organizationKey and command
    suspend fun validTokenByOrganisationKey(organisationKey: String, command: CommandType): Token? {
        val tokens = tokenDao.tokensByOrganisationKey(organisationKey, command.name)
        return tokens.firstOrNull { it.isCurrentlyValid() }
    }

    // Method to always return a token if a token exists, valid or not.
    suspend fun anyTokenExist(readerId: String, command: CommandType): Token? {
        return tokenDao.tokens(readerId, command.name).firstOrNull()
    }

    suspend fun anyTokenByCommandExist(command: CommandType): Boolean {
        // Checks only that the DAO result is non-null; the token's validity is not tested.
        return tokenDao.tokensByCommandExists(command.name) != null
    }

}
