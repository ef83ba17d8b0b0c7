/*
 * Drives the main feed screen under Robolectric against in-memory stores. Each test seeds the
 * article collection with putArticle and starts the screen through TestSupport.startMain, then
 * waits for the first load. It then acts through the views or the drawer handlers, waits again and
 * checks the rows, the title and filter labels, and the presenter's list. Rows are read through
 * shown, which lays the RecyclerView out first so that only bound rows count. Whole result sets
 * are read through ids, from the presenter's list, because a 50-item page is longer than the rows
 * on screen.
 */
package com.fg.womenhistory

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.robolectric.RuntimeEnvironment
import com.adroitandroid.chipcloud.ChipCloud
import com.fg.womenhistory.TestSupport.db
import com.fg.womenhistory.TestSupport.putArticle
import com.fg.womenhistory.TestSupport.settle
import com.fg.womenhistory.TestSupport.waitUntil
import com.fg.womenhistory.fragments.BSAuth
import com.fg.womenhistory.fragments.FullFragment
import com.fg.womenhistory.fragments.PageFilter
import com.fg.womenhistory.ktl_util.Article
import com.fg.womenhistory.ktl_util.getPref
import com.fg.womenhistory.ktl_util.setPref
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The feed of MainMenu and its MainPresenter: start, paging, refresh, drawer, filter, layout, article, favourites. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {

    /**
     * Serves as the likes path segment and, in the favourites test, as the signed-in email pref;
     * its likes are wiped before every test.
     */
    private val email = "reader@mail.example"

    @Before
    fun clean() {
        // Clearing both collections before each test means every case starts with no articles and
        // no likes for this reader, so seeded ids and counts are exact.
        TestSupport.wipe("article")
        TestSupport.wipe("users/$email/like")
    }

    private fun list(a: MainMenu) = a.findViewById<RecyclerView>(R.id.lscards)

    /** Titles of the rows the list shows after a layout. */
    private fun shown(a: MainMenu): List<String> {
        val l = list(a)
        // RecyclerView creates its child rows only during layout, so without this the child count
        // would lag behind what the adapter was just told.
        TestSupport.layout(l)
        return (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.textView).text.toString() }
    }

    /**
     * Unlike shown, this reads the presenter's whole list, including items beyond the screen; the
     * paging tests depend on that.
     */
    private fun ids(a: MainMenu) = a.mainPresenter.list.map { it.id }

    /** Waits for cond, then lets any load the layout started finish. */
    private fun await(cond: () -> Boolean) { waitUntil(cond = cond); settle() }

    private fun text(a: MainMenu, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun nav(a: MainMenu, id: Int) {
        // The handler is called directly with the menu item, so the drawer never has to be opened.
        val nav = a.findViewById<NavigationView>(R.id.nav_view)
        a.onNavigationItemSelected(nav.menu.findItem(id))
    }

    private fun pullToRefresh(a: MainMenu) {
        // The flag is raised first, as a real pull would raise it, so later asserts can check that
        // the refresh path lowered it again.
        a.findViewById<SwipeRefreshLayout>(R.id.incl).isRefreshing = true
        a.onRefresh()
    }

    private fun counter(a: MainMenu) = MenuItemCompat.getActionView(
        a.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_my)) as TextView

    /**
     * Nullable because the panel fragment is not in the frame until the title is first tapped.
     */
    private fun filterPanel(a: MainMenu) = a.supportFragmentManager.findFragmentById(R.id.frame_filter) as PageFilter?

    /** Scrolls to the last row, then moves a little more, as the frames of a fling do (each fires onScrolled). */
    private fun scrollToEnd(a: MainMenu) {
        val l = list(a)
        // With a 50-item first page this jumps to position 49, the last loaded row.
        l.scrollToPosition(a.mainPresenter.list.size - 1)
        TestSupport.layout(l)
        // Each down-then-up pair ends where it started but fires two onScrolled calls, so the
        // end-of-list check runs several times; the paging test shows these extra calls do not
        // load pages twice.
        repeat(3) { l.scrollBy(0, -1); l.scrollBy(0, 1) }
    }

    private fun like(id: Int, time: Long) {
        // The document id is the article id, and time is the value the favourites list orders by,
        // newest first.
        db.collection("users/$email/like").document(id.toString()).set(
            Article(id = id, title = "Статья $id", txt = "Текст $id", rub = "Наука", view = 0, time = time))
    }

    @Test
    fun startShowsFreshFeedNewestFirstAndSignInPrompt() {
        (1..3).forEach { putArticle(it) }
        val a = TestSupport.startMain()
        await { shown(a).size == 3 }
        // Three fresh articles appear in descending id order under the fresh title.
        assertEquals(listOf("Статья 3", "Статья 2", "Статья 1"), shown(a))
        assertEquals(a.getString(R.string.menu_fresh), text(a, R.id.tvTitle))
        val header = a.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        // No email pref is set, so the drawer header shows the sign-in prompt.
        assertEquals("Войдите в аккаунт", header.findViewById<TextView>(R.id.textView14).text.toString())
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPageWithoutRepeats() {
        (1..60).forEach { putArticle(it) }
        val a = TestSupport.startMain()
        await { a.mainPresenter.list.size == 50 }
        // A page holds 50 items, so 60 articles first give ids 60 down to 11.
        assertEquals((60 downTo 11).toList(), ids(a))
        scrollToEnd(a)
        await { a.mainPresenter.list.size >= 60 }
        // Reaching the end loads the remaining ten, 10 down to 1, appended after the first page
        // with no overlap.
        assertEquals((60 downTo 1).toList(), ids(a))
        scrollToEnd(a)
        // Nothing is left to load, so there is no condition to wait on; settle lets any stray load
        // finish before the size is checked to still be 60.
        settle()
        assertEquals(60, ids(a).size)
    }

    // The presenter calls its view on the main thread only
    @Test
    fun pullToRefreshShowsAnArticleAddedAfterStart() {
        (1..2).forEach { putArticle(it) }
        val a = TestSupport.startMain()
        await { shown(a).size == 2 }
        val rec = TestSupport.RecordingView()
        // A second, recording view is attached so calls the presenter makes during the refresh,
        // and the thread each ran on, can be inspected.
        a.mainPresenter.attachView(rec.view)
        putArticle(3)
        pullToRefresh(a)
        await { shown(a).firstOrNull() == "Статья 3" }
        assertEquals(listOf("Статья 3", "Статья 2", "Статья 1"), shown(a))
        // The refresh handler must lower the spinner flag once the new data arrives.
        assertFalse(a.findViewById<SwipeRefreshLayout>(R.id.incl).isRefreshing)
        assertTrue(rec.calls.count { it.first == "setDataApi" } >= 2)
        assertEquals(emptyList<String>(), rec.offMain)
        // Detached so the recording view does not keep receiving calls after the test.
        a.mainPresenter.detachView(rec.view)
    }

    // A never-viewed article (view null) is listed last in popular
    @Test
    fun drawerPopularListsByViewsAndFreshBringsTheFeedBack() {
        // Views 30, 5, 100 and none give popular order 3, 1, 2, with the unviewed article 4 last.
        putArticle(1, view = 30); putArticle(2, view = 5); putArticle(3, view = 100); putArticle(4, view = null)
        val a = TestSupport.startMain()
        await { ids(a).size == 4 }
        nav(a, R.id.nav_pop)
        await { ids(a) == listOf(3, 1, 2, 4) }
        assertEquals(listOf("Статья 3", "Статья 1", "Статья 2"), shown(a).take(3))
        assertEquals(a.getString(R.string.menu_pop), text(a, R.id.tvTitle))
        assertEquals(a.getString(R.string.menu_pop), text(a, R.id.tvFilter))
        nav(a, R.id.nav_fresh)
        // The emptied list is laid out as soon as it is notified; that scroll must not start a second load.
        while (!list(a).hasPendingAdapterUpdates()) shadowOf(Looper.getMainLooper()).runOneTask()
        // Lays out the emptied list while the update is still pending, so the scroll it causes
        // happens before the reload completes.
        TestSupport.layout(list(a))
        await { ids(a).size >= 4 }
        // Back in fresh, all four return newest first, and the title and filter labels both
        // revert.
        assertEquals(listOf(4, 3, 2, 1), ids(a))
        assertEquals(a.getString(R.string.menu_fresh), text(a, R.id.tvTitle))
        assertEquals(a.getString(R.string.menu_fresh), text(a, R.id.tvFilter))
    }

    @Test
    fun filterPanelChoosesCategoryAndSortResetsAndHides() {
        putArticle(1, rub = "Спорт", view = 10); putArticle(2, rub = "Наука", view = 50)
        // Articles 1, 3 and 4 are Спорт with views 10, 70 and 5; article 2 is the only Наука one.
        putArticle(3, rub = "Спорт", view = 70); putArticle(4, rub = "Спорт", view = 5)
        val a = TestSupport.startMain()
        await { ids(a).size == 4 }
        // Tapping the title opens the filter panel in its frame.
        a.findViewById<TextView>(R.id.tvTitle).performClick()
        settle()
        var panel = filterPanel(a)!!
        assertTrue(panel.isVisible)
        val chips = panel.requireView().findViewById<ChipCloud>(R.id.chip_cloudwer)
        val labels = a.resources.getStringArray(R.array.rubr)
        // Chips appear in the order of the rubr array, which is why a label's array index also
        // finds its chip.
        assertEquals(labels.toList(), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() })
        chips.getChildAt(labels.indexOf("Спорт")).performClick()
        assertEquals(listOf("Спорт"), (0 until chips.childCount).map { chips.getChildAt(it) }.filter { it.isSelected }
            .map { (it as TextView).text.toString() })
        val tabs = panel.requireView().findViewById<TabLayout>(R.id.tabLay)
        assertEquals(listOf(a.getString(R.string.menu_fresh), a.getString(R.string.menu_pop)),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Tab 1 is the popular sort, so applying with Спорт picked gives 3, 1, 4, ordered by views
        // 70, 10, 5.
        tabs.getTabAt(1)!!.select()
        panel.requireView().findViewById<Button>(R.id.button10).performClick()
        await { ids(a) == listOf(3, 1, 4) }
        assertEquals("Спорт", text(a, R.id.tvFilter))
        assertEquals(listOf("Статья 3", "Статья 1", "Статья 4"), shown(a))
        // Applying the filter also hides the panel, and the filter label shows the category.
        assertFalse(filterPanel(a)!!.isVisible)

        // The filter label opens the same panel as the title.
        a.findViewById<TextView>(R.id.tvFilter).performClick()
        settle()
        panel = filterPanel(a)!!
        assertTrue(panel.isVisible)
        panel.requireView().findViewById<Button>(R.id.buttonReset).performClick()
        // Reset drops the category and sort, bringing back all four newest first with the fresh
        // label.
        await { ids(a) == listOf(4, 3, 2, 1) }
        assertEquals(a.getString(R.string.menu_fresh), text(a, R.id.tvFilter))

        a.findViewById<TextView>(R.id.tvTitle).performClick()
        settle()
        assertTrue(filterPanel(a)!!.isVisible)
        // A second tap on the title hides the panel again, so the title toggles it.
        a.findViewById<TextView>(R.id.tvTitle).performClick()
        settle()
        assertFalse(filterPanel(a)!!.isVisible)
    }

    // Sort 0: a category pages by the time cursor
    @Test
    fun freshCategoryPagesByTime() {
        (1..70).forEach { putArticle(it, rub = if (it % 7 == 0) "Спорт" else "Наука", time = 100_000L - it * 10) }
        val a = TestSupport.startMain()
        // Before filtering, the plain feed has filled its first 50-item page of 70.
        await { a.mainPresenter.list.size == 50 }
        a.findViewById<TextView>(R.id.tvTitle).performClick()
        settle()
        val panel = filterPanel(a)!!
        val chips = panel.requireView().findViewById<ChipCloud>(R.id.chip_cloudwer)
        chips.getChildAt(a.resources.getStringArray(R.array.rubr).indexOf("Наука")).performClick()
        panel.requireView().findViewById<Button>(R.id.button10).performClick()
        // newest time first: the lowest ids
        val science = (1..70).filter { it % 7 != 0 }
        // The first filtered page is the 50 newest Наука articles, which are its lowest ids.
        await { ids(a) == science.take(50) }
        scrollToEnd(a)
        // Scrolling loads the last ten, so all 60 Наука ids arrive in time order with no Спорт ids
        // among them.
        await { ids(a).size >= science.size }
        assertEquals(science, ids(a))
        assertEquals("Наука", text(a, R.id.tvFilter))
    }

    @Test
    fun listGridToggleIsKeptAcrossRestart() {
        putArticle(1)
        val a = TestSupport.startMain()
        await { shown(a).size == 1 }
        // GridLayoutManager extends LinearLayoutManager, so both checks are needed to prove the
        // list starts as a plain list.
        assertFalse(list(a).layoutManager is GridLayoutManager)
        assertTrue(list(a).layoutManager is LinearLayoutManager)
        a.findViewById<View>(R.id.imageView5).performClick()
        // The toggle switches to a two-column grid.
        assertEquals(2, (list(a).layoutManager as GridLayoutManager).spanCount)
        val b = TestSupport.startMain()
        await { shown(b).size == 1 }
        // A fresh start of the screen restores the grid, so the choice is persisted.
        assertEquals(2, (list(b).layoutManager as GridLayoutManager).spanCount)
        b.findViewById<View>(R.id.imageView5).performClick()
        assertFalse(list(b).layoutManager is GridLayoutManager)
        // Switching back stores "0" under the column pref.
        assertEquals("0", b.getPref("column"))
    }

    @Test
    fun tappingARowOpensTheArticleAndCountsAView() {
        // Two image entries make the article's image indicator read "1/2".
        val img = hashMapOf<String, Any>("a" to "http://127.0.0.1:9/a.png", "b" to "http://127.0.0.1:9/b.png")
        putArticle(1); putArticle(2, view = 7, lsImg = img)
        val a = TestSupport.startMain()
        await { shown(a).size == 2 }
        // The first row is article 2 because the feed is newest first.
        list(a).getChildAt(0).findViewById<View>(R.id.viewrow).performClick()
        settle()
        val full = a.supportFragmentManager.findFragmentById(R.id.mainFraim) as FullFragment
        val v = full.requireView()
        assertEquals("Статья 2", v.findViewById<TextView>(R.id.text_title).text.toString())
        assertEquals("Текст 2", v.findViewById<TextView>(R.id.text_view).text.toString())
        assertEquals("0", v.findViewById<TextView>(R.id.tv_like).text.toString())
        // The view count field shows the stored value of 7 before the increment, and the text is
        // trimmed because the field may carry padding.
        assertEquals("7", v.findViewById<TextView>(R.id.tv_view).text.toString().trim())
        assertEquals("1/2", v.findViewById<TextView>(R.id.tvIndicator).text.toString())
        // Opening the article raised its stored view count from 7 to 8 and left the other article
        // at 0.
        assertEquals(8L, (db.collection("article").document("2").get().result.get("view") as Number).toLong())
        assertEquals(0L, (db.collection("article").document("1").get().result.get("view") as Number).toLong())
    }

    @Test
    fun favouritesSignedInShowLikedNewestFirstAndSignedOutOpenSignIn() {
        (1..4).forEach { putArticle(it) }
        // Article 3 is liked at time 900 and article 1 at 500.
        like(1, time = 500); like(3, time = 900)
        // With the email pref set the reader counts as signed in, so the drawer can count and open
        // likes.
        RuntimeEnvironment.getApplication().setPref("email", email)
        val a = TestSupport.startMain()
        // The drawer counter shows the two liked articles once the feed has loaded.
        await { ids(a).size == 4 && counter(a).text.toString() == "2" }
        nav(a, R.id.nav_my)
        // Favourites show only liked articles, ordered by like time: 3 at 900, then 1 at 500.
        await { ids(a) == listOf(3, 1) }
        assertEquals(listOf("Статья 3", "Статья 1"), shown(a))
        assertEquals(a.getString(R.string.menu_fav), text(a, R.id.tvFilter))
        assertEquals("2", counter(a).text.toString())

        // With the email pref set to "0", the same drawer item opens the BSAuth sheet tagged auth
        // instead of the list.
        a.setPref("email", "0")
        nav(a, R.id.nav_my)
        settle()
        assertTrue(a.supportFragmentManager.findFragmentByTag("auth") is BSAuth)
    }

    // Error path: a failed load shows its error, stops the spinner, and a later refresh still loads
    @Test
    fun failedLoadStopsSpinnerAndRefreshLoadsLater() {
        putArticle(1)
        // The non-numeric id cannot map to Article's numeric id, so any load of the collection
        // fails.
        db.collection("article").document("bad").set(hashMapOf("id" to "not a number", "title" to "bad"))
        // The same failure is produced directly so that its message can be compared with the toast
        // the screen shows.
        val error = runCatching { db.collection("article").get().result.toObjects(Article::class.java) }.exceptionOrNull()!!
        val a = TestSupport.startMain()
        val spinner = a.findViewById<ProgressBar>(R.id.progressBar2)
        settle(500)
        assertEquals(error.message, ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, spinner.visibility)
        assertTrue(shown(a).isEmpty())
        // Once the bad document is gone, a manual refresh loads normally and again leaves the
        // spinner hidden.
        db.collection("article").document("bad").delete()
        pullToRefresh(a)
        await { shown(a) == listOf("Статья 1") }
        assertEquals(View.INVISIBLE, spinner.visibility)
    }
}
