package com.fg.womenhistory.sign

/**
 * The three sign-in ways AlertSignIn offers; the host runs the matching flow.
 */
interface ListenerSignIn {
    fun RegEmail(email: String, pass: String)
    fun SignEmail(email: String, pass: String)
    fun SignGoogle()
}
