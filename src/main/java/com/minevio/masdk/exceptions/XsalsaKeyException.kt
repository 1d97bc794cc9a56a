/*
 * Exception subclass that only carries a message; it adds no fields or behavior.
 */
package com.minevio.masdk.exceptions

class XsalsaKeyException(message: String) : Exception(message)
