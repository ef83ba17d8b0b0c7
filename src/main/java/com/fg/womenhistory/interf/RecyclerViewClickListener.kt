/*
 * Click callback for a list row, given the clicked view and its position.
 */
package com.fg.womenhistory.interf

import android.view.View
import java.net.MalformedURLException

interface RecyclerViewClickListener {
    @Throws(MalformedURLException::class)
    fun onClick(view: View?, position: Int)
}
