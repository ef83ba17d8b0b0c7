/*
 * Shows a bottom sheet for signing in by email and password or by Google. Two buttons read the
 * same two fields, check them the same way and differ only in the request they send: one
 * registers, the other signs in. Valid input becomes a ResultSignIn passed to the presenter's view
 * state Auth, and the sheet then closes at once. Invalid input leaves the sheet open and shows a
 * toast instead. The presenter is resolved lazily, on first use, from the constructor or from the
 * hosting MainMenu.
 */
package com.fg.womenhistory.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import com.fg.womenhistory.MainMenu
import com.fg.womenhistory.R
import com.fg.womenhistory.module_main.MainPresenter
import com.google.android.gms.common.SignInButton
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BSAuth(presenter: MainPresenter? = null): BottomSheetDialogFragment() {
    // The system restores the sheet through the no-argument constructor; it then uses the
    // presenter of the screen it is shown on.
    val mainPresenter: MainPresenter by lazy { presenter ?: (requireActivity() as MainMenu).mainPresenter }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.alert_sign,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The progress bar starts hidden and is shown only once a request is about to be handed
        // off.
        val progressBar: ProgressBar = requireView().findViewById(R.id.progressBar)
        progressBar.visibility = View.INVISIBLE

        // Registers a new account; editText holds the password and editText2 the email.
        requireView().findViewById<Button>(R.id.button3).setOnClickListener {

            val data = requireView().findViewById<EditText>(R.id.editText).text.toString()
            val email = requireView().findViewById<EditText>(R.id.editText2).text.toString()
            if ((email.length > 4) && (email.contains("@"))){
                if (data.length > 4){
                    val progressBar: ProgressBar = requireView().findViewById(R.id.progressBar)
                    progressBar.visibility = View.VISIBLE
                    // RegEmail carries the email first, then the password.
                    mainPresenter.viewState.Auth(ResultSignIn.RegEmail(email,data))
                    dismiss()
                }else Toast.makeText(requireActivity(), requireContext().getString(R.string.pasw_have_more), Toast.LENGTH_LONG).show()
            }else Toast.makeText(requireActivity(), requireContext().getString(R.string.email_have_more), Toast.LENGTH_LONG).show()
        }

        // Signs in to an existing account with the same checks as registration, but sends
        // SignEmail.
        requireView().findViewById<Button>(R.id.button4).setOnClickListener {

            val data = requireView().findViewById<EditText>(R.id.editText).text.toString()
            val email = requireView().findViewById<EditText>(R.id.editText2).text.toString()
            if ((email.length > 4) && (email.contains("@"))){
                if (data.length > 4){
                    val progressBar: ProgressBar = requireView().findViewById(R.id.progressBar)
                    progressBar.visibility = View.VISIBLE
                    mainPresenter.viewState.Auth(ResultSignIn.SignEmail(email,data))
                    dismiss()
                }else Toast.makeText(requireActivity(), requireContext().getString(R.string.pasw_have_more), Toast.LENGTH_LONG).show()
            }else
                Toast.makeText(requireActivity(), requireContext().getString(R.string.email_have_more), Toast.LENGTH_LONG).show()

        }

        // Google sign-in reads neither text field, so it skips the length and "@" checks.
        requireView().findViewById<SignInButton>(R.id.sign_in_button).setOnClickListener {
            val progressBar: ProgressBar = requireView().findViewById(R.id.progressBar)
            progressBar.visibility = View.VISIBLE
            mainPresenter.viewState.Auth( ResultSignIn.SignGoogle() )
        dismiss()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
