/*
 * Callback that receives a list of articles, which may be null.
 */
package com.fg.womenhistory.interf

import com.fg.womenhistory.ktl_util.Article

interface ListItems {
    fun getFire(ls: List<Article>?)
}
