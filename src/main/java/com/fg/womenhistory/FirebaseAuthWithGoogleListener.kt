/*
 * Completion callback for a Firebase credential sign-in. On success it copies the current user's
 * email, display name, photo URL and uid into preferences, dismisses the sign-in dialog if it is
 * showing and refreshes the UI. It then reloads favourites in the background, keyed by the stored
 * email. On failure it only logs the exception.
 */
package com.fg.womenhistory

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.fg.womenhistory.ktl_util.getPref
import com.fg.womenhistory.ktl_util.setPref
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FirebaseAuthWithGoogleListener internal constructor(private val mainMenu: MainMenu) : OnCompleteListener<AuthResult> {

    override fun onComplete(task: Task<AuthResult>) {

        if (task.isSuccessful) {
            Log.d("signInWithCredential", "signInWithCredential:success")
            val user = mainMenu.mAuth!!.currentUser

            user!!.email?.let { mainMenu.setPref("email", it) }
            user.displayName?.let { mainMenu.setPref("name", it) }
            // A missing photo URL is stored as the string "0" rather than skipped, so this key is
            // rewritten on every successful sign-in.
            mainMenu.setPref("photo", "${if(user.photoUrl != null) user.photoUrl.toString() else "0"}")

            mainMenu.setPref("id_account", user.uid)


            if (mainMenu.alertSignIn != null && (mainMenu.alertSignIn!!).isShowing) {
                (mainMenu.alertSignIn!!).dismiss()
            }

            mainMenu.updateUI()

            mainMenu.lifecycleScope.launch(Dispatchers.IO) {
                // This reads the email back from preferences after the writes above; if the user
                // has no email, whatever value was stored before is used.
                mainMenu.mainPresenter.refreshFav(mainMenu.getPref("email"), mainMenu)
            }

        } else {
            Log.w("signInWithCredential", "signInWithCredential:failure", task.exception)
        }
    }
}
