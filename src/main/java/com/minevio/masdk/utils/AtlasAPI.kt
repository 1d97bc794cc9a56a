package com.minevio.masdk.utils

/**
 * Quoted 'T' and 'Z' are literal characters, so the time zone comes from the formatter.
 */
const val ATLAS_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
