/*
 * Robolectric tests for the MainMenu screen and the smaller screens it opens: the theme picker,
 * the mail and share menu items, the back key, the exit dialog, the ad views, the AlertData dialog
 * and the application start. Most tests build MainMenu with start(), then act through the same
 * handlers a tap would reach and run the main looper so that posted work finishes. The articles
 * collection and the preferences are shared across tests, so clean() empties the articles before
 * each test. Several checks read the "thems" and "next" preferences to see what the app wrote.
 */
package com.fg.womenhistory

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.applovin.sdk.AppLovinSdk
import com.fg.womenhistory.TestSupport.layout
import com.fg.womenhistory.TestSupport.waitUntil
import com.fg.womenhistory.alerts.AlertColorStyle
import com.fg.womenhistory.alerts.AlertData
import com.fg.womenhistory.fragments.BSAuth
import com.fg.womenhistory.fragments.ResultSignIn
import com.fg.womenhistory.module_main.MainPresenter
import com.fg.womenhistory.fragments.PageFilter
import com.fg.womenhistory.ktl_util.getPref
import com.fg.womenhistory.ktl_util.setPref
import com.fg.womenhistory.module_main.ResultUpdate
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Drawer and screen: themes, feedback and sharing, back, ads, AlertData and the smaller screens, the app start. */
@RunWith(RobolectricTestRunner::class)
class ScreenTest {

    /**
     * Expected in the share text and as the https fallback when no store app can open market:
     * links.
     */
    private val store = "https://play.google.com/store/apps/details?id=com.fg.womenhistory"

    @Before
    fun clean() {
        // Articles written by an earlier test would otherwise appear as extra rows and break row
        // counts such as the two expected in the back test.
        TestSupport.wipe("article")
    }

    /** MainMenu from the manifest, laid out, its first load settled. */
    private fun start(): MainMenu {
        val activity = Robolectric.buildActivity(MainMenu::class.java).setup().get()
        // Without this 480x800 layout the RecyclerView has no size, creates no rows and its
        // childCount stays 0.
        layout(activity.findViewById(R.id.lscards))
        TestSupport.settle()
        return activity
    }

    /**
     * resolveAttribute is called with resolveRefs true so that value.data holds the colour itself
     * and not a reference to a colour resource.
     */
    private fun primary(theme: android.content.res.Resources.Theme): Int {
        val value = TypedValue()
        theme.resolveAttribute(R.attr.colorPrimary, value, true)
        return value.data
    }

