/*
 * ActionData is a mutable data class grouping page, rubr, lastIndex, orderBy, filter and email.
 * page defaults to 0 and orderBy defaults to "id".
 */
package com.fg.womenhistory.module_main

data class ActionData(
    var page: Int = 0,
    var rubr: String,
    var lastIndex: Int,
    var orderBy: String = "id",
    var filter: String,
    var email: String
)
