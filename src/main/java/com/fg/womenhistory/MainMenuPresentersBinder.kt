/*
 * Binds MainPresenter to MainMenu for the arellomobile MVP library. getPresenterFields returns a
 * single field, which obtains its presenter from provideMainPresenter and assigns it to
 * mainPresenter.
 */
package com.fg.womenhistory

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.fg.womenhistory.module_main.MainPresenter

class `MainMenu$$PresentersBinder` : PresenterBinder<MainMenu>() {

    override fun getPresenterFields(): MutableList<PresenterField<MainMenu>> {
        val presenters = mutableListOf<PresenterField<MainMenu>>()

        presenters.add(mainPresenterBinder())

        return presenters
    }

    inner class mainPresenterBinder : PresenterField<MainMenu>(
        "mainPresenter",
        null,
        MainPresenter::class.java
    ) {
        override fun providePresenter(delegated: MainMenu): MvpPresenter<*>? {
            return delegated.provideMainPresenter()
        }

        /**
         * The assignment makes mainPresenter available to the activity and to listeners such as
         * RubricClickListener, which read its list, category, sort and filter.
         */
        override fun bind(delegated: MainMenu, presenter: MvpPresenter<*>?) {
            delegated.mainPresenter = presenter as MainPresenter
        }
    }

}
