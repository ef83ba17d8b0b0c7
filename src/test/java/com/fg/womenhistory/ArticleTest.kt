/*
 * Opens articles from MainMenu's feed as a reader would and checks the article screen: the image
 * pager and the full-screen image, the text-size sheet, state after recreation, likes, sharing and
 * the chat dialog. Each test first stores its data in Firestore and Storage, then starts MainMenu,
 * taps the article's feed row and waits until the FullFragment tagged "full_card" shows that
 * article. Native graphics mode lets Glide decode real PNGs, so displayed pixels can be compared
 * against the uploaded colours. frame() advances the paused main looper between polls, so layout,
 * drawing and image loads can move forward.
 */
package com.fg.womenhistory

import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fg.womenhistory.TestSupport.waitUntil
import com.fg.womenhistory.alerts.AlertChat
import com.fg.womenhistory.fragments.BSAuth
import com.fg.womenhistory.fragments.BS_SizeFont
import com.fg.womenhistory.fragments.FullFragment
import com.fg.womenhistory.fragments.PageFilter
import com.fg.womenhistory.fragments.PageFragment
import com.fg.womenhistory.konstr.FireMsg
import com.fg.womenhistory.ktl_util.Article
import com.fg.womenhistory.ktl_util.getPref
import com.fg.womenhistory.ktl_util.setPref
import com.github.bassaer.chatmessageview.view.ChatView
import com.google.firebase.storage.FirebaseStorage
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