    /**
     * Calls the activity's drawer handler as a menu tap would, then idles the looper so the dialog
     * or started activity that the item posts is in place before the caller checks for it.
     */
    private fun nav(activity: MainMenu, id: Int) {
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)
        activity.onNavigationItemSelected(nav.menu.findItem(id))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The back key, and the frames of the drawer's closing slide (nothing draws here, so its scroll is stepped). */
    private fun back(activity: MainMenu) {
        activity.onBackPressed()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // 60 steps of 16 ms give the slide about 960 ms of looper time, and each computeScroll
        // moves the drawer one frame.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            drawer.computeScroll()
        }
    }

    /**
     * Robolectric's record of the most recently created dialog, so it must be read straight after
     * the step that opens the dialog under test.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Taps the header logo (signed out) and gives the sign-in sheet's view. */
    private fun authSheet(activity: MainMenu): View {
        // If the sheet did not open, findFragmentByTag gives null and the cast throws, so the test
        // fails at this point.
        activity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(R.id.imageView108).performClick()
        TestSupport.settle()
        return (activity.supportFragmentManager.findFragmentByTag("auth") as BSAuth).requireView()
    }

    @Test
    fun themePickerListsSevenThemesAndStartsAfreshWithTheChoice() {
        // The stored value is an index into the seven themes listed below in this order: "3"
        // selects themes[3], AppTheme3, which the check two lines down expects as the starting
        // colour.
        RuntimeEnvironment.getApplication().setPref("thems", "3")
        val activity = start()
        val themes = intArrayOf(R.style.AppTheme, R.style.AppTheme2, R.style.AppTheme7, R.style.AppTheme3,
            R.style.AppTheme4, R.style.AppTheme5, R.style.AppTheme6)
        val colors = themes.map { primary(activity.resources.newTheme().apply { applyStyle(it, true) }) }
        // The seven primary colours must differ, or the per-row tint checks below could not tell
        // the themes apart.
        assertEquals(7, colors.toSet().size)
        assertEquals(colors[3], primary(activity.theme))

        // The filter panel opened and closed, Google's picker started and an account registered first.
        repeat(2) { activity.findViewById<TextView>(R.id.tvTitle).performClick(); TestSupport.settle() }
        (authSheet(activity).findViewById<android.view.ViewGroup>(R.id.sign_in_button)).getChildAt(0).performClick()
        TestSupport.settle()
        // The account picker was started for a result; the fresh activity at the end must not
        // start it again.
        assertNotNull(shadowOf(activity).nextStartedActivityForResult)
        // The address contains nanoTime so that each run registers a new account in the shared
        // store.
        TestSupport.submit(authSheet(activity), R.id.editText2, R.id.editText, R.id.button3, "t${System.nanoTime()}@mail.example", "secret1")
        // The account menu item now reads exit_account, which shows that the registration signed
        // the user in.
        assertEquals(activity.getString(R.string.exit_account),
            activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_account).title.toString())
        // Clears toasts from the sign-in so that the final toast check sees only what happens
        // after the restart.
        ShadowToast.reset()

        nav(activity, R.id.nav_thems)
        val dialog = latestDialog()
        assertTrue(dialog is AlertColorStyle && dialog.isShowing)
        val list = dialog.findViewById<ListView>(R.id.listStyle)
        // The ListView creates row views only once laid out; before that childCount is 0.
        layout(list)
        assertEquals(7, list.childCount)
        for (i in 0 until 7) {
            val row = list.getChildAt(i)
            val title = row.findViewById<TextView>(R.id.textView26)
            // Row i shows a title numbered from one, e.g. index 3 reads "4. Тема"; only the row of
            // the current theme (index 3) takes that theme's primary colour, and every other title
            // is black.
            assertEquals("${i + 1}. Тема", title.text.toString())
            assertEquals(if (i == 3) colors[3] else Color.BLACK, title.currentTextColor)
            // Each row's icon is tinted with its own theme's primary colour through an SRC_IN
            // filter.
            assertEquals(PorterDuffColorFilter(colors[i], PorterDuff.Mode.SRC_IN),
                row.findViewById<ImageView>(R.id.imageView6).colorFilter)
        }

        // Tapping index 5 stores "5", the same index scheme read at start-up, then dismisses the
        // dialog and finishes the activity.
        list.performItemClick(list.getChildAt(5), 5, 5L)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("5", activity.getPref("thems"))
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
        // Rebuilds MainMenu from the intent the old activity started, as the system would relaunch
        // it, so the new theme is read at creation.
        val fresh = Robolectric.buildActivity(MainMenu::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        TestSupport.settle()
        assertEquals(colors[5], primary(fresh.theme))
        assertNull(fresh.supportFragmentManager.findFragmentByTag("auth"))
        // generateSequence drains the queue of activities started for a result until it gives
        // null; none of them may carry request code 100.
        assertTrue(generateSequence { shadowOf(fresh).nextStartedActivityForResult }.none { it.requestCode == 100 })
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun feedbackMailAndShareTheApp() {
        val activity = start()
        val shadow = shadowOf(activity)
        // Drops anything started during setup so that each nextStartedActivity below belongs to
        // the menu item just tapped.
        shadow.clearNextStartedActivities()

        nav(activity, R.id.nav_send)
        val mail = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        // The subject carries the app name and the version 1.0.
        assertEquals("История женщин 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        // No mail app: the start fails and nothing happens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        nav(activity, R.id.nav_send)
        // With checkActivities on, Robolectric throws when no activity resolves the mailto intent;
        // the test passing shows the app catches it, and nothing is queued.
        assertNull(shadow.nextStartedActivity)
        // Switched off again so the share intent below starts without a registered receiver.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false)

        nav(activity, R.id.nav_share)
        val share = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(store))
    }

    /** One-off actions run once: a view attached later, as when the screen is recreated, does not get them again. */
    @Test
    fun oneOffActionsAreNotRunAgainOnTheNextView() {
        val presenter = MainPresenter()
        val first = TestSupport.RecordingView()
        presenter.attachView(first.view)
        // Seven one-off commands are sent through viewState while the first view is attached.
        presenter.viewState.shareApp()
        presenter.viewState.popBack()
        presenter.viewState.sendEmail()
        presenter.viewState.showPost()
        presenter.viewState.Auth(ResultSignIn.SignGoogle())
        presenter.viewState.showMessage("Сообщение")
        presenter.viewState.ShowError(Exception("Ошибка"))
        presenter.detachView(first.view)
        val next = TestSupport.RecordingView()
        presenter.attachView(next.view)
        val oneOff = listOf("shareApp", "popBack", "sendEmail", "showPost", "Auth", "showMessage", "ShowError")
        // The first view got all seven one-off calls, once each and in the order sent.
        assertEquals(oneOff, first.calls.map { it.first }.filter { it in oneOff })
        // Attaching the next view replays nothing from these seven, so a recreated screen does not
        // share, mail or show a message twice.
        assertEquals(emptyList<String>(), next.calls.map { it.first }.filter { it in oneOff })
    }

    @Test
    fun backClosesDrawerThenFilterThenArticleThenShowsExit() {
        // The image paths point to files that do not exist, so loading the pictures fails without
        // any network.
        TestSupport.putArticle(1, image = "file:///none/1.png")
        TestSupport.putArticle(2, image = "file:///none/2.png")
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.lscards)
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val fm = activity.supportFragmentManager
        waitUntil { TestSupport.rows(list) == 2 }

        val next = mutableListOf<String>()
        repeat(3) { round ->
            TestSupport.rows(list)
            // rows() lays the list out again before the tap, so child 0 exists after coming back
            // from the article.
            list.getChildAt(0).performClick()
            waitUntil { fm.findFragmentByTag("full_card")?.isVisible == true }
            // Only the first round stacks all three layers (article, filter panel and drawer) to
            // check that back removes them one at a time.
            if (round == 0) {
                activity.findViewById<TextView>(R.id.tvTitle).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                val filter = fm.fragments.first { it is PageFilter }
                assertTrue(filter.isVisible)
                drawer.openDrawer(GravityCompat.START, false)
                assertTrue(drawer.isDrawerOpen(GravityCompat.START))

                // The first back closes only the drawer; the filter and the article stay visible.
                back(activity)
                assertFalse(drawer.isDrawerOpen(GravityCompat.START))
                assertTrue(filter.isVisible)
                assertTrue(fm.findFragmentByTag("full_card")!!.isVisible)

                // The second back hides the filter panel while the article stays open.
                back(activity)
                assertTrue(fm.fragments.none { it is PageFilter && it.isVisible })
                assertTrue(fm.findFragmentByTag("full_card")!!.isVisible)
            }
            // This back removes the article fragment and shows the list again; "next" is then read
            // once per round.
            back(activity)
            assertNull(fm.findFragmentByTag("full_card"))
            assertTrue(activity.findViewById<View>(R.id.lscards).isShown)
            next += activity.getPref("next")
        }
        // After the three rounds "next" read 1, 2 and then 0, so the third return resets it.
        assertEquals(listOf("1", "2", "0"), next)

        // With no drawer, filter or article open, back shows the exit dialog and leaves "next" at
        // "0".
        back(activity)
        val exit = latestDialog()
        assertTrue(exit is AlertExit && exit.isShowing)
        assertEquals("0", activity.getPref("next"))
        // This view closes the dialog without finishing the activity.
        exit.findViewById<View>(R.id.textView15).performClick()
        assertFalse(exit.isShowing)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun exitDialogRatesInTheStoreAppOrOnTheWeb() {
        val activity = start()
        val shadow = shadowOf(activity)
        shadow.clearNextStartedActivities()
        val exit = AlertExit(activity)
        exit.show()
        exit.findViewById<View>(R.id.button2).performClick()
        // The rating button first tries the store app through a market: URI.
        assertEquals("market://details?id=com.fg.womenhistory", shadow.nextStartedActivity.dataString)

        // No store app: market: cannot be started, a browser takes the https page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse(store))
        // Registers a browser for the https page so that, with checkActivities on, only the web
        // intent resolves.
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.browser"; name = "org.browser.Main" }
        })
        exit.findViewById<View>(R.id.button2).performClick()
        val started = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(store, started.dataString)
        // Only the web intent was started, so the failed market: start left nothing in the queue.
        assertNull(shadow.nextStartedActivity)
        // The dialog stays open and the activity keeps running after the rating page opens.
        assertTrue(exit.isShowing)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun adsRunAgainstTheStandInAndServeNothing() {
        val activity = start()
        val banner = activity.findViewById<AdView>(R.id.adView)
        assertEquals(View.VISIBLE, banner.visibility)
        assertNotNull(banner.adListener)
        assertNull(banner.animation)
        // No interstitial is loaded at start.
        assertNull(activity.interstitialAd)

        activity.showInterestial()
        // With no interstitial loaded, showInterestial still writes "1" to "next", and no ad
        // appears.
        assertEquals("1", activity.getPref("next"))
        assertNull(activity.interstitialAd)
    }

    @Test
    fun alertDataSavesTwoOrMoreCharactersAndCancels() {
        val activity = start()
        activity.setPref("name", "Анна")
        val rec = TestSupport.RecordingView()
        activity.mainPresenter.attachView(rec.view)
        // Drops the calls that attaching the view replays, so that only the dialog's calls are
        // counted.
        rec.calls.clear()

        val dialog = AlertData(activity, "name", "Имя", activity.mainPresenter)
        dialog.show()
        assertEquals("Имя", dialog.findViewById<TextView>(R.id.tvAlertDataTitle).text.toString())
        val edit = dialog.findViewById<EditText>(R.id.edAlertData)
        // The field starts with the stored "name" preference.
        assertEquals("Анна", edit.text.toString())
        val save = dialog.findViewById<Button>(R.id.btAlertDataSave)
        edit.setText("Я")
        save.performClick()
        // A single character is rejected: the dialog stays open and updateInfo is not called.
        assertTrue(dialog.isShowing)
        assertTrue(rec.args("updateInfo").isEmpty())
        edit.setText("Яна")
        save.performClick()
        assertFalse(dialog.isShowing)
        // Three characters are accepted: the dialog closes and updateInfo receives a
        // ResultUpdate.Name carrying "Яна".
        assertEquals(listOf("Яна"), rec.args("updateInfo").map { (it as ResultUpdate.Name).displayName })

        val again = AlertData(activity, "name", "Имя", activity.mainPresenter)
        again.show()
        again.findViewById<EditText>(R.id.edAlertData).setText("Мария")
        again.findViewById<Button>(R.id.btAlertDataCancel).performClick()
        // Cancel closes the dialog without saving, so updateInfo still has one call.
        assertFalse(again.isShowing)
        assertEquals(1, rec.args("updateInfo").size)
        // Detaches the recording view so that it does not stay attached to the activity's
        // presenter.
        activity.mainPresenter.detachView(rec.view)
    }

    @Test
    fun addContentFilterFragmentAndProfileOpen() {
        val activity = start()
        val add = AlertAddContent(activity)
        add.show()
        assertTrue(add.isShowing)

        val filter = FilterFragment()
        // commitNow adds the fragment synchronously, so its resumed state can be checked straight
        // away.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, filter, "ff").commitNow()
        assertTrue(filter.isResumed)

        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        assertFalse(profile.isFinishing)
        assertTrue(profile.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED))
    }

    @Test
    fun applicationStartRanItsInits() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AnalyticsApplication)
        // Robolectric created the manifest's application class, and AppLovin verbose logging being
        // on shows that the application's start-up code ran.
        assertTrue(AppLovinSdk.getInstance(app).settings.isVerboseLoggingEnabled)
    }
}
