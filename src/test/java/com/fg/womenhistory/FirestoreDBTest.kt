/*
 * Calls FirestoreDB's public methods the way their callers do, against in-memory Firestore and
 * Storage, with nothing passed to its constructor. Got implements each listener interface
 * FirestoreDB reports to and records every call. Tests wait on those records or on stored
 * documents, then assert. Native graphics mode makes bitmaps real, so picture can write true PNG
 * files and uploaded images can be decoded to check their size.
 */
package com.fg.womenhistory

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.fg.womenhistory.TestSupport.db
import com.fg.womenhistory.TestSupport.putArticle
import com.fg.womenhistory.TestSupport.settle
import com.fg.womenhistory.TestSupport.waitUntil
import com.fg.womenhistory.TestSupport.wipe
import com.fg.womenhistory.konstr.FireMsg
import com.fg.womenhistory.ktl_util.Article
import com.fg.womenhistory.ktl_util.getPref
import com.fg.womenhistory.ktl_util.setPref
import com.fg.womenhistory.list.ListenerBack
import com.fg.womenhistory.list.ListenerData
import com.fg.womenhistory.list.ListenerMsg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** FirestoreDB's public calls, made as their callers make them, against the in-memory stores. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FirestoreDBTest {

    /** Records what FirestoreDB hands to each of its listener types. */
    private class Got : ListenerData, ListenerMsg, ListenerBack, MyListener {
        /**
         * Each callback appends its whole payload, so the list index is the call order and page
         * contents stay separate.
         */
        val arts = mutableListOf<List<Article>>()
        val msgs = mutableListOf<List<FireMsg>>()
        val urls = mutableListOf<String>()
        val errors = mutableListOf<String?>()
        val clicks = mutableListOf<Int>()
        override fun getDataFromFirestore(list: List<Article>) { arts.add(list) }
        override fun getDataFire(list: List<FireMsg>) { msgs.add(list) }
        override fun back(url: String) { urls.add(url) }
        override fun error(msg: String?) { errors.add(msg) }
        /**
         * onclick is the MyListener callback that getLastIndex reports through; the value it
         * records is the last id.
         */
        override fun onclick(position: Int) { clicks.add(position) }
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun doc(path: String, id: String) = db.collection(path).document(id).get().result

    private fun picture(w: Int, h: Int, name: String): String {
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.MAGENTA) }
        // Writes a solid-colour PNG of the given size to the cache and returns its path, which is
        // the form addImageFire and uploadImageGetURL take.
        return File(app.cacheDir, name).apply { outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } }.path
    }

    @Test
    fun addImageFireStoresA560pxJpegAndWritesTheArticleWithItsUrl() {
        wipe("article")
        app.setPref("photo", "me.png")
        val fdb = FirestoreDB(null)
        // 1200 by 800 scales to 560 by 373, since 800 × 560 / 1200 = 373.3; the tall 600 by 900
        // image gives 373 by 560 the same way.
        fdb.addImageFire(picture(1200, 800, "wide.png"), "wide.jpg", Article(id = 1, title = "Wide"))
        fdb.addImageFire(picture(600, 900, "tall.png"), "tall.jpg", Article(id = 2, title = "Tall"))
        fdb.addImageFire(null, "none.jpg", Article(id = 3))
        // Neither a null path nor a text file is a readable image, so no article is written for
        // ids 3 and 4.
        fdb.addImageFire(File(app.cacheDir, "note.txt").apply { writeText("not a picture") }.path, "note.jpg", Article(id = 4))
        waitUntil { doc("article", "1").get("image") != null && doc("article", "2").get("image") != null }
        for ((id, name, size) in listOf(Triple("1", "wide.jpg", 560 to 373), Triple("2", "tall.jpg", 373 to 560))) {
            val url = doc("article", id).get("image") as String
            assertTrue(url, url.matches(Regex("http://127\\.0\\.0\\.1:\\d+/images_art/$name")))
            val bytes = URL(url).readBytes()
            // FF D8 opens every JPEG stream, so the PNG input was re-encoded.
            assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), bytes.take(2)) // JPEG
            val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            assertEquals(size, bmp.width to bmp.height)
            // The author field is taken from the photo pref.
            assertEquals("me.png", doc("article", id).get("autor"))
        }
        assertFalse(doc("article", "3").exists())
        assertFalse(doc("article", "4").exists())
        assertEquals("Загружено", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun uploadImageGetUrlGivesTheUrlAndNothingForANonImage() {
        val fdb = FirestoreDB(null)
        val got = Got()
        fdb.uploadImageGetURL(picture(300, 200, "up.png"), got)
        waitUntil { got.urls.isNotEmpty() }
        // Uploads are named by 32 hex characters plus .jpg, and the 300 by 200 image keeps its
        // size.
        assertTrue(got.urls[0], got.urls[0].matches(Regex("http://127\\.0\\.0\\.1:\\d+/images_art/[0-9a-f]{32}\\.jpg")))
        val bmp = BitmapFactory.decodeStream(URL(got.urls[0]).openStream())
        assertEquals(300 to 200, bmp.width to bmp.height)

        fdb.uploadImageGetURL(File(app.cacheDir, "note.png").apply { writeText("not a picture") }.path, got)
        fdb.uploadImageGetURL(picture(10, 10, "small.png"), got)
        // The text file was queued before the 10 by 10 picture, so once the second URL arrives the
        // non-image has already been handled.
        waitUntil { got.urls.size >= 2 } // the tasks run in order: the non-image was done before
        settle()
        // The non-image produced neither a URL nor an error callback.
        assertEquals(2, got.urls.size)
        assertTrue(got.errors.isEmpty())
    }

    @Test
    fun lastIndexAllArtAndFreshArticlePageThroughIds() {
        wipe("article")
        val fdb = FirestoreDB(null)
        val got = Got()
        fdb.getLastIndex(got)
        settle()
        // An empty collection gives no callback at all, not zero.
        assertTrue(got.clicks.isEmpty()) // an empty collection gives no callback
        (1..35).forEach { putArticle(it, rub = if (it % 2 == 0) "Спорт" else "Наука") }
        fdb.getLastIndex(got)
        waitUntil { got.clicks.isNotEmpty() }
        // With 35 articles the last index reported is 35.
        assertEquals(listOf(35), got.clicks)

        // Each getAllArt call reads the next page after the lastIndex pref and then stores the
        // last id it read; the pref is captured after each page.
        val marks = (1..3).map { n -> fdb.getAllArt(got); waitUntil { got.arts.size == n }; app.getPref("lastIndex") }
        assertEquals((1..30).toList(), got.arts[0].map { it.id })
        assertEquals((31..35).toList(), got.arts[1].map { it.id })
        assertTrue(got.arts[2].isEmpty())
        // Pages of 30 give 1 to 30, then 31 to 35, then nothing; the pref stays at 35 when a page
        // is empty.
        assertEquals(listOf("30", "35", "35"), marks)

        got.arts.clear()
        fdb.getFreshArticle(got, 33, null)
        fdb.getFreshArticle(got, 10, "Спорт")
        waitUntil { got.arts.size == 2 }
        // Fresh from 33 with no category lists 33 down to 4, which is 30 articles.
        assertEquals((33 downTo 4).toList(), got.arts[0].map { it.id })
        // With Спорт, only even ids at or below 10 are listed, newest first.
        assertEquals(listOf(10, 8, 6, 4, 2), got.arts[1].map { it.id })
    }

    @Test
    fun popularAndMyArticles() {
        wipe("article")
        (1..82).forEach { putArticle(it, view = it * 10L) }
        val mail = "reader@mail.example"
        wipe("users/$mail/like")
        wipe("users/other@mail.example/like")
        listOf(5, 9).forEach { db.collection("users/$mail/like").document("$it").set(Article(id = it, like = 1)) }
        db.collection("users/other@mail.example/like").document("7").set(Article(id = 7, like = 1))
        app.setPref("email", mail)
        val fdb = FirestoreDB(null)
        val got = Got()
        fdb.getPopArticle(got)
        waitUntil { got.arts.size == 1 }
        // Popular returns the 80 most-viewed articles, 82 down to 3.
        assertEquals((82 downTo 3).toList(), got.arts[0].map { it.id })
        fdb.getMyArticle(got)
        waitUntil { got.arts.size == 2 }
        // Only this reader's likes, 5 and 9, are returned; another user's like of 7 is not. They
        // are compared as a set, since their order is not checked.
        assertEquals(setOf(5, 9), got.arts[1].map { it.id }.toSet())
    }

    @Test
    fun addContentMergesAndTakesTheAuthorFromThePhotoPref() {
        wipe("article")
        db.collection("article").document("7").set(mapOf("id" to 7, "title" to "old", "extra" to "keep"))
        app.setPref("photo", "http://127.0.0.1/me.png")
        FirestoreDB(null).addContent(Article(id = 7, title = "new", txt = "text"))
        val d = doc("article", "7")
        // The write merges, so the untouched extra field stays, and autor comes from the photo
        // pref.
        assertEquals(listOf("new", "text", "keep", "http://127.0.0.1/me.png"),
            listOf("title", "txt", "extra", "autor").map { d.get(it) })
        assertEquals("Загружено", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun countersAndImageUpdate() {
        wipe("article")
        putArticle(7, view = 5)
        val fdb = FirestoreDB(null)
        // The returned task is checked only after the toast from remImage arrives.
        val like = fdb.incrementCounter(7)
        fdb.addIncrementView("7")
        fdb.addIncrementMSG("7")
        fdb.remImage(7, "http://127.0.0.1/new.jpg")
        waitUntil { ShadowToast.showedToast("Замена") }
        assertTrue(like.isSuccessful)
        val d = doc("article", "7")
        // Like goes from nothing to 1, view from 5 to 6, and count_msg from nothing to 1.
        assertEquals(listOf(1L, 6L, 1L), listOf("like", "view", "count_msg").map { d.get(it) })
        assertEquals("http://127.0.0.1/new.jpg", d.get("image"))
    }

    @Test
    fun chatByIdPassesOnlyAddedMessagesOfThatChat() {
        val fdb = FirestoreDB(null)
        val got = Got()
        // A message already stored before the chat listener is registered.
        db.collection("chat").document("a").set(FireMsg(idMsg = "a", idChat = 5, name = "Ann", time = 100, msg = "first"))
        fdb.writeMsg(FireMsg(idMsg = "b", idChat = 5, name = "Bea", time = 200, msg = "second"))
        fdb.writeMsg(FireMsg(idMsg = "c", idChat = 6, time = 300, msg = "other chat"))
        // Each writeMsg shows a toast that reads writeMsg.
        assertEquals("writeMsg", ShadowToast.getTextOfLatestToast())
        val registration = fdb.getChatByID(5, got)
        waitUntil { got.msgs.size == 1 }
        // The first event carries the chat's existing messages newest first, and chat 6's message
        // is left out.
        assertEquals(listOf("second", "first"), got.msgs[0].map { it.msg })
        fdb.writeMsg(FireMsg(idMsg = "d", idChat = 5, name = "Ann", time = 400, msg = "third"))
        waitUntil { got.msgs.size == 2 }
        // Later events carry only the newly added messages.
        assertEquals(listOf("third"), got.msgs[1].map { it.msg })
        // an edited message is not passed on: that event brings an empty list
        db.collection("chat").document("a").update("msg", "edited")
        waitUntil { got.msgs.size == 3 }
        // An edit still fires an event, but its list is empty.
        assertTrue(got.msgs[2].isEmpty())
        fdb.writeMsg(FireMsg(idMsg = "e", idChat = 6, time = 500, msg = "elsewhere"))
        settle()
        // A message for another chat fires nothing, so the count stays at 3.
        assertEquals(3, got.msgs.size)
        // once removed, the listener hears nothing more
        registration.remove()
        fdb.writeMsg(FireMsg(idMsg = "f", idChat = 5, time = 600, msg = "after"))
        settle()
        assertEquals(3, got.msgs.size)
    }
}
