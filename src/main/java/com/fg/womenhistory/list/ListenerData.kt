package com.fg.womenhistory.list

import com.fg.womenhistory.ktl_util.Article

/**
 * Receives the articles a FirestoreDB query returned; an empty list when the query failed.
 */
interface ListenerData {
    fun getDataFromFirestore(list: List<Article>)
}
