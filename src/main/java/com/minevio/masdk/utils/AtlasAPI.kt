/*
 * Wraps GraphQL calls to the given apiUrl through Apollo: it sends access events, reads tenants,
 * the current tenant, visitor groups and single visitors, and sets or clears a user's group
 * membership. Every public method first calls getClient, which signs a short-lived JWT for the
 * mobileId with JWTgenerator and builds a fresh ApolloClient. The setHeaders interceptor then
 * attaches that token to each HTTP request. A null client, meaning no Keystore key pair, ends the
 * call early. Replies are mapped to UsersGroup domain types and delivered either through a
 * callback or as a returned list, with failures giving an empty or partial list. Dates are sent as
 * UTC strings in ATLAS_DATE_PATTERN.
 */
package com.minevio.masdk.utils

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.http.HttpRequest
import com.apollographql.apollo3.api.http.HttpResponse
import com.apollographql.apollo3.network.http.HttpInterceptor
import com.apollographql.apollo3.network.http.HttpInterceptorChain
import com.minevio.masdk.SdkError
import com.minevio.masdk.bouncer.AddUserToGroupMutation
import com.minevio.masdk.bouncer.EventMutation
import com.minevio.masdk.bouncer.GetCurrentTenantQuery
import com.minevio.masdk.bouncer.GetMobileTenantsQuery
import com.minevio.masdk.bouncer.GetTenantsQuery
import com.minevio.masdk.bouncer.GetVisitorByIdQuery
import com.minevio.masdk.bouncer.GetVisitorGroupsQuery
import com.minevio.masdk.bouncer.type.Role
import com.minevio.masdk.bouncer.type.VisitorGroupMembershipInput
import com.minevio.masdk.bouncer.type.VisitorGroupsFilter
import com.minevio.masdk.callbacks.SdkResultCallbacks
import com.minevio.masdk.domain.DOMEvent
import com.minevio.masdk.domain.UsersGroup
import com.minevio.masdk.ta.callbacks.APICallbacks
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

private const val TAG = "[TKH].sdk.MAM"

/**
 * Timestamp layout for values sent to the API, with millisecond precision and a literal trailing
 * Z. Each formatter using it must set itself to UTC, as sendEvent and toAWSDateTime do; otherwise
 * local time would be labelled as UTC.
 */
const val ATLAS_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

/**
 * Each method authenticates as the given mobileId. Failures are reported through the callback or
 * as an empty list.
 */
class AtlasAPI {
    /**
     * Shared message for the INVALID_ORGANISATION error that mutateUserInGroup,
     * removeUserFromGroup, getVisitorById and getCurrentTenant send when getClient returns null.
     */
    private val errCreatingClient = "Error creating client"

    /**
     * Posts one access event as an EventMutation stamped with the current UTC time. The callback
     * gets onError for a null client, GraphQL errors or an exception, and onSuccess otherwise.
     * getClient runs before the try, so an exception raised while building the token propagates to
     * the caller instead of reaching the callback.
     */
    suspend fun sendEvent(apiUrl: String, event: DOMEvent, callback: SdkResultCallbacks) {
        LogUtil.d(TAG, "Sending event[A]: $event")
        val client = getClient(apiUrl, event.mobileDeviceId)
        if (client == null) {
            LogUtil.e(TAG, "Can't send AccessEvent. Token is not generated")
            callback.onError(SdkError(SdkError.StatusCode.ATLAS_API_ERROR, "Client error"))
            return
        }
        try {
            // The 'Z' in the pattern is literal text, so the formatter itself is set to UTC; the
            // process's default zone is left alone.
            val datetime = SimpleDateFormat(ATLAS_DATE_PATTERN)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .format(Calendar.getInstance().time)

            LogUtil.d(
                TAG,
                "Lock[readerId]: ${event.readerId} token: ${event.tokenId} opCode: ${event.mobileOpCode} time:$datetime UTC"
            )

            // A null readerResponse or tokenId becomes Optional.Absent, so that variable is left
            // out of the request. The timestamp, readerId and mobileOpCode are always sent.
            val eventMutation = EventMutation(
                datetime,
                Optional.presentIfNotNull(event.readerResponse),
                event.readerId,
                Optional.presentIfNotNull(event.tokenId),
                event.mobileOpCode
            )
            val response = client.mutation(eventMutation).execute()

            LogUtil.d(
                TAG,
                "Response uuid: ${response.data?.addAccessEvent?.id} " +
                        "has errors: ${response.hasErrors()} date: $datetime"
            )

            // Only the first GraphQL error's message goes into the SdkError; the full list is
            // logged just above. The returned event id is only logged, not passed to the callback.
            if (response.hasErrors()) {
                LogUtil.e(TAG, "Response errors ${response.errors}")
                callback.onError(
                    SdkError(
                        SdkError.StatusCode.ATLAS_API_ERROR,
                        "Error msg: ${response.errors?.get(0)?.message}"
                    )
                )
            } else
                callback.onSuccess()

        } catch (e: Exception) {
            LogUtil.e(TAG, "Sending AccessEvent exception ${e.message}", e)
            callback.onError(
                SdkError(
                    SdkError.StatusCode.ATLAS_API_ERROR,
                    "Exception msg: ${e.message}"
                )
            )
        }

    }

