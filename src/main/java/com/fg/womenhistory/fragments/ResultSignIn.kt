/*
 * Sign-in choices: Google, email login, or email registration.
 */
package com.fg.womenhistory.fragments

sealed class ResultSignIn {
    class SignGoogle():ResultSignIn()
    class SignEmail(val email:String,val passw:String):ResultSignIn()
    class RegEmail(val email:String,val passw:String):ResultSignIn()
}
