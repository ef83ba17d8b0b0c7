package com.fg.womenhistory

import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField

/**
 * ProfileActivity has no presenter fields, so the list is empty.
 */
class `ProfileActivity$$PresentersBinder` : PresenterBinder<ProfileActivity>() {

    override fun getPresenterFields(): MutableList<PresenterField<ProfileActivity>> = mutableListOf()
}
