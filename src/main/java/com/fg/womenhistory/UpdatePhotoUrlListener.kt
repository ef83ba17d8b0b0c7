/*
 * Finishes a photo update when the download URL request completes. A failed request goes through
 * UpdatePhotoFailureListener. A successful one saves the URL under the account field photo in the
 * background and shows it in the view.
 */
package com.fg.womenhistory

import android.net.Uri
import android.util.Log
import com.fg.womenhistory.module_main.ResultUpdate
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UpdatePhotoUrlListener(
    private val parent : UpdatePhotoSuccessListener
) : OnCompleteListener<Uri> {
    @OptIn( DelicateCoroutinesApi::class)
    override fun onComplete(task: Task<Uri>) {
        // A failed request is reported as an upload failure is: the error, then progress off.
        if (!task.isSuccessful) {
            // task.exception may be null for a canceled task, so a new CancellationException is
            // passed to satisfy onFailure's non-null parameter.
            UpdatePhotoFailureListener(parent.mainPresenter).onFailure(task.exception ?: CancellationException())
            return
        }
        // The account write runs on the IO dispatcher in GlobalScope, detached from the presenter,
        // so the view updates below without waiting and editAccount errors never reach the view.
        GlobalScope.launch(Dispatchers.IO){
            parent.fire.editAccount("photo", task.result.toString())
        }

        Log.d("updatePhoto23", "addOnCompleteListener  " + task.result!!)
        // The URL text reaches the view as ResultUpdate.Photo before progress is switched off.
        parent.mainPresenter.viewState.updateInfo(ResultUpdate.Photo(task.result!!.toString()))
        parent.mainPresenter.viewState.progress(false)
    }
}
