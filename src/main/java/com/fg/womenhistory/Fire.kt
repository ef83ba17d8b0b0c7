/*
 * Reads and writes the app's Firestore data (articles, chat messages, liked lists, account fields
 * and preferences) and uploads or downloads Cloud Storage files. Most reads run a query on the IO
 * dispatcher inside GlobalScope.async, await the Task and map the documents to Article or FireMsg,
 * so callers suspend until the list arrives. Article paging goes by "id" descending: LastId finds
 * the highest id and getData fetches the next 50 below a given one. Chat messages are read once
 * with chatId or followed live with chatIdListener, and setMsg both stores a message and bumps the
 * article's message counter. addIncrementView, writePref and updatePhoto are not awaited and
 * report results only through listeners.
 */
package com.fg.womenhistory

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fg.womenhistory.interf.ChatMsgListener
import com.fg.womenhistory.konstr.FireMsg
import com.fg.womenhistory.ktl_util.Article
import com.fg.womenhistory.module_main.MainPresenter
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.ktx.storage
import java.io.File
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class Fire {

    private var ref_task: CollectionReference? = null
    /**
     * Root of the default bucket; updatePhoto and SaveFiles resolve their child paths from it.
     */
    var storage: FirebaseStorage = Firebase.storage
    var storageRef: StorageReference = storage.reference

    /**
     * Default Firestore instance used by every query and write below.
     */
    val db: FirebaseFirestore = Firebase.firestore
    val reg =""

    /**
     * Returns at most 50 articles whose id is strictly below lastId, highest first; for example
     * lastId 120 yields 119, 118 and so on. To include the newest article, pass a value above
     * LastId().
     */
    suspend fun getData(lastId:Int): List<Article> {
        return GlobalScope.async(Dispatchers.IO) {
            val res = db.collection("article") .orderBy("id", Query.Direction.DESCENDING) .whereLessThan("id",lastId).limit(50).get()
            res.await().toObjects(Article::class.java)
        }.await()
    }

    /**
     * Runs readFileBytes(url) on the IO dispatcher and hands back its result unchanged, including
     * null.
     */
    suspend fun getFile(url:String): ByteArray? {
       return   GlobalScope.async(Dispatchers.IO) {
           return@async readFileBytes(url)
        }.await()
    }
    /**
     * Fetches only the single article with the highest id and returns that id, or 0 when the
     * collection has no articles.
     */
    suspend fun LastId():Int{
        return GlobalScope.async(Dispatchers.IO) {
            val res = db.collection("article") .orderBy("id", Query.Direction.DESCENDING).limit(1).get()
            val konst = res.await().toObjects(Article::class.java)
            if(konst.isNotEmpty()){
                return@async konst[0].id
            }else{
                return@async 0
            }


        }.await()


}


    /**
     * Filters by the "rub" field. A non-zero sort returns the 100 most viewed in the category and
     * ignores time. With sort 0 and an empty time it returns the 50 newest. Otherwise time is
     * parsed with toLong and used as an exclusive upper bound, so passing the last article's time
     * "1700" returns the next 50 with time below 1700. A non-numeric time throws
     * NumberFormatException.
     */
    suspend fun getCategory(category:String,time:String, sort:Int): List<Article> {
        return GlobalScope.async(Dispatchers.IO) {
            if(sort!=0){
                val result = db.collection("article") .orderBy("view", Query.Direction.DESCENDING) .whereEqualTo("rub",category).limit(100).get()
                return@async result.await().toObjects(Article::class.java)
            }else{
                if(time.isEmpty()){
                    val result = db.collection("article") .orderBy("time", Query.Direction.DESCENDING) .whereEqualTo("rub",category).limit(50).get()
                    return@async result.await().toObjects(Article::class.java)
                }else {
                    Log.i("onTopweeeed", "Start $time category $category")
                    val result = db.collection("article")
                        .orderBy("time", Query.Direction.DESCENDING)
                        .whereEqualTo("rub", category).whereLessThan("time",time.toLong())
                        .limit(50).get()
                    val articles = result.await().toObjects(Article::class.java)
                    Log.i("getCsddegory", "res ${articles.size}")
                    return@async articles
                }
            }

        }.await()
    }

    /**
     * One-shot read of every message of chat idChat, newest first, with no limit on the count.
     */
    suspend fun chatId(idChat:Int): MutableList<FireMsg> {
        return GlobalScope.async(Dispatchers.IO) {
            val res = db.collection("chat") .whereEqualTo("idChat",idChat)
                .orderBy("time", Query.Direction.DESCENDING).get()
                res.await().toObjects(FireMsg::class.java)
        }.await()
    }

    fun chatIdListener(idChat:Int,listener: ChatMsgListener): ListenerRegistration {
            // The listener fires on every change to this chat's messages, newest first, until the
            // returned registration is removed.
            return db.collection("chat") .whereEqualTo("idChat",idChat)
                .orderBy("time", Query.Direction.DESCENDING).addSnapshotListener(
                    ChatIdEventListener(listener))
    }

    /**
     * Reads the "like" subcollection under users/<ids>, newest first, and maps each entry to an
     * Article.
     */
    suspend fun myList(ids: String): MutableList<Article> {
        return GlobalScope.async(Dispatchers.IO) {
            val res = db.collection("users").document(ids)
                .collection("like").orderBy("time", Query.Direction.DESCENDING).get()
            res.await().toObjects(Article::class.java)
        }.await()

    }

    /**
     * Atomic server-side add of 1 to the article's view field; the returned Task is dropped, so
     * the caller neither waits nor sees a failure.
     */
    fun addIncrementView(id:String) {
        db.collection("article").document(id).update("view",FieldValue.increment(1))
    }
    /**
     * Same view ordering as getCategory with sort set, but across all categories.
     */
    suspend fun getTop(): MutableList<Article> {

        return  GlobalScope.async(Dispatchers.IO){
            val result = db.collection("article") .orderBy("view", Query.Direction.DESCENDING) .limit(100).get()
            result.await().toObjects(Article::class.java)
        }.await()

    }

    /**
     * Two writes in sequence: the message goes into a new auto-id document in "chat", then
     * count_msg is raised on the article whose document id is idChat as text. They are not in one
     * batch, so if the second write fails the message stays stored, and the exception from await
     * reaches the caller.
     */
    suspend fun setMsg(fmsg: FireMsg) {
        GlobalScope.async(Dispatchers.IO){
            val result = db.collection("chat").document().set(fmsg)
            result.await()
            val res = db.collection("article").document(fmsg.idChat.toString()).update("count_msg",FieldValue.increment(1))
            res.await()

        }.await()
    }

    // Starts downloading each storage item into files/hamster_1 of the app
    private suspend fun SaveFiles(listdoc: List<StorageReference>, kont:Context) {
        withContext(Dispatchers.IO) {
            listdoc.forEach {
                Log.d("SaveFiles","item  "+it.name)
                // Each item keeps only its name, so items with the same name from different
                // folders overwrite one another locally.
                val localFile = File(kont.filesDir, "/hamster_1/"+it.name)
                // The hamster_1 folder must exist before getFile can write into it.
                localFile.parentFile.mkdirs()
                Log.d("SaveFiles","localFile  "+localFile.path)
                val localFse = storageRef.child(it.path)
                Log.d("SaveFiles","localFse  "+localFse.root)
                // The download Task is not awaited, so withContext returns while the files may
                // still be arriving.
                localFse.getFile(localFile)
            }
        }
    }
    /**
     * Does nothing when no user is signed in; otherwise suspends until the write finishes and
     * throws if it fails.
     */
    suspend fun editAccount(key: String, value: String) {
        // The value goes on the signed-in user's account document, next to its other fields.
        val acc = FirebaseAuth.getInstance().uid ?: return
        db.collection("user").document(acc).set(hashMapOf(key to value), SetOptions.merge()).await()
    }
    suspend fun resgistrUserFirestore(acctF: FirebaseAuth? =null, acctG: GoogleSignInAccount? =null) {
        when {
            (acctF!=null)->{
                acctF.uid
                val photoUri = if(acctF.currentUser?.photoUrl!=null){ acctF.currentUser?.photoUrl.toString()} else{""}
                val displayName= if(acctF.currentUser?.displayName!=null){ acctF.currentUser?.displayName}else{"No name"}
            }

            (acctG!=null)->{
                val idUser= acctG.id
                val photoUri = if(acctG.photoUrl!=null){ acctG.photoUrl.toString()} else{""}
                val displayName= if(acctG.displayName!=null){ acctG.displayName}

                else{"No name"}

                val userInfo = db.collection("userInfo")
                db.runBatch { batch ->
                }.addOnCompleteListener {
                    Log.i("resgistrUserFirestore","Complete ")
                }.addOnFailureListener {
                    Log.i("resgistrUserFirestore",it.message)
                }.await()
            }
        }
    }
    fun updatePhoto(name:String, bitmap: Uri, mainPresenter:MainPresenter) {
        // The photo is stored at imagesPhoto/<name>, under the root reference.
        val storageref = storageRef.child("imagesPhoto/"+name)
        Log.d("updatePhoto23","addOnCompleteListener  $bitmap")
        // Uploading again under the same name replaces the stored photo. On success its download
        // URL is stored on the account and sent to the view.
        val task = storageref.putFile(bitmap)
        task.addOnFailureListener(UpdatePhotoFailureListener(mainPresenter))
            .addOnSuccessListener(UpdatePhotoSuccessListener(this, mainPresenter))
    }


    /**
     * Each preference is its own document user/<acc>/parametrs/<key> holding one field named key.
     * The set has no merge option, so it replaces that document. The batch holds this single write
     * and is not awaited; its outcome is only logged.
     */
    fun writePref(key: String, value: String, acc: String) {
        Log.d("writePref33","start")
        val docRef = db.collection("user").document(acc).collection("parametrs").document(key)
        val sig: MutableMap<String, String?> = HashMap()
        sig[key] = value

        db.runBatch {
            it.set(docRef, sig)
        }.addOnCompleteListener {
            Log.d("writePref33",   "succes $sig"       )
        }.addOnFailureListener {
            Log.d("writePref33",   it.message.toString()       )

        }
    }

}
