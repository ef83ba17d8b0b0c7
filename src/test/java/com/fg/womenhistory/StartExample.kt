/*
 * Publishes three articles through FirestoreDB(null).addContent with ids 1 to 3, view counts 0, 10
 * and 20, and times 0, 1000 and 2000. It then starts MainMenu and waits until the list shows three
 * rows. It prints the title, the drawer header, the drawer items and the row titles, then draws
 * the window into a 480x800 PNG under target. NATIVE graphics mode makes the drawing produce real
 * pixels.
 */
package com.fg.womenhistory

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fg.womenhistory.TestSupport.layout
import com.fg.womenhistory.TestSupport.waitUntil
import com.fg.womenhistory.ktl_util.Article
import com.google.android.material.navigation.NavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Plays the host's part: Robolectric starts the app from the manifest, an editor publishes a few
 * articles, and the main screen is printed and saved as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    @Test
    fun showMainScreen() {
        TestSupport.wipe("article")
        val editor = FirestoreDB(null)
        listOf("Ада Лавлейс", "Мария Кюри", "Валентина Терешкова").forEachIndexed { i, title ->
            editor.addContent(Article(id = i + 1, title = title, txt = "О ней", rub = "Наука", view = 10L * i, time = 1000L * i))
        }
        val activity = TestSupport.startMain()
        val list = activity.findViewById<RecyclerView>(R.id.lscards)
        waitUntil { TestSupport.rows(list) == 3 }

        println("title: " + activity.findViewById<TextView>(R.id.tvTitle).text)
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)
        val header = nav.getHeaderView(0)
        println("header: " + header.findViewById<TextView>(R.id.textView14).text)
        println("drawer: " + (0 until nav.menu.size()).joinToString { nav.menu.getItem(it).title.toString() })
        (0 until list.childCount).forEach {
            println("row: " + list.getChildAt(it).findViewById<TextView>(R.id.textView).text)
        }

        val root = activity.window.decorView
        layout(root)
        // Same 480x800 size as the layout above, so the whole laid-out window fits the bitmap.
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
