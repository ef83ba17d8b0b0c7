/*
 * Kinds of update passed to MainView.updateInfo; all but AuthAlert carry a new photo, display name
 * or Article list.
 */
package com.fg.womenhistory.module_main

import com.fg.womenhistory.ktl_util.Article

sealed class ResultUpdate {
    class Photo(val photo: String):ResultUpdate()
    class Name(val displayName: String):ResultUpdate()
    class Favorite(val list: List<Article>):ResultUpdate()
    class AuthAlert:ResultUpdate()
}
