/*
 * Wraps the organisation list so that its single organizations field becomes the JSON key.
 */
package com.minevio.cosmosaccess.sdk

import com.minevio.masdk.domain.Organisation

data class OrganizationDTO(
    var organizations: List<Organisation>?,
)