    /**
     * Returns the tenants visible to the token's mobile device. A null client, an exception or
     * missing data all give an empty list, the same result as a reply with no tenants.
     */
    suspend fun getTenants(apiUrl: String, mobileId: String): List<GetTenantsQuery.GetTenant> {
        LogUtil.d(TAG, "Get tenants mobile:$mobileId api:$apiUrl")
        try {
            val client = getClient(apiUrl, mobileId) ?: return emptyList()

            val response = client.query(
                GetTenantsQuery()
            ).execute()

            if (response.hasErrors()) {
                LogUtil.e(TAG, "Response errors [getTenants] ${response.errors}")
            }

            // GraphQL errors are only logged; if the reply also carries data, that partial list is
            // still returned.
            return response.data?.getTenants ?: emptyList()

        } catch (e: Exception) {
            LogUtil.e(TAG, "Request Exception: ${e.message}")
            return emptyList()
        }
    }

    /**
     * Follows the same pattern as getTenants but reads the current mobile user's tenants. mobileId
     * is used both as the token subject and as the query argument.
     */
    suspend fun getMobileTenants(
        apiUrl: String,
        mobileId: String
    ): List<GetMobileTenantsQuery.Tenant> {
        try {
            val client = getClient(apiUrl, mobileId) ?: return emptyList()
            val response = client.query(
                GetMobileTenantsQuery(mobileId)
            ).execute()

            if (response.hasErrors()) {
                LogUtil.e(TAG, "Response errors [getMobileTenants] ${response.errors}")
            }

            return response.data?.getCurrentMobileUser?.tenants ?: emptyList()

        } catch (e: Exception) {
            LogUtil.e(TAG, "Request Exception: ${e.message}")
            return emptyList()
        }
    }

