/*
 * Variants of a sign-in outcome or request: Email and Registration carry credentials, Forgot
 * carries only an email, and UpdatePref carries a key and value.
 */
package com.fg.womenhistory.module_main

sealed class ResultSign {
    class Google:ResultSign()
    class Email(val email: String, val password: String):ResultSign()
    class Registration(val email: String, val password: String):ResultSign()
    class Forgot(val email: String):ResultSign()
    class Guast:ResultSign()
    class SuccesFire(val res:Boolean):ResultSign()
    class UpdatePref(val key:String, val value:String):ResultSign()
}
