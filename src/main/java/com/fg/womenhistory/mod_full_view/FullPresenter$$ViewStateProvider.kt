/*
 * Gives Moxy a new FullView$$State on each request for FullPresenter's view state, so each
 * presenter owns a separate command queue.
 */
package com.fg.womenhistory.mod_full_view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

// Возвращает новый viewState для FullPresenter
open class `FullPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `FullView$$State`()
    }
}