/** The article screen (FullFragment), opened from the feed as a reader does. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArticleTest {

    @Before
    fun clean() {
        // Each test sees only the articles it stores itself.
        TestSupport.wipe("article")
    }

    /** Stores a small one-colour PNG and gives its download URL. */
    private fun upload(name: String, color: Int): String {
        // An 8x8 bitmap filled with one colour keeps that colour at its centre after any scaling,
        // which is what the tests compare.
        val bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        val out = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
        val ref = FirebaseStorage.getInstance().reference.child("images_art/$name")
        ref.putBytes(out.toByteArray())
        // Gives the URL string that an article stores as its image or as an lsImg page.
        return ref.downloadUrl.result.toString()
    }

    /** The rows a ChatView shows: each message's text, whether it is on the right, and its sender's icon. */
    private fun chatRows(chat: ChatView): List<Triple<String, Boolean, Bitmap?>> {
        // The message list is the first child of ChatView's first child, and each of its rows is a
        // LinearLayout.
        val list = (chat.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        return (0 until list.childCount).map { list.getChildAt(it) as LinearLayout }.map { row ->
            val parts = (0 until row.childCount).map { row.getChildAt(it) }
            // The message text is the second child of the first LinearLayout in the row.
            val text = ((parts.first { it is LinearLayout } as ViewGroup).getChildAt(1) as TextView).text.toString()
            // A row without an ImageView, or whose image has no bitmap, gives a null icon.
            val icon = (parts.firstOrNull { it is ImageView } as ImageView?)?.drawable as BitmapDrawable?
            Triple(text, row.gravity and Gravity.END == Gravity.END, icon?.bitmap)
        }
    }

    /** The text size that loadSize sets for an sdp size: the value is taken as sp. */
    private fun sdpAsSp(res: Resources, dimen: Int) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, res.getDimension(dimen), res.displayMetrics)

    /** Lets a frame pass: the window lays out and draws, so Glide learns the views' sizes. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Taps the feed row of article id and gives the new article screen once its view is up. */
    private fun open(activity: MainMenu, id: Int): FullFragment {
        // The screen shown before the tap, if any, so the wait below can tell a newly added
        // fragment from the old one.
        val before = activity.supportFragmentManager.findFragmentByTag("full_card")
        val list = activity.findViewById<RecyclerView>(R.id.lscards)
        // Rows exist only after the feed has loaded and the list has been laid out.
        waitUntil { TestSupport.rows(list) > 0 }
        // Searches only the attached child rows, so the article must be among the rows currently
        // laid out.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.textView).text.toString() == "Статья $id" }
        row.findViewById<View>(R.id.viewrow).performClick()
        var full: FullFragment? = null
        waitUntil {
            frame()
            full = activity.supportFragmentManager.findFragmentByTag("full_card") as FullFragment?
            full !== before && full?.view != null && full?.mainPresenter?.article?.id == id
        }
        return full!!
    }

    @Test
    fun fullScreenImage() {
        val red = upload("red.png", Color.RED)
        val pages = hashMapOf<String, Any>("1" to upload("blue.png", Color.BLUE),
            "2" to upload("green.png", Color.GREEN), "3" to red)
        // The main image is red and is also page 3; pages 1 and 2 are blue and green.
        TestSupport.putArticle(801, image = red, lsImg = pages)
        val activity = TestSupport.startMain()
        val full = open(activity, 801)
        val root = full.requireView()
        val pager = root.findViewById<ViewPager>(R.id.flip_lay)
        val indicator = root.findViewById<TextView>(R.id.tvIndicator)
        val imfFull = root.findViewById<ImageView>(R.id.imfFull)
        // One pager page per lsImg entry, and the indicator counts from 1.
        assertEquals(3, pager.adapter!!.count)
        assertEquals("1/3", indicator.text.toString())

        fun page(n: Int) = full.childFragmentManager.fragments
            .filterIsInstance<PageFragment>().firstOrNull { it.pageNumber == n && it.view != null }
        // Page 0's image loads through Glide only after a frame has given its view a size.
        waitUntil { frame(); (page(0)?.view as ImageView?)?.drawable != null }
        assertEquals(View.GONE, imfFull.visibility)
        // Tapping page 0, the blue one, opens imfFull, and the centre pixel below is red: the
        // full-screen view shows the article's main image, not the tapped page.
        page(0)!!.requireView().findViewById<ImageView>(R.id.imageView9).performClick()
        assertEquals(View.VISIBLE, imfFull.visibility)
        waitUntil { frame(); imfFull.drawable is BitmapDrawable }
        val shown = (imfFull.drawable as BitmapDrawable).bitmap
        assertEquals(Color.RED, shown.getPixel(shown.width / 2, shown.height / 2))

        // A tap on the full-screen image hides it again.
        imfFull.performClick()
        assertEquals(View.GONE, imfFull.visibility)

        pager.currentItem = 1
        // frame lets the page-change callback run before the indicator is read.
        frame()
        assertEquals("2/3", indicator.text.toString())

        // a new view for the same screen, as on return from the back stack, lists each image once
        activity.supportFragmentManager.beginTransaction().detach(full).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(full).commitNow()
        // Still 3 pages: the rebuilt view must not add the lsImg pages a second time, and the
        // current page 2 is kept.
        assertEquals(3, full.requireView().findViewById<ViewPager>(R.id.flip_lay).adapter!!.count)
        assertEquals("2/3", full.requireView().findViewById<TextView>(R.id.tvIndicator).text.toString())
    }

    /** Pages come from lsImg, else from image; only http pages open full screen. */
    @Test
    fun pagerSources() {
        val url = upload("red.png", Color.RED)
        // Article 811's only page is a Storage path, not an http URL; 812 has no lsImg, so its
        // single page is the main image URL.
        TestSupport.putArticle(811, image = url, lsImg = hashMapOf("1" to "images_art/red.png"))
        TestSupport.putArticle(812, image = url)
        val activity = TestSupport.startMain()
        for (id in listOf(811, 812)) {
            val full = open(activity, id)
            waitUntil { frame(); full.childFragmentManager.fragments.any { it is PageFragment && it.view != null } }
            assertEquals("1/1", full.requireView().findViewById<TextView>(R.id.tvIndicator).text.toString())
            val page = full.childFragmentManager.fragments.filterIsInstance<PageFragment>().single()
            // The tap opens the full-screen view only for 812, whose page is an http URL.
            page.requireView().performClick()
            val imfFull = full.requireView().findViewById<View>(R.id.imfFull)
            assertEquals(id == 812, imfFull.visibility == View.VISIBLE)
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun fontSize() {
        TestSupport.putArticle(901, image = upload("red.png", Color.RED))
        val activity = TestSupport.startMain()
        // The sz_text pref picks the size: "1" checks radioButton2 and gives _6sdp, radioButton3
        // stores "2" and gives _7sdp, and radioButton4 gives _8sdp in the recreation test.
        activity.setPref("sz_text", "1")
        var full = open(activity, 901)
        val res = activity.resources
        fun textSize() = full.requireView().findViewById<TextView>(R.id.text_view).textSize
        // sdpAsSp takes the sdp value in pixels and treats that number as sp; at xxhdpi, with a
        // scaled density of 3, an _6sdp of 18 px gives a text size of 54 px.
        assertEquals(sdpAsSp(res, R.dimen._6sdp), textSize())

        full.requireView().findViewById<View>(R.id.bt_size_font).performClick()
        var sheet: BS_SizeFont? = null
        waitUntil { frame(); sheet = full.childFragmentManager.findFragmentByTag("sz_font") as BS_SizeFont?; sheet?.view != null }
        val group = sheet!!.requireView().findViewById<RadioGroup>(R.id.radioGroup)
        assertEquals(R.id.radioButton2, group.checkedRadioButtonId)
        // Choosing a size writes the pref and resizes the open text at once.
        sheet!!.requireView().findViewById<View>(R.id.radioButton3).performClick()
        assertEquals("2", activity.getPref("sz_text"))
        assertEquals(sdpAsSp(res, R.dimen._7sdp), textSize())
        // button7 closes the sheet.
        sheet!!.requireView().findViewById<View>(R.id.button7).performClick()
        waitUntil { frame(); full.childFragmentManager.findFragmentByTag("sz_font") == null }

        // Reopening the article reads the stored "2", so the new screen starts at _7sdp.
        full = open(activity, 901)
        assertEquals(sdpAsSp(res, R.dimen._7sdp), textSize())
    }

    /** A recreated screen (a rotation, or a restart after the process was dropped) brings back what was open. */
    @Test
    fun recreatedScreenKeepsTheArticleItsSheetsAndTheFilterPanel() {
        TestSupport.putArticle(1301, image = upload("red.png", Color.RED), lsImg = hashMapOf("1" to upload("blue.png", Color.BLUE)))
        // Built directly instead of through startMain, so the controller can recreate the activity
        // later.
        val controller = Robolectric.buildActivity(MainMenu::class.java).setup()
        // Lays out the feed list, so its rows exist before open searches them.
        TestSupport.layout(controller.get().findViewById(R.id.lscards))
        val full = open(controller.get(), 1301)
        full.requireView().findViewById<View>(R.id.bt_size_font).performClick()
        full.requireView().findViewById<View>(R.id.imgLike_f).performClick() // signed out: the sign-in sheet
        // The title opens the filter panel, a PageFilter in frame_filter.
        controller.get().findViewById<View>(R.id.tvTitle).performClick()
        waitUntil { frame(); full.childFragmentManager.findFragmentByTag("sz_font") != null }

        // recreate destroys the activity and builds a new one from the saved state; the fragments
        // come back through the FragmentManager.
        controller.recreate()
        val a = controller.get()
        val fm = a.supportFragmentManager
        var shown: FullFragment? = null
        waitUntil { frame(); shown = fm.findFragmentByTag("full_card") as FullFragment?; shown?.view != null }
        assertEquals(1, fm.backStackEntryCount) // shown once, not opened again
        val root = shown!!.requireView()
        assertEquals("Статья 1301", root.findViewById<TextView>(R.id.text_title).text.toString())
        // single(): the restored pager lists its one lsImg page exactly once.
        val page = shown!!.childFragmentManager.fragments.filterIsInstance<PageFragment>().single()
        waitUntil { frame(); (page.view as ImageView).drawable != null }

        val sheet = shown!!.childFragmentManager.findFragmentByTag("sz_font") as BS_SizeFont
        // The restored sheet still controls the restored screen: radioButton4 applies _8sdp to the
        // new text view.
        sheet.requireView().findViewById<View>(R.id.radioButton4).performClick()
        assertEquals(sdpAsSp(a.resources, R.dimen._8sdp), root.findViewById<TextView>(R.id.text_view).textSize)

        val email = "r${System.nanoTime()}@mail.example"
        // The restored auth sheet still works: button3 registers a new account, and the email pref
        // is polled because it is written after the asynchronous registration.
        TestSupport.submit((fm.findFragmentByTag("auth") as BSAuth).requireView(), R.id.editText2, R.id.editText, R.id.button3, email, "secret1")
        waitUntil { a.getPref("email") == email }

        // The filter panel came back visible, and button10 hides it.
        val panel = fm.findFragmentById(R.id.frame_filter) as PageFilter
        assertTrue(panel.isVisible)
        panel.requireView().findViewById<View>(R.id.button10).performClick()
        TestSupport.settle()
        assertFalse(panel.isVisible)
    }

    @Test
    fun likeAndUnlike() {
        // A fixed address, so its like collection is wiped first to stop leftovers from earlier
        // runs being counted.
        val email = "reader@mail.example"
        TestSupport.wipe("users/$email/like")
        // Stored with like = 5, so a like shows as 6 and an unlike as 5 again, both in Firestore
        // and in tv_like.
        TestSupport.db.collection("article").document("1001")
            .set(Article(id = 1001, title = "Статья 1001", txt = "Текст", rub = "Наука", view = 0, like = 5, time = 1000,
                image = upload("red.png", Color.RED)))
        val activity = TestSupport.startMain()
        val full = open(activity, 1001)
        val like = full.requireView().findViewById<ImageView>(R.id.imgLike_f)
        val count = full.requireView().findViewById<TextView>(R.id.tv_like)
        // The stored number is read through Number, so either a Long or a Double value compares as
        // a Long.
        fun stored() = TestSupport.db.collection("article").document("1001").get().result.get("like").let { (it as Number).toLong() }
        // The per-user copy of the liked article, at users/<email>/like/1001.
        fun copy() = TestSupport.db.collection("users").document(email).collection("like").document("1001").get().result

        // signed out: the sign-in sheet and a toast, nothing written
        like.performClick()
        waitUntil { frame(); activity.supportFragmentManager.findFragmentByTag("auth") != null }
        assertEquals(activity.getString(R.string.notregistration), ShadowToast.getTextOfLatestToast())
        assertEquals(5L, stored())
        assertFalse(copy().exists())
        // createdFromResId tells which drawable resource the icon was last set from.
        assertEquals(R.drawable.ic_unlike, shadowOf(like.drawable).createdFromResId)

        // Setting the email pref alone is enough for the like to go through; no Auth sign-in is
        // made.
        activity.setPref("email", email)
        like.performClick()
        // The like1001 flag is polled as the sign that the like has finished; after it, the copy
        // exists, the count is 6 in both places and the icon is filled.
        waitUntil { frame(); activity.getPref("like1001") == "1" }
        assertEquals("Статья 1001", copy().get("title"))
        assertEquals(6L, stored())
        assertEquals(R.drawable.ic_like, shadowOf(like.drawable).createdFromResId)
        assertEquals("6", count.text.toString())

        // A second tap undoes all of it: the copy is deleted, the count returns to 5 and like1001
        // becomes "0".
        like.performClick()
        waitUntil { frame(); activity.getPref("like1001") == "0" }
        assertFalse(copy().exists())
        assertEquals(5L, stored())
        assertEquals(R.drawable.ic_unlike, shadowOf(like.drawable).createdFromResId)
        assertEquals("5", count.text.toString())
    }

    @Test
    fun share() {
        val url = upload("share.png", Color.BLUE)
        TestSupport.putArticle(1101, image = url, lsImg = hashMapOf("1" to url))
        val activity = TestSupport.startMain()
        val full = open(activity, 1101)
        // RecordingView records the calls made on the presenter's viewState while it is attached.
        val spy = TestSupport.RecordingView()
        activity.mainPresenter.attachView(spy.view)
        // Attaching replays the saved view-state commands to the new view, so those are cleared
        // and only the calls made by the share remain.
        spy.calls.clear()
        val cm = activity.getSystemService(ConnectivityManager::class.java)
        val share = full.requireView().findViewById<View>(R.id.imageViewshare)

        // Capabilities with no transport count as offline.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        share.performClick()
        TestSupport.settle()
        // The offline message goes out through the presenter's showMessage and appears as a toast,
        // and no chooser is started.
        assertEquals(listOf<Any?>("Проверьте соединение сети!"), spy.args("showMessage"))
        assertEquals("Проверьте соединение сети!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        activity.mainPresenter.detachView(spy.view)

        val caps = ShadowNetworkCapabilities.newInstance()
        // Adding a Wi-Fi transport makes the network count as online.
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        share.performClick()
        var chooser: Intent? = null
        // The shared image is fetched before the chooser starts, so the test polls for it.
        waitUntil { frame(); chooser = shadowOf(activity).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Статья 1101", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text starts with the article body and ends with the store link.
        assertTrue(text, text.startsWith("Текст 1101") &&
            text.endsWith("https://play.google.com/store/apps/details?id=com.fg.womenhistory"))
        // The image is shared as a content URI from the app's FileProvider, backed by
        // cache/images; reading that file back gives the blue upload.
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", stream.scheme)
        assertEquals("com.fg.womenhistory.fileprovider", stream.authority)
        val file = File(File(activity.cacheDir, "images"), stream.lastPathSegment!!)
        val image = file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(Color.BLUE, image.getPixel(4, 4))
    }

    @Test
    fun chat() {
        val me = "reader@mail.example"
        val myPhoto = upload("me.png", Color.GREEN)
        val herPhoto = upload("her.png", Color.BLUE)
        TestSupport.putArticle(1201, image = myPhoto)
        val now = System.currentTimeMillis()
        // Each call writes one message document; by default the reader's messages carry the green
        // photo and everyone else's the blue one.
        fun post(chat: Int, email: String, text: String, time: Long, photo: String = if (email == me) myPhoto else herPhoto) =
            TestSupport.db.collection("chat").document()
            .set(FireMsg(idChat = chat, email = email, name = email.substringBefore("@"), imgProfile = photo, time = time, msg = text))
        post(1201, "olga@mail.example", "Здравствуйте", now - 180_000)
        post(1201, me, "Мой ответ", now - 120_000)
        post(1201, "anna@mail.example", "Спасибо", now - 60_000)
        // A message for another chat id, which must never show in this chat.
        post(1299, "olga@mail.example", "Другой чат", now - 90_000)
        val activity = TestSupport.startMain()
        val full = open(activity, 1201)
        val open = full.requireView().findViewById<View>(R.id.imageView7)

        // While signed out, the chat button gives a toast and opens no dialog.
        open.performClick()
        assertEquals(activity.getString(R.string.notregistration_chat), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        activity.setPref("email", me)
        activity.setPref("name", "reader")
        // the own photo loads in the background: a server that takes 6 s to answer holds nothing up
        val slow = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) { slow.use { it.accept().use { Thread.sleep(6_000) } } }
        activity.setPref("photo", "http://127.0.0.1:${slow.localPort}/me.png")
        val start = System.nanoTime()
        open.performClick()
        // The click must return within 5 s, before the server's 6 s are up, so opening the chat
        // does not wait for the own photo.
        assertTrue(System.nanoTime() - start < 5_000_000_000)
        ShadowDialog.getLatestDialog().dismiss()
        // The real green photo, used for the reader's own messages.
        activity.setPref("photo", myPhoto)
        open.performClick()
        var dialog = ShadowDialog.getLatestDialog() as AlertChat
        var chat = dialog.findViewById<ChatView>(R.id.chat_view)
        fun shown() = chatRows(chat).map { it.first to it.second }
        // The send button is found by its "Send" content description.
        val send = ArrayList<View>().also { chat.findViewsWithText(it, "Send", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }.single()
        waitUntil { frame(); chatRows(chat).size == 3 }
        // oldest at the top, newest at the bottom
        val history = listOf("Здравствуйте" to false, "Мой ответ" to true, "Спасибо" to false)
        assertEquals(history, shown())
        // Messages from others show the blue photo as their icon.
        assertEquals(Color.BLUE, chatRows(chat).first { !it.second }.third!!.getPixel(4, 4))

        // from an e-mail account, whose photo is "0": shown on the left without an icon
        post(1201, "nina@mail.example", "Ещё вопрос", now - 30_000, photo = "0")
        waitUntil { frame(); chatRows(chat).size == 4 }
        assertEquals(Triple("Ещё вопрос", false, null), chatRows(chat).last())

        chat.inputText = "Новое сообщение"
        send.performClick()
        // Sending clears the input at once, before the message appears in the list.
        assertEquals("", chat.inputText)
        waitUntil { frame(); chatRows(chat).size == 5 }
        // Lets the remaining writes finish before the database is read.
        TestSupport.settle()
        val all = history + ("Ещё вопрос" to false) + ("Новое сообщение" to true)
        assertEquals(all, shown())
        val sent = TestSupport.db.collection("chat").whereEqualTo("msg", "Новое сообщение").get().result.documents.single()
        assertEquals(1201L, (sent.get("idChat") as Number).toLong())
        assertEquals(me, sent.get("email"))
        val article = TestSupport.db.collection("article").document("1201").get().result
        // count_msg is 1 after the one message sent through the dialog; messages written directly
        // with post() are not counted.
        assertEquals(1L, (article.get("count_msg") as Number).toLong())

        // An empty input only gives a toast, and no row is added.
        send.performClick()
        assertEquals("Введите сообщение", ShadowToast.getTextOfLatestToast())
        assertEquals(5, chatRows(chat).size)

        // a read-back that holds a message the listener has not passed on yet shows it as well
        post(1201, "olga@mail.example", "Вдогонку", now - 90_000)
        // The read-back holds a message dated 90 s ago, between the reader's reply (120 s ago) and
        // the message from 60 s ago, so updateMsg inserts it as the third row.
        dialog.updateMsg(ArrayList(runBlocking { Fire().chatId(1201) }))
        // all2 places the new message after the first two rows, where its time puts it.
        val all2 = all.take(2) + ("Вдогонку" to false) + all.drop(2)
        assertEquals(all2, shown())

        dialog.dismiss()
        // Keeps the dismissed dialog's ChatView to check later that it stops updating.
        val closed = chat
        post(1201, "anna@mail.example", "После закрытия", System.currentTimeMillis())
        open.performClick()
        dialog = ShadowDialog.getLatestDialog() as AlertChat
        chat = dialog.findViewById(R.id.chat_view)
        // The new dialog loads the whole history: the 6 earlier rows plus the one posted while the
        // chat was closed, 7 in all.
        waitUntil { frame(); chatRows(chat).size == 7 }
        assertEquals(all2 + ("После закрытия" to false), shown())
        // the closed chat no longer listens
        assertEquals(6, chatRows(closed).size)
    }
}
