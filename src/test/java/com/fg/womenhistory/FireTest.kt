/*
 * Calls Fire under Robolectric the way MainPresenter and the screens call it, against in-memory
 * Firestore, Auth and Storage. Suspend calls run inside runBlocking, callback calls report to a
 * MainPresenter whose view is a recording stub, and results are read back from documents through
 * db. The cases cover the last article id, chat messages and their live listener, a profile photo
 * upload with its two failure paths, and per-user preference documents.
 */
package com.fg.womenhistory

import android.net.Uri
import com.fg.womenhistory.TestSupport.db
import com.fg.womenhistory.TestSupport.putArticle
import com.fg.womenhistory.TestSupport.settle
import com.fg.womenhistory.TestSupport.waitUntil
import com.fg.womenhistory.TestSupport.wipe
import com.fg.womenhistory.interf.ChatMsgListener
import com.fg.womenhistory.konstr.FireMsg
import com.fg.womenhistory.module_main.MainPresenter
import com.fg.womenhistory.module_main.ResultUpdate
import com.google.android.gms.tasks.Tasks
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
import java.io.IOException

/** Fire's calls, made as MainPresenter and the screens make them, against the in-memory stores. */
@RunWith(RobolectricTestRunner::class)
class FireTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun doc(path: String, id: String) = db.collection(path).document(id).get().result

    @Test
    fun lastIdIsZeroOnAnEmptyCollection() = runBlocking {
        wipe("article")
        // An empty article collection yields 0 rather than failing.
        assertEquals(0, Fire().LastId())
    }

    @Test
    fun setMsgThenChatIdAndChatIdListener() {
        wipe("article")
        putArticle(8)
        putArticle(9)
        // A message stored before the listener exists, with the earliest time of the three.
        db.collection("chat").document("m0").set(FireMsg(idMsg = "0", idChat = 8, name = "Ann", time = 50, msg = "earlier"))
        val fire = Fire()
        val heard = mutableListOf<String?>()
        // Registered before any write so every message for chat 8 reaches heard.
        fire.chatIdListener(8, object : ChatMsgListener {
            override fun getMsg(msg: FireMsg?) { heard.add(msg?.msg) }
        })
        runBlocking {
            fire.setMsg(FireMsg(idMsg = "1", idChat = 8, name = "Ann", time = 100, msg = "hello"))
            fire.setMsg(FireMsg(idMsg = "2", idChat = 8, name = "Bea", time = 200, msg = "hi"))
            // chatId returns the chat's messages newest first: times 200, 100, 50.
            assertEquals(listOf("hi", "hello", "earlier"), fire.chatId(8).map { it.msg })
        }
        // Each of the two setMsg calls for chat 8 raised its article's count_msg by one.
        assertEquals(2L, doc("article", "8").get("count_msg"))
        // The listener hears the stored message as well as the two new ones.
        waitUntil { heard.size == 3 }
        // an edit is not heard again; another chat's message is not heard
        db.collection("chat").document("m0").update("msg", "edited")
        runBlocking { fire.setMsg(FireMsg(idMsg = "3", idChat = 9, time = 300, msg = "elsewhere")) }
        settle()
        // heard keeps oldest first; an edit to a stored message and a message for chat 9 add
        // nothing.
        assertEquals(listOf("earlier", "hello", "hi"), heard)
    }

    @Test
    fun setMsgOnAMissingArticleFailsAfterWritingTheMessage() {
        wipe("article")
        // Chat 404 has no article, so the counter step fails and the call throws.
        val thrown = runCatching { runBlocking { Fire().setMsg(FireMsg(idMsg = "x", idChat = 404, time = 1, msg = "lost")) } }
        assertTrue(thrown.isFailure)
        // The message document was written before that failure and remains.
        assertEquals(listOf("lost"), db.collection("chat").whereEqualTo("idChat", 404).get().result.documents.map { it.get("msg") })
        // The failed counter step does not create the missing article.
        assertFalse(doc("article", "404").exists())
    }

    @Test
    fun updatePhotoStoresTheServedUrlOnTheAccount() {
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword("u${System.nanoTime()}@mail.example", "secret1")
        // Creating the account signs it in, which is what gives auth a uid.
        val uid = auth.uid!!
        db.collection("user").document(uid).set(mapOf("name" to "Ann"))
        val presenter = MainPresenter()
        val rec = TestSupport.RecordingView()
        presenter.attachView(rec.view)
        val photo = File(app.cacheDir, "face.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // The upload reports to the presenter, which relays to the recording view.
        Fire().updatePhoto("face.jpg", Uri.fromFile(photo), presenter)
        waitUntil { rec.calls.size == 2 && doc("user", uid).get("photo") != null }
        val url = FirebaseStorage.getInstance().reference.child("imagesPhoto/face.jpg").downloadUrl.result.toString()
        // The served URL is merged into the user document, keeping the existing name.
        assertEquals(mapOf("name" to "Ann", "photo" to url), doc("user", uid).data)
        // Success reports the new photo, then turns the progress indicator off.
        assertEquals(listOf("updateInfo", "progress"), rec.calls.map { it.first })
        assertEquals(url, (rec.args("updateInfo").single() as ResultUpdate.Photo).photo)
        assertEquals(listOf<Any?>(false), rec.args("progress"))
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), runBlocking { Fire().getFile(url) })
        // A URL for a file that was never stored gives null instead of bytes.
        assertNull(runBlocking { Fire().getFile(url.replace("face.jpg", "none.jpg")) }) // 404

        rec.calls.clear()
        // A file that does not exist fails the upload, reported as an error followed by progress
        // off.
        Fire().updatePhoto("gone.jpg", Uri.fromFile(File(app.cacheDir, "missing.jpg")), presenter)
        waitUntil { rec.calls.size == 2 }
        assertEquals(listOf("ShowError", "progress"), rec.calls.map { it.first })
        assertTrue(rec.args("ShowError").single() is Exception)

        // the upload went through but its URL could not be fetched (say, the network dropped)
        rec.calls.clear()
        // Drives the listener chain by hand with a failed URL task; it reports the same
        // error-then-progress sequence.
        UpdatePhotoUrlListener(UpdatePhotoSuccessListener(Fire(), presenter)).onComplete(Tasks.forException(IOException("offline")))
        assertEquals(listOf("ShowError", "progress"), rec.calls.map { it.first })
    }

    @Test
    fun writePrefReplacesTheKeysDocument() {
        db.collection("user/u1/parametrs").document("lang").set(mapOf("lang" to "ru", "old" to "x"))
        // Each key gets its own document under the user's parametrs collection.
        Fire().writePref("lang", "en", "u1")
        Fire().writePref("size", "18", "u1")
        // writePref replaces the whole document, so the old field is gone and only the key and new
        // value remain.
        assertEquals(mapOf("lang" to "en"), doc("user/u1/parametrs", "lang").data)
        assertEquals(mapOf("size" to "18"), doc("user/u1/parametrs", "size").data)
    }
}
