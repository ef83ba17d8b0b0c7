/*
 * These are the methods the presenter calls on its view. FullView$$State implements each one so
 * that calls can be queued and replayed.
 */
package com.fg.womenhistory.mod_full_view

import com.arellomobile.mvp.MvpView

interface FullView : MvpView {
    fun setSizeText(indSize: Int)
    fun loadView()
}
