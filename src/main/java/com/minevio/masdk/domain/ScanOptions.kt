/*
 * Mutable scan flags: assigned readers and card presentation on, unassigned readers off by
 * default.
 */
package com.minevio.masdk.domain

data class ScanOptions(
    var assignedReaders: Boolean = true,
    var unassignedReaders: Boolean = false,
    var presentCard: Boolean = true
)
