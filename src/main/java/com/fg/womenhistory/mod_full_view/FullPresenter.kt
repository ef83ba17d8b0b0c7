/*
 * FullPresenter adds no logic of its own, and @InjectViewState makes it reach its views through
 * FullView$$State.
 */
package com.fg.womenhistory.mod_full_view

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter

@InjectViewState
class FullPresenter : MvpPresenter<FullView>()
