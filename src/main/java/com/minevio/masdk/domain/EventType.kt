/*
 * The two kinds of Event: reader events and DOM events.
 */
package com.minevio.masdk.domain

enum class EventType {
    READER_EVENT,
    DOM_EVENT
}
