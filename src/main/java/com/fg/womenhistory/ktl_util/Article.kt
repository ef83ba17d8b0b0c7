/*
 * Article record shown in list rows: title, image, text, author, view, like and message counts,
 * time and an image map. Every property has a default, so Article() needs no arguments.
 */
package com.fg.womenhistory.ktl_util

data class Article (
        var id: Int = 0,
        var title: String? = null,
        var image: String? = null,
        var txt: String? = null,
        var rub: String? = null,
        var isfav: Int = 0,
        var autor: String? =null,
        var view: Long? = null,
        var like : Int? = 0,
         var nameAutor : String? = null,
         var imgAut : String? = null,
        var count_msg : Int? =0,
       var time : Long = 0,
        var lsImg : HashMap<String, Any>? = null
        )
