/*
 * Completion callback for an email sign-in. Success follows the same path as the Google credential
 * listener: profile fields go to preferences, the sign-in dialog closes, the UI refreshes and
 * favourites reload on the IO dispatcher. Failure logs the exception, shows a short toast and
 * still calls updateUI, so the screen is refreshed either way.
 */
package com.fg.womenhistory

import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.fg.womenhistory.ktl_util.getPref
import com.fg.womenhistory.ktl_util.setPref
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SignInWithEmailListener internal constructor(private val mainMenu: MainMenu) : OnCompleteListener<AuthResult> {

    override fun onComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            // Sign in success, update UI with the signed-in user's information
            Log.d("signInWithEmail", "signInWithEmail:success")
            val user = mainMenu.mAuth!!.currentUser

            user!!.email?.let { mainMenu.setPref("email", it) }
            user.displayName?.let { mainMenu.setPref("name", it) }
            // A null photo URL is written as the string "0".
            mainMenu.setPref("photo", "${if (user.photoUrl != null) user.photoUrl.toString() else "0"}")
            mainMenu.setPref("id_account", user.uid)

            if (mainMenu.alertSignIn != null && (mainMenu.alertSignIn!!).isShowing) {
                (mainMenu.alertSignIn!!).dismiss()
            }
            mainMenu.updateUI()

            // The refresh runs off the main thread inside mainMenu's lifecycle scope, so it is
            // cancelled if the activity is destroyed.
            mainMenu.lifecycleScope.launch(Dispatchers.IO) {
                mainMenu.mainPresenter.refreshFav(mainMenu.getPref("email"), mainMenu)
            }


        } else {
            // If sign in fails, display a message to the user.
            Log.w("signInWithEmail", "signInWithEmail:failure", task.exception)
            Toast.makeText(mainMenu, "Authentication failed.", Toast.LENGTH_SHORT).show()

            mainMenu.updateUI()

        }

    }
}
