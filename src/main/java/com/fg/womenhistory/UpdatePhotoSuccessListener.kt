/*
 * After a storage upload succeeds, requests the uploaded file's download URL and passes completion
 * to UpdatePhotoUrlListener, which reads fire and mainPresenter from this listener.
 */
package com.fg.womenhistory

import com.fg.womenhistory.module_main.MainPresenter
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.UploadTask

class UpdatePhotoSuccessListener(
    val fire: Fire,
    val mainPresenter: MainPresenter

) : OnSuccessListener<UploadTask.TaskSnapshot> {

    override fun onSuccess(it: UploadTask.TaskSnapshot) {
        it.metadata!!.reference!!.downloadUrl.addOnCompleteListener(UpdatePhotoUrlListener(this))
    }
}
