/*
 * Reports a failed photo step to the presenter's view, showing the exception first and then
 * switching progress off.
 */
package com.fg.womenhistory

import com.fg.womenhistory.module_main.MainPresenter
import com.google.android.gms.tasks.OnFailureListener

class UpdatePhotoFailureListener(
    private val mainPresenter: MainPresenter
) : OnFailureListener {
    override fun onFailure(it: Exception) {
        mainPresenter.viewState.ShowError(it)
        mainPresenter.viewState.progress(false)
    }
}
