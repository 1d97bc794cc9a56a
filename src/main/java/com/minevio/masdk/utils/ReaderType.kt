/*
 * Reader models, each carrying its own name as its string value.
 */
package com.minevio.masdk.utils

enum class ReaderType(val value :String){
    UNKNOWN("UNKNOWN"),
    IX30("IX30"),
    IX50("IX50"),
    IX10("IX10"),
    JUNO("JUNO"),
    DOM("DOM");
}
