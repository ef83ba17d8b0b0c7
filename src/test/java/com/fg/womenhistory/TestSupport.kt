package com.fg.womenhistory

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.fg.womenhistory.ktl_util.Article
import com.fg.womenhistory.module_main.MainView
import com.google.firebase.firestore.FirebaseFirestore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.Collections

/** Shared steps of the tests: the stores are one per process, so each test starts by emptying them. */
object TestSupport {

    val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()

    /** Runs the main looper until cond holds; the app's loads run on Dispatchers.IO. */
    fun waitUntil(timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMs ms" }
            Thread.sleep(10)
        }
    }

    /** Lets the background work of a step finish and its posted results run. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Empties a collection whose documents are keyed by their "id" field (articles and liked copies). */
    fun wipe(path: String) {
        db.collection(path).get().result.documents.forEach { db.collection(path).document(it.get("id").toString()).delete() }
    }

    /** Writes an article as the editors' tool does: the document id is the article id. */
    fun putArticle(id: Int, rub: String = "Наука", view: Long? = 0, time: Long = id * 1000L, image: String? = null,
                   lsImg: HashMap<String, Any>? = null): Article {
        val art = Article(id = id, title = "Статья $id", txt = "Текст $id", rub = rub, view = view, like = 0,
            count_msg = 0, time = time, image = image, lsImg = lsImg)
        db.collection("article").document(id.toString()).set(art)
        return art
    }

    /** Types into the two fields of a sign-in view and taps the button. */
    fun submit(root: View, emailId: Int, passId: Int, buttonId: Int, email: String, pass: String) {
        root.findViewById<EditText>(emailId).setText(email)
        root.findViewById<EditText>(passId).setText(pass)
        root.findViewById<View>(buttonId).performClick()
        settle()
    }

    fun startMain(): MainMenu {
        val activity = Robolectric.buildActivity(MainMenu::class.java).setup().get()
        layout(activity.findViewById(R.id.lscards))
        return activity
    }

    /** Lays the view out at a phone's size, as the window would. */
    fun layout(view: View, w: Int = 480, h: Int = 800) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, w, h)
    }

    fun titles(activity: MainMenu): List<String> = activity.mainPresenter.list.map { it.title!! }

    fun rows(list: RecyclerView): Int { layout(list); return list.childCount }

    /** A MainView that records each call as its name and arguments (and those made off the main thread), to attach to a presenter. */
    class RecordingView {
        val calls: MutableList<Pair<String, List<Any?>>> = Collections.synchronizedList(ArrayList())
        val offMain: MutableList<String> = Collections.synchronizedList(ArrayList())
        val view = Proxy.newProxyInstance(MainView::class.java.classLoader, arrayOf(MainView::class.java)) { proxy, m, args ->
            when (m.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args[0]
                "toString" -> "RecordingView"
                else -> {
                    if (Looper.myLooper() != Looper.getMainLooper()) offMain.add(m.name)
                    calls.add(m.name to (args?.toList() ?: emptyList())); null
                }
            }
        } as MainView

        /** The first argument of each call of that name. */
        fun args(name: String) = calls.filter { it.first == name }.map { it.second.first() }
    }
}
