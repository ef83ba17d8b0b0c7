/*
 * Drives MainMenu under Robolectric through each way in and out of an account: the auth sheet, the
 * drawer item, the header icons, AlertSignIn and a Google picker result. Accounts are created in
 * FirebaseAuth with unique e-mails, and each has one liked article under users/<email>/like. The
 * drawer's favourites counter reaching "1" therefore shows that sign-in and the read of the liked
 * list have both finished. After each flow the tests read back the "MyPrefs" entries, the header
 * texts, the account item's title and the current Auth user. TestSupport starts the activity,
 * fills and submits the forms, settles the main looper and polls until a condition holds.
 */
package com.fg.womenhistory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.MenuItemCompat
import com.fg.womenhistory.TestSupport.settle
import com.fg.womenhistory.TestSupport.submit
import com.fg.womenhistory.TestSupport.waitUntil
import com.fg.womenhistory.fragments.BSAuth
import com.fg.womenhistory.ktl_util.Article
import com.fg.womenhistory.ktlact.AlertSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** E-mail and Google sign-in, sign-out and the AlertSignIn dialog. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * A getter, not a stored value, so each access calls getInstance again and currentUser and uid
     * are read at the moment of the check.
     */
    private val auth get() = FirebaseAuth.getInstance()

    @Before
    fun clean() {
        // Clears the article collection before each test, so the feed that MainMenu loads at start
        // holds only what the test itself stores.
        TestSupport.wipe("article")
    }

    private fun unique(name: String) = "$name${System.nanoTime()}@mail.example"

    /** An e-mail account that already exists in the Auth stand-in, with one liked article. */
    private fun existingAccount(email: String, pass: String) {
        // Takes the task's result at once, so the account exists before the activity is started.
        auth.createUserWithEmailAndPassword(email, pass).result
        likeOne(email)
    }

    private fun likeOne(email: String) {
        // Wiping first leaves exactly one liked document, so the counter the tests wait for reads
        // "1" and not a count left by an earlier run.
        TestSupport.wipe("users/$email/like")
        TestSupport.db.collection("users").document(email).collection("like").document("7")
            .set(Article(id = 7, title = "Статья 7", txt = "Текст 7", rub = "Наука", time = 7000L))
    }

    /**
     * Reads the raw "MyPrefs" file with a null default, so a removed key shows as null; getPref
     * would read a missing key as "0".
     */
    private fun pref(a: Context, key: String) = a.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString(key, null)
    private fun nav(a: MainMenu) = a.findViewById<NavigationView>(R.id.nav_view)
    /**
     * Header view 0 is the drawer header, which holds the name and e-mail texts and the account
     * icons.
     */
    private fun header(a: MainMenu, id: Int) = nav(a).getHeaderView(0).findViewById<View>(id)
    private fun headerText(a: MainMenu, id: Int) = (header(a, id) as TextView).text.toString()
    private fun accountItem(a: MainMenu) = nav(a).menu.findItem(R.id.nav_account)
    /**
     * The favourites count is the action view of the nav_my item; tests poll its text to see that
     * the liked list has arrived.
     */
    private fun favCounter(a: MainMenu) =
        MenuItemCompat.getActionView(nav(a).menu.findItem(R.id.nav_my)) as TextView

    private fun authSheet(a: MainMenu): BSAuth {
        // Runs pending main-looper work first, because the sheet is added by a fragment
        // transaction that is still queued when the click returns.
        settle()
        return a.supportFragmentManager.findFragmentByTag("auth") as BSAuth
    }

    /** An unsigned Google ID token with the claims the Auth stand-in reads. */
    private fun idToken(sub: String, email: String, name: String, picture: String): String {
        // Each part is JSON in URL-safe Base64 with no padding or line breaks; the result is
        // header.payload. with an empty third part, keeping the three-part token form.
        fun b64(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        return b64("{\"alg\":\"none\"}") + "." +
            b64("{\"sub\":\"$sub\",\"email\":\"$email\",\"name\":\"$name\",\"picture\":\"$picture\"}") + "."
    }

    /**
     * Signed out means the email and id_account keys are removed (null, not "0"), the header shows
     * the sign-in prompt with an empty e-mail line, and the account item reads R.string.enter.
     */
    private fun assertSignedOutState(a: MainMenu) {
        assertNull(pref(a, "email"))
        assertNull(pref(a, "id_account"))
        assertEquals("Войдите в аккаунт", headerText(a, R.id.textView14))
        assertEquals("", headerText(a, R.id.textView9))
        assertEquals(a.getString(R.string.enter), accountItem(a).title.toString())
    }

    // The drawer's account item opens the sheet; button4 signs in an existing account.
    @Test
    fun emailSignInFromDrawer() {
        val email = unique("anna")
        existingAccount(email, "secret1")
        val activity = TestSupport.startMain()

        // Calls the drawer handler directly with the account item, as a tap on that item would.
        activity.onNavigationItemSelected(accountItem(activity))
        val sheet = authSheet(activity)
        submit(sheet.requireView(), R.id.editText2, R.id.editText, R.id.button4, email, "secret1")

        // Sign-in and the read of the liked list are asynchronous, so the test polls until the
        // counter shows the single like.
        waitUntil { favCounter(activity).text == "1" }
        assertEquals(email, pref(activity, "email"))
        // An e-mail account has no photo, so "photo" holds "0" rather than a URL.
        assertEquals("0", pref(activity, "photo"))
        assertEquals(auth.uid, pref(activity, "id_account"))
        assertEquals(email, headerText(activity, R.id.textView9))
        assertEquals(activity.getString(R.string.exit_account), accountItem(activity).title.toString())
        // like7 = "1" shows that article 7, the one liked document, was marked as liked in the
        // prefs.
        assertEquals("1", pref(activity, "like7"))
        // A successful sign-in removes the sheet.
        assertFalse(sheet.isAdded)
    }

    // E-mail error paths, both sheets: short e-mail/password never reach Auth; an e-mail already in use
    // (register) and a wrong password (sign in) give "Authentication failed." and store nothing.
    @Test
    fun badInputAndRejectedCredentials() {
        val email = unique("bella")
        existingAccount(email, "secret1")
        // Kept so that assertSame can prove none of the rejected attempts changed the current
        // user.
        val before = auth.currentUser
        val activity = TestSupport.startMain()
        // When signed out, the header icon imageView108 opens the same auth sheet as the drawer
        // item.
        header(activity, R.id.imageView108).performClick()
        val root = authSheet(activity).requireView()
        val dialog = AlertSignIn(activity, activity.listenerSignIn).also { activity.alertSignIn = it }
        dialog.show()
        settle()
        val emailMsg = activity.getString(R.string.email_have_more)
        val passMsg = activity.getString(R.string.pasw_have_more)
        // Each triple pairs an input with the toast it must give: the first two fail on the
        // e-mail, and the third, a fresh e-mail with a four-character password, fails on the
        // password.
        val checks = listOf(
            Triple("a@b", "secret1", emailMsg), Triple("abcdef.ru", "secret1", emailMsg), Triple(unique("new"), "1234", passMsg))
        for ((ids, view) in listOf(
            listOf(R.id.editText2, R.id.editText, R.id.button3, R.id.button4) to root,
            listOf(R.id.ed_email, R.id.ed_email_pass, R.id.reg, R.id.sign_in) to dialog.window!!.decorView)) {
            // The first two ids are the e-mail and password fields and the rest are buttons, so
            // drop(2) runs every check through both the register and the sign-in button of each
            // form.
            for (button in ids.drop(2)) for ((e, p, msg) in checks) {
                // Reset before each attempt, so getTextOfLatestToast can only return this
                // attempt's toast.
                ShadowToast.reset()
                submit(view, ids[0], ids[1], button, e, p)
                assertEquals(msg, ShadowToast.getTextOfLatestToast())
            }
        }
        assertSame(before, auth.currentUser)
        // Bad input leaves the dialog open for another try.
        assertTrue(dialog.isShowing)

        // Registering an e-mail that already exists is rejected by Auth rather than by the input
        // checks.
        submit(root, R.id.editText2, R.id.editText, R.id.button3, email, "secret2")
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // Opens the sheet again for a sign-in with a wrong password.
        header(activity, R.id.imageView108).performClick()
        submit(authSheet(activity).requireView(), R.id.editText2, R.id.editText, R.id.button4, email, "wrong1")
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast())
        assertSame(before, auth.currentUser)
        // A rejected sign-in writes no prefs, so everything still matches the signed-out state.
        assertSignedOutState(activity)
    }

    // sign_in_button starts Google's picker for RC_SIGN_IN; its answer signs in to Firebase.
    @Test
    fun googleSignIn() {
        val before = auth.currentUser
        val activity = TestSupport.startMain()
        header(activity, R.id.imageView108).performClick()
        // SignInButton forwards taps on its inner button, the view the user touches.
        authSheet(activity).requireView().findViewById<ViewGroup>(R.id.sign_in_button).getChildAt(0).performClick()
        settle()
        // Robolectric records the started intent instead of showing Google's picker; the answers
        // are fed back by hand below.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertNotNull(request)
        assertEquals(100, request.requestCode)

        // The picker answers without an account: only logged.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        settle()
        // An empty result intent carries no account, so the user and the prefs stay as they were.
        assertSame(before, auth.currentUser)
        assertSignedOutState(activity)

        val email = unique("vera")
        likeOne(email)
        // The test checks only that this URL is stored under "photo" and kept as given, not that
        // the image loads.
        val photo = "http://127.0.0.1:1/vera.png"
        // The account's id, e-mail, display name and photo are the values the prefs and the header
        // must show afterwards; the token carries the same e-mail and name.
        val account = GoogleSignInAccount.zaa("g-42", idToken("g-42", email, "Вера Фигнер", photo), email,
            "Вера Фигнер", null, null, Uri.parse(photo), 0L, "g-42", HashSet())
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account))
        waitUntil { favCounter(activity).text == "1" }

        // For a Google account id_account holds the Google id, not the Firebase uid stored for
        // e-mail accounts.
        assertEquals("g-42", pref(activity, "id_account"))
        assertEquals(email, pref(activity, "email"))
        assertEquals("Вера Фигнер", pref(activity, "name"))
        assertEquals(photo, pref(activity, "photo"))
        assertEquals("Вера Фигнер", headerText(activity, R.id.textView14))
        assertEquals(email, headerText(activity, R.id.textView9))
        assertEquals(activity.getString(R.string.exit_account), accountItem(activity).title.toString())
    }

    // Signed in, the header icon or the drawer item opens AlertLogOut; button6 cancels, button5 signs out.
    @Test
    fun signOutFromHeaderAndDrawer() {
        val email = unique("galina")
        existingAccount(email, "secret1")
        val activity = TestSupport.startMain()
        activity.onNavigationItemSelected(accountItem(activity))
        submit(authSheet(activity).requireView(), R.id.editText2, R.id.editText, R.id.button4, email, "secret1")
        waitUntil { favCounter(activity).text == "1" }

        // When signed in, the header icon imageView8 opens the sign-out dialog instead of the
        // sheet.
        header(activity, R.id.imageView8).performClick()
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first is AlertLogOut && first.isShowing)
        // button6 only closes the dialog; the e-mail pref stays.
        first.findViewById<Button>(R.id.button6).performClick()
        assertFalse(first.isShowing)
        assertEquals(email, pref(activity, "email"))

        activity.onNavigationItemSelected(accountItem(activity))
        val logOut = ShadowDialog.getLatestDialog()
        // The drawer item shows a new AlertLogOut rather than reshowing the first one.
        assertTrue(logOut is AlertLogOut && logOut !== first)
        logOut.findViewById<Button>(R.id.button5).performClick()
        // Sign-out finishes asynchronously, so the test polls until the dialog has closed.
        waitUntil { !logOut.isShowing }

        assertSignedOutState(activity)
        // After sign-out addCont is INVISIBLE and the counter is reset to "0" but stays visible.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.addCont).visibility)
        assertEquals("0", favCounter(activity).text.toString())
        assertEquals(View.VISIBLE, favCounter(activity).visibility)
    }

    // AlertSignIn with MainMenu's own listener registers a new account and is closed after it.
    @Test
    fun alertSignInRegisters() {
        val email = unique("dina")
        val activity = TestSupport.startMain()
        // The dialog gets MainMenu's own listenerSignIn and is stored in alertSignIn, so the
        // registration callback can reach it and close it.
        val dialog = AlertSignIn(activity, activity.listenerSignIn).also { activity.alertSignIn = it }
        dialog.show()
        settle()
        submit(dialog.window!!.decorView, R.id.ed_email, R.id.ed_email_pass, R.id.reg, email, "secret1")

        assertFalse(dialog.isShowing)
        // currentUser's e-mail shows that Auth switched to the newly registered account.
        assertEquals(email, auth.currentUser!!.email)
        assertEquals(email, pref(activity, "email"))
        assertEquals("0", pref(activity, "photo"))
        assertEquals(auth.uid, pref(activity, "id_account"))
        assertEquals(email, headerText(activity, R.id.textView9))
        assertEquals(activity.getString(R.string.exit_account), accountItem(activity).title.toString())
    }
}
