package com.fg.womenhistory

import android.net.Uri
import com.fg.womenhistory.TestSupport.db
import com.fg.womenhistory.TestSupport.putArticle
import com.fg.womenhistory.TestSupport.settle
import com.fg.womenhistory.TestSupport.waitUntil
import com.fg.womenhistory.TestSupport.wipe
import com.fg.womenhistory.interf.ChatMsgListener
import com.fg.womenhistory.konstr.FireMsg
import com.fg.womenhistory.ktl_util.Article
import com.fg.womenhistory.module_main.MainPresenter
import com.fg.womenhistory.module_main.ResultUpdate
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Fire's calls, made as MainPresenter and the screens make them, against the in-memory stores. */
@RunWith(RobolectricTestRunner::class)
class FireTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun doc(path: String, id: String) = db.collection(path).document(id).get().result

    private fun ids(list: List<Article>) = list.map { it.id }

    @Test
    fun lastIdAndGetDataPageNewestFirst() = runBlocking {
        wipe("article")
        val fire = Fire()
        assertEquals(0, fire.LastId()) // an empty collection
        (1..60).forEach { putArticle(it) }
        assertEquals(60, fire.LastId())
        assertEquals((60 downTo 11).toList(), ids(fire.getData(61)))
        assertEquals((10 downTo 1).toList(), ids(fire.getData(11)))
    }

    @Test
    fun getCategoryThreeWaysAndGetTop() = runBlocking {
        wipe("article")
        // odd ids are science; views grow as ids fall, so the views order is the reverse of the time order
        (1..105).forEach { putArticle(it, rub = if (it % 2 == 1) "Наука" else "Спорт", view = 1000L - it) }
        val fire = Fire()
        val science = (1..105 step 2).toList()
        assertEquals(science.take(53), ids(fire.getCategory("Наука", "", 1)))
        assertEquals(science.reversed().take(50), ids(fire.getCategory("Наука", "", 0)))
        assertEquals(listOf(5, 3, 1), ids(fire.getCategory("Наука", "7000", 0))) // strictly older than the cursor
        val top = ids(fire.getTop())
        assertEquals((1..100).toList(), top)
    }

    @Test
    fun setMsgThenChatIdAndChatIdListener() {
        wipe("chat")
        wipe("article")
        putArticle(8)
        putArticle(9)
        val fire = Fire()
        val heard = mutableListOf<String?>()
        fire.chatIdListener(8, object : ChatMsgListener {
            override fun getMsg(msg: FireMsg?) { heard.add(msg?.msg) }
        })
        runBlocking {
            fire.setMsg(FireMsg(idMsg = "1", idChat = 8, name = "Ann", time = 100, msg = "hello"))
            fire.setMsg(FireMsg(idMsg = "2", idChat = 8, name = "Bea", time = 200, msg = "hi"))
            assertEquals(listOf("hi", "hello"), fire.chatId(8).map { it.msg })
        }
        assertEquals(2L, doc("article", "8").get("count_msg"))
        waitUntil { heard.size == 2 }
        // an edit is not heard again; another chat's message is not heard
        db.collection("chat").get().result.documents.first { it.get("idMsg") == "1" }.reference.update("msg", "edited")
        runBlocking { fire.setMsg(FireMsg(idMsg = "3", idChat = 9, time = 300, msg = "elsewhere")) }
        settle()
        assertEquals(listOf("hello", "hi"), heard)
    }

    @Test
    fun setMsgOnAMissingArticleFailsAfterWritingTheMessage() {
        wipe("chat")
        wipe("article")
        val thrown = runCatching { runBlocking { Fire().setMsg(FireMsg(idMsg = "x", idChat = 404, time = 1, msg = "lost")) } }
        assertTrue(thrown.isFailure)
        assertEquals(listOf("lost"), db.collection("chat").get().result.documents.map { it.get("msg") })
        assertFalse(doc("article", "404").exists())
    }

    @Test
    fun myListNewestLikeFirstAndAddIncrementView() {
        wipe("article")
        val mail = "reader@mail.example"
        wipe("users/$mail/like")
        listOf(3 to 300L, 4 to 100L, 5 to 200L).forEach { (id, time) ->
            db.collection("users/$mail/like").document("$id").set(Article(id = id, time = time, like = 1))
        }
        assertEquals(listOf(3, 5, 4), ids(runBlocking { Fire().myList(mail) }))
        putArticle(6, view = 41)
        Fire().addIncrementView("6")
        assertEquals(42L, doc("article", "6").get("view"))
    }

    @Test
    fun updatePhotoStoresTheServedUrlOnTheAccount() {
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword("u${System.nanoTime()}@mail.example", "secret1")
        val uid = auth.uid!!
        db.collection("user").document(uid).set(mapOf("name" to "Ann"))
        val presenter = MainPresenter()
        val rec = TestSupport.RecordingView()
        presenter.attachView(rec.view)
        val photo = File(app.cacheDir, "face.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        Fire().updatePhoto("face.jpg", Uri.fromFile(photo), presenter)
        waitUntil { rec.calls.size == 2 && doc("user", uid).get("photo") != null }
        val url = FirebaseStorage.getInstance().reference.child("imagesPhoto/face.jpg").downloadUrl.result.toString()
        assertEquals(mapOf("name" to "Ann", "photo" to url), doc("user", uid).data)
        assertEquals(listOf("updateInfo", "progress"), rec.calls.map { it.first })
        assertEquals(url, (rec.args("updateInfo").single() as ResultUpdate.Photo).photo)
        assertEquals(listOf<Any?>(false), rec.args("progress"))
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), runBlocking { Fire().getFile(url) })
        assertNull(runBlocking { Fire().getFile(url.replace("face.jpg", "none.jpg")) }) // 404

        rec.calls.clear()
        Fire().updatePhoto("gone.jpg", Uri.fromFile(File(app.cacheDir, "missing.jpg")), presenter)
        waitUntil { rec.calls.size == 2 }
        assertEquals(listOf("ShowError", "progress"), rec.calls.map { it.first })
        assertTrue(rec.args("ShowError").single() is Exception)
        auth.signOut()
    }

    @Test
    fun writePrefReplacesTheKeysDocument() {
        wipe("user/u1/parametrs")
        db.collection("user/u1/parametrs").document("lang").set(mapOf("lang" to "ru", "old" to "x"))
        Fire().writePref("lang", "en", "u1")
        Fire().writePref("size", "18", "u1")
        assertEquals(mapOf("lang" to "en"), doc("user/u1/parametrs", "lang").data)
        assertEquals(mapOf("size" to "18"), doc("user/u1/parametrs", "size").data)
    }
}