    /**
     * Sends AddUserToGroupMutation for the visitor identified by email and username, with one
     * membership in groupRef as EXTERNAL_GROUP_USER and an optional expiry. On success the
     * returned visitor is mapped with UsersGroup.visitorToGroupMember and passed to
     * onDataReceived. A null client gives INVALID_ORGANISATION, and every other failure gives
     * API_CALL_FAILURE.
     */
    suspend fun mutateUserInGroup(
        apiUrl: String,
        mobileId: String,
        username: String,
        groupRef: String,
        expirationDate: Date?,
        email: String,
        callback: APICallbacks<in UsersGroup.GroupMember>
    ) {
        // As in sendEvent, getClient sits outside the try, so an exception while generating the
        // token reaches the caller, not the callback.
        val client = getClient(apiUrl, mobileId)
        if (client == null) {
            callback.onError(
                SdkError(
                    SdkError.StatusCode.INVALID_ORGANISATION, errCreatingClient
                )
            )
            return
        }
        LogUtil.d(
            TAG,
            "Update/Create user:$username email:$email group:$groupRef AWSDate:${toAWSDateTime(
                expirationDate
            )}"
        )
        // add user
        val groupMemberShipInput = VisitorGroupMembershipInput(
            groupRef, Role.EXTERNAL_GROUP_USER
        )
        try {
            // toAWSDateTime turns a null expirationDate into Optional.Absent, so the expiry is
            // left out of the request rather than sent as null.
            val mutation = AddUserToGroupMutation(
                email, username, toAWSDateTime(expirationDate),
                Optional.present(
                    listOf(groupMemberShipInput)
                )
            )

            val response = client.mutation(mutation).execute()

            // There are three outcomes. No errors and a visitor gives onDataReceived. No errors
            // but no setVisitor data gives onError with "No visitor returned". Any GraphQL error
            // gives onError with the whole error list in the message.
            when {
                !response.hasErrors() -> {
                    val visitor = response.data?.setVisitor
                    if (visitor != null) {
                        LogUtil.d(TAG, "User Mutation Request OK $visitor")
                        callback.onDataReceived(UsersGroup.visitorToGroupMember(visitor))
                    } else {
                        LogUtil.e(TAG, "User Mutation Request ERROR No visitor returned")
                        callback.onError(
                            SdkError(
                                SdkError.StatusCode.API_CALL_FAILURE,
                                "No visitor returned"
                            )
                        )
                    }
                }
                else -> {
                    LogUtil.e(
                        TAG,
                        "User Mutation Response has errors ${response.hasErrors()} ${response.errors}"
                    )
                    callback.onError(
                        SdkError(
                            SdkError.StatusCode.API_CALL_FAILURE,
                            "Response has errors ${response.errors}"
                        )
                    )
                }
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "User Mutation Request Exception: ${e.message}")
            callback.onError(
                SdkError(
                    SdkError.StatusCode.API_CALL_FAILURE,
                    "Request exception ${e.message}"
                )
            )
        }
    }


    /*
    Removes user from group by setting an empty group membership list
     */
    suspend fun removeUserFromGroup(
        apiUrl: String,
        mobileId: String,
        email: String,
        username: String,
        groupRef: String,
        expirationDate: Date?,
        callback: APICallbacks<in Boolean>
    ) {
        // getClient is outside the try here too, so a token-building exception propagates instead
        // of reaching the callback.
        val client = getClient(apiUrl, mobileId)
        if (client == null) {
            callback.onError(
                SdkError(
                    SdkError.StatusCode.INVALID_ORGANISATION, errCreatingClient
                )
            )
            return
        }

        LogUtil.d(
            TAG,
            "Remove user from group - username:$username email:$email group:$groupRef"
        )

        // Sending an empty membership list is how the user is removed. A network or parse
        // exception goes to callback.onError. groupRef is only logged here.
        val response = try {
            client.mutation(
                AddUserToGroupMutation(
                    email,
                    username,
                    toAWSDateTime(expirationDate),
                    Optional.present(listOf())
                )
            ).execute()
        } catch (e: Exception) {
            callback.onError(SdkError(SdkError.StatusCode.API_CALL_FAILURE, "Response exception ${e.message}"))
            return
        }

        when {
            // The callback only ever receives true; every failure path goes to onError instead.
            !response.hasErrors() -> {
                LogUtil.d(TAG, "User Removed $email, $username")
                callback.onDataReceived(true)
            }
            else -> {
                LogUtil.e(
                    TAG,
                    "Removing user Error ${response.hasErrors()} ${response.errors}"
                )
                callback.onError(
                    SdkError(
                        SdkError.StatusCode.API_CALL_FAILURE,
                        "Response has errors ${response.errors}"
                    )
                )
            }
        }
    }

    /**
     * Lists the visitor groups in which the calling device's visitor holds one of the given roles,
     * each with all its members and their devices. A null client or a reply with errors gives an
     * empty list.
     */
    suspend fun getGroups(
        apiUrl: String,
        mobileId: String,
        roles: List<Role>
    ): List<UsersGroup> {
        LogUtil.d(TAG, "getGroups api: $apiUrl mobileId: $mobileId")

        // awsDateTimeToDate below reads the dates as UTC, whatever the process's default zone.
        val list = mutableListOf<UsersGroup>()
        try {
            // Only the filter's second field is set, to a fixed value; the first stays
            // Optional.Absent and is omitted from the query.
            val filter = VisitorGroupsFilter(
                Optional.Absent,
                Optional.present("CO_CONTRACTORS")
            )
            // A null client leaves response null through the safe calls, and the check below turns
            // that into an empty result.
            val client = getClient(apiUrl, mobileId)
            val response = client?.query(
                GetVisitorGroupsQuery(
                    Optional.present(filter)
                )
            )?.execute()
            if (response == null || response.hasErrors()) {
                LogUtil.e(
                    TAG,
                    "Response is null or has errors [${response?.errors}]"
                )
                return list
            }

            val groups =
                response.data?.getVisitorGroupsForTenant
            LogUtil.d(
                TAG,
                "getVisitorGroupsForTenant size ${groups?.size}"
            )

            groups?.forEach { group ->
                LogUtil.d(
                    TAG,
                    "Fetched group name:${group.name} id:${group.id} tenantId:${group.tenantId}"
                )
                val members = mutableListOf<UsersGroup.GroupMember>()
                var containsMember = false

                // Each member is mapped even if the group is later dropped; the membership check
                // only decides whether the finished group is kept.
                group.members.forEach { visitor ->
                    // get user role
                    val vgmf = visitor.visitorGroupMembership.filter {
                        // A visitor can belong to several groups; only the membership entry for
                        // this group supplies the role.
                        it.visitorGroup.id == group.id
                    }
                    // If no entry matches, vgmf[0] throws IndexOutOfBoundsException. The outer
                    // catch logs it, and the method returns the groups already added.
                    val role = vgmf[0].role

                    val mobiles = mutableListOf<UsersGroup.MemberMobile>()
                    visitor.mobileDevices.forEach { mobile ->
                        val date = UsersGroup.awsDateTimeToDate(mobile.registrationDate)
                        mobiles.add(
                            UsersGroup.MemberMobile(
                                mobile.id, mobile.registrationUrl, mobile.isRegistered,
                                date, mobile.role
                            )
                        )
                    }
                    // email.toString() turns a null email into the text "null"; role.name stores
                    // the enum constant's name as a string.
                    members.add(
                        UsersGroup.GroupMember(
                            visitor.id, visitor.name, mobiles,
                            UsersGroup.awsDateTimeToDate(visitor.expirationDate),
                            visitor.email.toString(), role.name
                        )
                    )

                    // The device and the role are checked on the same visitor, and once the flag
                    // is true it is never reset. Example: with roles = [EXTERNAL_GROUP_USER], a
                    // group is kept when the visitor owning mobileId has that role in it. If that
                    // visitor holds another role, the group is dropped even when some other member
                    // has EXTERNAL_GROUP_USER.
                    if (!containsMember) {
                        // group should be added only if mobileId is in the members list
                        // with appropriate role
                        containsMember = mobiles.any { it.mobileId == mobileId } &&
                                roles.contains(role)
                    }
                }

                if (containsMember) {
                    list.add(
                        UsersGroup(
                            group.id, group.name, group.externalRef,
                            members, group.maxNumberOfMembers
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Returns whatever the list held when the exception hit, so the result may be partial.
            LogUtil.e(TAG, "Request Exception: ${e.message}")
        }
        return list
    }

    /**
     * Fetches one visitor and passes a GroupMember with all its devices to onDataReceived. A null
     * client gives INVALID_ORGANISATION, and an exception or GraphQL errors give API_CALL_FAILURE.
     * getClient again sits outside the try.
     */
    suspend fun getVisitorById(
        apiUrl: String,
        mobileId: String,
        visitorId: String,
        callback: APICallbacks<in UsersGroup.GroupMember>
    ) {
        val client = getClient(apiUrl, mobileId)
        if (client == null) {
            callback.onError(
                SdkError(
                    SdkError.StatusCode.INVALID_ORGANISATION, errCreatingClient
                )
            )
            return
        }

        LogUtil.d(TAG, "getVisitorById: visitor:$visitorId")
        // Exceptions from execute() go to the callback.
        val response = try {
            client.query(GetVisitorByIdQuery(visitorId)).execute()
        } catch (e: Exception) {
            callback.onError(SdkError(SdkError.StatusCode.API_CALL_FAILURE, "Response exception ${e.message}"))
            return
        }
        when {
            !response.hasErrors() -> {
                val mobiles = mutableListOf<UsersGroup.MemberMobile>()

                LogUtil.e(
                    TAG,
                    "Visitor $visitorId mobiles count ${response.data?.getVisitorById?.mobileDevices?.size}"
                )
                response.data?.getVisitorById?.mobileDevices?.forEach { mobile ->
                    val date = UsersGroup.awsDateTimeToDate(mobile.registrationDate)
                    mobiles.add(
                        UsersGroup.MemberMobile(
                            mobile.id, mobile.registrationUrl, mobile.isRegistered,
                            date, mobile.role
                        )
                    )
                    LogUtil.d(
                        TAG,
                        "Visitor $visitorId mobile ${mobile.id} " +
                                "${mobile.registrationUrl?.take(41)}"
                    )
                }
                // If the reply has no getVisitorById data, a member is still delivered: its device
                // list is empty, and id, name and email are the text "null" from toString() on
                // null. No role argument is passed here.
                callback.onDataReceived(
                    UsersGroup.GroupMember(
                        response.data?.getVisitorById?.id.toString(),
                        response.data?.getVisitorById?.name.toString(),
                        mobiles,
                        UsersGroup.awsDateTimeToDate(response.data?.getVisitorById?.expirationDate),
                        response.data?.getVisitorById?.email.toString(),
                    )
                )
            }
            else -> {
                LogUtil.e(
                    TAG,
                    "Response [gVBI] has errors [${response.errors}]"
                )
                callback.onError(
                    SdkError(
                        SdkError.StatusCode.API_CALL_FAILURE,
                        "Response has errors ${response.errors}"
                    )
                )
            }
        }
    }

    /**
     * Returns Optional.present with the formatted UTC string, or Optional.absent() for a null
     * date, so the result can go straight into the generated mutation constructors.
     */
    private fun toAWSDateTime(date: Date?): Optional<Any> {
        return date?.let {
            // The 'Z' is literal, so the formatter is set to UTC. Date.time is a Long, which
            // SimpleDateFormat.format accepts as epoch milliseconds.
            val simpleDateFormat = SimpleDateFormat(ATLAS_DATE_PATTERN)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
            Optional.present(simpleDateFormat.format(it.time))
        } ?: Optional.absent()
    }

    /**
     * Unlike the other callback methods, this one has getClient inside the try, so a token
     * exception also reaches onError. A reply without errors but without getCurrentTenant data
     * gives onDataReceived(null).
     */
    suspend fun getCurrentTenant(
        apiUrl: String,
        mobileId: String,
        callback: APICallbacks<in GetCurrentTenantQuery.GetCurrentTenant?>
    ) {
        try {
            // If the token cannot be generated, the callback gets a client error.
            val client = getClient(apiUrl, mobileId) ?: return callback.onError(
                SdkError(SdkError.StatusCode.INVALID_ORGANISATION, errCreatingClient)
            )

            val response = client.query(
                GetCurrentTenantQuery()
            ).execute()

            if (response.hasErrors()) {
                LogUtil.e(TAG, "Response errors ${response.errors}")
                callback.onError(
                    SdkError(
                        SdkError.StatusCode.API_CALL_FAILURE,
                        "Response errors ${response.errors}"
                    )
                )
            } else {
                callback.onDataReceived(response.data?.getCurrentTenant)
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "Request Exception: ${e.message}")
            callback.onError(
                SdkError(
                    SdkError.StatusCode.API_CALL_FAILURE,
                    "Response exception ${e.message}"
                )
            )
        }
    }

    /**
     * Builds a new ApolloClient on each call because JWTgenerator sets exp = iat + 120, so each
     * token is only good for two minutes after issue. Returns null when JWTgenerator finds no
     * Keystore key pair.
     */
    private fun getClient(apiUrl: String, mobileId: String): ApolloClient? {
        // generate JWT token
        val token = JWTgenerator.generate(mobileId) ?: return null

        return ApolloClient.Builder()
            .serverUrl(apiUrl)
            .addHttpInterceptor(setHeaders(token))
            .build()
    }

    /**
     * Makes every HTTP request from this client carry the compact JWT, with no prefix, as the
     * authorization header; the token is fixed when the client is built.
     */
    private fun setHeaders(authToken: String): HttpInterceptor {
        return object : HttpInterceptor {
            override suspend fun intercept(
                request: HttpRequest,
                chain: HttpInterceptorChain
            ): HttpResponse {
                val myHeaders =
                    request.newBuilder().addHeader("authorization", authToken).build()
                return chain.proceed(myHeaders)
            }
        }
    }

}
