/*
 * Models a user group with its members and their mobile devices. It also turns a visitor returned
 * by the add-user-to-group mutation into a GroupMember. Each mobile device maps one to one into a
 * MemberMobile, and both date fields go through awsDateTimeToDate, which returns null instead of
 * throwing.
 */
package com.minevio.masdk.domain

import com.minevio.masdk.bouncer.AddUserToGroupMutation
import com.minevio.masdk.utils.ATLAS_DATE_PATTERN
import com.minevio.masdk.utils.LogUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

data class UsersGroup(
    val groupId: String,
    val groupName: String,
    val externalRef: String,
    val members: List<GroupMember>,
    val maxNumberOfMembers: Int?
) {

    data class GroupMember(
        val memberId: String,
        val name: String,
        val mobiles: List<MemberMobile>,
        val expirationDate: Date?,
        val email: String,
        val role: String? = null,
    )

    data class MemberMobile(
        val mobileId: String,
        val registrationUrl: String?,
        val isRegistered: Boolean,
        val registrationDate: Date?,
        val role: String?
    )

    companion object {
        fun visitorToGroupMember(visitor: AddUserToGroupMutation.SetVisitor): GroupMember {
            val memberMobiles = visitor.mobileDevices.map { externalMobile ->
                MemberMobile(
                    mobileId = externalMobile.id,
                    registrationUrl = externalMobile.registrationUrl,
                    isRegistered = externalMobile.isRegistered,
                    registrationDate = awsDateTimeToDate(externalMobile.registrationDate),
                    role = externalMobile.role
                )
            }.toList()
            // The role is not passed here, so it stays null by default. The email goes through
            // toString, so a null email becomes the text "null".
            return GroupMember(
                memberId = visitor.id,
                name = visitor.name,
                mobiles = memberMobiles,
                expirationDate = awsDateTimeToDate(visitor.expirationDate),
                email = visitor.email.toString()
            )
        }

        fun awsDateTimeToDate(date: Any?): Date? {
            // Built per call because SimpleDateFormat is not thread-safe. The 'Z' is matched as
            // literal text, so the formatter is set to UTC.
            val dateFormat = SimpleDateFormat(ATLAS_DATE_PATTERN).apply { timeZone = TimeZone.getTimeZone("UTC") }
            return try {
                // A null input returns null without parsing. A value that is not a String fails
                // the cast, is caught like an unparseable string, is logged, and gives null.
                date?.let { dateFormat.parse(it as String) }
            } catch (e: Exception) {
                LogUtil.e("[TKH].sdk.MAM", "Invalid date format $date")
                null
            }
        }
    }
}
