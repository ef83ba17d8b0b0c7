/*
 * Extension functions shared across the app, grouped around a "MyPrefs" shared-preferences store,
 * number and date formatting, file and network I/O, sharing, and fragment display. getPref and
 * setPref are the single path to "MyPrefs", and the theme, login, "next" and "second" helpers are
 * built on that stored state. getPref returns "0" for any missing key, so the helpers that call
 * toInt on a stored value treat an unset key as zero. The suspend helpers move blocking reads and
 * writes onto Dispatchers.IO and wait for the result, while the share helpers write into cacheDir
 * and hand the file out through a FileProvider URI.
 */
package com.fg.womenhistory.ktl_util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fg.womenhistory.R
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.firestore.DocumentSnapshot
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

fun String.beuteful(): String {
    val tab = arrayOf("", "K", "M", "B", "T", "P", "E")
    var x = this
    // Input that is not a whole number, or that does not fit in an Int (such as "3000000000"), is
    // returned unchanged, as is anything under 1000 ("999" stays "999").
    if (x.toIntOrNull() != null) {
        val g = x.toInt() / 1000
        if (g >= 1) {
            val decimalFormat = DecimalFormat("#.##")
            // Thousands take K and millions M: "2500" -> "2.5 K", "2500000" -> "2.5 M".
            val m = if (g / 1000 >= 1) 2 else 1
            // The comma is replaced because DecimalFormat uses the default locale, which may use a
            // comma as the decimal separator. Only the K and M entries of tab can be reached here.
            x = String.format("%s %s", decimalFormat.format(x.toInt() / Math.pow(1000.0, m.toDouble())), tab[m]).replace(",", ".")
        }

    }
    return x
}

fun ByteArray.byteArrayToBitmap(): Bitmap? {
    // Returns null when the bytes cannot be decoded as an image.
    return BitmapFactory.decodeByteArray(this, 0, this.size)
}

fun Context.clearPref() {
    val mSettings = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
    val editor = mSettings.edit()
    // Removes every key in "MyPrefs", including theme, email, "next" and "second". Afterwards
    // getPref returns "0" for all of them, so the default theme is used and isRegistr is false.
    editor.clear()
    editor.apply()

}

@SuppressLint("SimpleDateFormat")
fun Long.convertLongToTime(): String {
    // Returns a fixed label for today and another for yesterday. Any other time is formatted as
    // the day, a space, then the month, a dot and a two-digit year.
    if (DateUtils.isToday(this))
        return "Сегодня"
    val today = Calendar.getInstance()
    val date = Date(this)
    // Yesterday is found by stepping one day back and comparing both year and day-of-year, so the
    // check holds across a year boundary.
    today.add(Calendar.DAY_OF_YEAR, -1)
    val dateOfTime = Calendar.getInstance()
    dateOfTime.time = date
    if (today.get(Calendar.YEAR) == dateOfTime.get(Calendar.YEAR) &&
            today.get(Calendar.DAY_OF_YEAR) == dateOfTime.get(Calendar.DAY_OF_YEAR)
    )
        return "Вчера"
    return SimpleDateFormat("dd MM.yy").format(date)
}

fun File.copyInputStreamToFile(inputStream: InputStream) {
    // outputStream() truncates an existing file, and use closes it even if the copy throws.
    this.outputStream().use { fileOut ->
        inputStream.copyTo(fileOut)
    }
}

suspend fun Activity.copyToCacheByte(byteArray: ByteArray, fileName: String): File =
        GlobalScope.async(Dispatchers.IO) {
            // The file is written under cacheDir with the given name and overwrites any earlier
            // file of that name. Exceptions from the write come back through await.
            File(cacheDir, fileName).apply {
                copyInputStreamToFile(ByteArrayInputStream(byteArray))
            }
        }.await()

suspend fun Context.fetchByte(url: String): ByteArray =
        GlobalScope.async(Dispatchers.IO) {
            // Reads the whole response into memory on the IO dispatcher. Network errors are thrown
            // to the caller through await.
            URL(url).readBytes()
        }.await()

fun Float.formatValue(): String? {
    val tab = arrayOf("", "K", "M", "B", "T", "P", "E")
    var x = this
    var g = 0
    // Divides by 1000 until the value drops below 1000. For example, 1500000f goes to 1500 with
    // g=1, then to 1.5 with g=2, giving "1.5 M". A value under 1000 gets an empty suffix and keeps
    // the trailing space from the format.
    while (x / 1000 >= 1) {
        x /= 1000
        g++
    }
    val decimalFormat = DecimalFormat("#.##")
    return String.format("%s %s", decimalFormat.format(x), tab[g])
}

@SuppressLint("SimpleDateFormat")
fun Context.getCurrentDate(): String {
    // The same yyyy-MM-dd form is what isNextDay compares against the stored "second" value.
    val formatter = SimpleDateFormat("yyyy-MM-dd")
    return formatter.format(Date())
}

fun Calendar.getDayMinus(days: Int): Long {
    // Mutates the receiver calendar, so calling it twice on the same instance subtracts twice.
    this.add(Calendar.DAY_OF_YEAR, -days)
    return this.timeInMillis
}

fun Context.getGSO(): GoogleSignInOptions {
    return GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
}

fun Context.getPref(key: String): String {
    // The !! cannot fail because a non-null default is passed. The default "0" is what lets the
    // numeric helpers read an unset key as zero.
    return this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
            .getString(key, "0")!!
}

fun Context.getThem(): Int {
    // Each branch reads the preference again. A stored value that is not numeric makes toInt throw
    // NumberFormatException. Value 2 maps to AppTheme7, and 0, unset or any other number maps to
    // AppTheme.
    return when {
        getPref("thems").toInt() == 1 -> {
            R.style.AppTheme2
        }
        getPref("thems").toInt() == 2 -> {
            R.style.AppTheme7
        }
        getPref("thems").toInt() == 3 -> {
            R.style.AppTheme3
        }
        getPref("thems").toInt() == 4 -> {
            R.style.AppTheme4
        }
        getPref("thems").toInt() == 5 -> {
            R.style.AppTheme5
        }
        getPref("thems").toInt() == 6 -> {
            R.style.AppTheme6
        }
        else -> R.style.AppTheme
    }
}

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    // Passing this as the parent lets the layout's params be resolved, while attachToRoot defaults
    // to false so the caller adds the view.
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

fun String.intOrString(): Any {
    // "12" becomes the Int 12, while "1.5" or "abc" stays a String.
    return this.toIntOrNull() ?: this
}

fun Context.isAdmin(): Boolean {
    // True only when the stored email equals one of two fixed addresses.
    return getPref("email") == "admin.one@mail.example" ||
            getPref("email") == "admin.two@mail.example"
}

fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // On Q and later, the result is true only if the active network reports a cellular, Wi-Fi
        // or Ethernet transport. A missing network or any other transport falls through to false.
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (capabilities != null) {
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    return true
                }
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    return true
                }
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    return true
                }
            }
        }
    } else {
        // Before Q, the older NetworkInfo connected flag is used instead.
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            return true
        }
    }
    return false
}

fun Context.isNext(): Boolean {
    // Together with toNext, which cycles the counter 0, 1, 2, this is true on one call in every
    // three.
    return getPref("next").toInt() == 0
}

fun Context.isNextDay(): Boolean {
    // An unset "second" reads as "0", which never equals a date, so the first check counts as a
    // new day.
    return getPref("second") != getCurrentDate()
}

fun Context.isRegistr(): Boolean {
    // Unset email reads as "0", so a user counts as registered only once an address containing "@"
    // has been stored.
    return getPref("email").contains("@")
}

fun Context.nameAccount(): String {
    return getPref("email")
}

fun Context.saveFavorID(lst: List<Article>) {
    lst.forEachIndexed { index, article ->
        println("$index: $article")
        // Only keys reading "0", which includes unset ones, are set to "1". Any other stored value
        // is left as it is.
        if (getPref("like" + article.id) == "0")
            setPref("like" + article.id, "1")
    }
}

fun Context.saveImage(image: Bitmap): Uri? {
    val imagePath = File(this.cacheDir, "images")
    var uri: Uri? = null
    try {
        imagePath.mkdirs()
        // A single fixed file name means each call overwrites the previous shared image. PNG is
        // lossless, so the quality argument has no effect.
        val file = File(imagePath, "shared_image.png")
        val fOut = FileOutputStream(file)
        image.compress(Bitmap.CompressFormat.PNG, 90, fOut)
        fOut.flush()
        fOut.close()
        // The authority must match a FileProvider declared for the app whose paths cover
        // cache/images. On IOException the function returns null.
        uri = FileProvider.getUriForFile(this, "com.fg.womenhistory.fileprovider", file)
    } catch (e: IOException) {
        Log.d("saveImage", "IOException while trying to write file for sharing: " + e.message)
    }
    return uri
}

fun Context.setPref(key: String, data: String) {
    this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
            .edit()
            .putString(key, data)
            .apply()
}

/**
 * Applies the same number-to-style mapping as getThem. On an Activity this has to run before its
 * views are inflated to take effect.
 */
fun Context.setThem() {
    when {
        getPref("thems").toInt() == 1 -> {
            this.setTheme(R.style.AppTheme2)
        }
        getPref("thems").toInt() == 2 -> {
            this.setTheme(R.style.AppTheme7)
        }
        getPref("thems").toInt() == 3 -> {
            this.setTheme(R.style.AppTheme3)
        }
        getPref("thems").toInt() == 4 -> {
            this.setTheme(R.style.AppTheme4)
        }
        getPref("thems").toInt() == 5 -> {
            this.setTheme(R.style.AppTheme5)
        }
        getPref("thems").toInt() == 6 -> {
            this.setTheme(R.style.AppTheme6)
        }
        else -> this.setTheme(R.style.AppTheme)
    }
}

fun FragmentManager.setupShowMain(tag: String, frag: Fragment) {
    val transaction = this.beginTransaction()
    transaction.setCustomAnimations(
            R.anim.slide_in_left,
            R.anim.slide_out_left,
            R.anim.slide_in_left,
            R.anim.slide_out_left
    )
    // Replaces whatever is in mainFraim and records the change on the back stack, so Back returns
    // to the previous fragment.
    transaction.replace(R.id.mainFraim, frag, tag)
    transaction.addToBackStack(null)
    // After state is saved, commit would throw IllegalStateException. The fallback commits anyway,
    // at the risk of the change being lost if the activity is restored.
    if (!this.isStateSaved) {
        transaction.commit()
    } else {
        transaction.commitAllowingStateLoss()
    }
}

fun Activity.shareContent(art: Article, im: Bitmap?) {
    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = "image/*"
    val shareBodyText = ("Приложение " + getString(R.string.app_name)
            + " : https://play.google.com/store/apps/details?id=" + this.packageName)

    shareIntent.putExtra(Intent.EXTRA_SUBJECT, art.title)
    shareIntent.putExtra(Intent.EXTRA_TEXT, art.txt + "\n                " + shareBodyText)

    if (im != null)
        // saveImage can return null, in which case the stream extra is null.
        shareIntent.putExtra(Intent.EXTRA_STREAM, this.saveImage(im))
    startActivity(Intent.createChooser(shareIntent, "Поделится"))
}

fun Activity.shareFile(file2: File, article: Article) {

    val uri = FileProvider.getUriForFile(this, "com.fg.womenhistory.fileprovider", file2)
    val pdfMime = "image/*"
    val txt = ("<h1 style=color: #5e9ca0;><span style=background-color: #ffffff; color: #808080;><strong>"
            + article.title + "</strong></span></h1><p style=text-align: left;>" + article.txt
            + "</p><h2 style=color: #2e6c80;>&nbsp;&nbsp;</h2><p><strong>&nbsp;</strong></p>")
    val intent = Intent(Intent.ACTION_VIEW)

    intent.setDataAndType(uri, pdfMime)
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(txt))
    // Read and write access to the URI is granted explicitly to every package with an activity
    // that can handle this intent.
    val resInfoList = this.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    for (resolveInfo in resInfoList) {
        this.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // Assigning flags replaces the read-grant flag added above, so access relies on the
    // grantUriPermission calls.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    try {
        this.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(this, "No handler for this type of file.", Toast.LENGTH_LONG).show()
    }
}

fun Context.shareMe() {
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, "Приложение " + this@shareMe.resources.getString(R.string.app_name)
                + " : https://play.google.com/store/apps/details?id=" + this@shareMe.packageName)
        type = "text/plain"
    }
    // The text intent is started directly without a chooser.
    this.startActivity(sendIntent)
}

fun FragmentManager.showBottom(tag: String, fragment: BottomSheetDialogFragment) {
    val frag: Fragment? = this.findFragmentByTag(tag)
    // A new sheet is shown only when none with this tag exists or the existing one is not visible,
    // which avoids stacking duplicates.
    if (frag == null || !(frag.isVisible)) {
        fragment.show(this, tag)
    }
}

fun Long.smartNumber(): String {
    // Integer division truncates, so 2500000 gives "2m" with no decimal. 2500 gives "2.5k" and 999
    // stays "999". Negative values get a leading minus through abs.
    val million: Long = this / 1000000
    if (abs(million) >= 1) {
        return million.toString() + "m"
    } else {
        val thousand: Long = this / 1000
        if (abs(thousand) >= 1) {
            return String.format("%.1f", this / 1000.toDouble()).replace(",", ".") + "k"
        } else {
            return this.toString()
        }
    }
}

fun Context.thems(): Int {
    // Same mapping as getThem, including value 2 leading to AppTheme7.
    return when {
        getPref("thems").toInt() == 1 -> {
            R.style.AppTheme2
        }
        getPref("thems").toInt() == 2 -> {
            R.style.AppTheme7
        }
        getPref("thems").toInt() == 3 -> {
            R.style.AppTheme3
        }
        getPref("thems").toInt() == 4 -> {
            R.style.AppTheme4
        }
        getPref("thems").toInt() == 5 -> {
            R.style.AppTheme5
        }
        getPref("thems").toInt() == 6 -> {
            R.style.AppTheme6
        }
        else -> R.style.AppTheme
    }
}

// Only logs the documents; the returned list stays empty.
fun List<DocumentSnapshot>.toArticleList(): ArrayList<Article> {
    println("toArticleList ${this.size}")
    val list = ArrayList<Article>()
    forEach {
        println("forEach ${it.get("id")}")
    }
    return list
}

// Cycles the "next" counter through 0, 1, 2.
fun Context.toNext() {
    // An unset key starts from 0 and stores "1". A non-numeric stored value makes toInt throw.
    var next = getPref("next").toInt()
    if (next == 2)
        setPref("next", "0")
    else {
        next++
        setPref("next", "$next")
    }
}

fun Context.ver(): String {
    try {
        val pInfo = this.packageManager.getPackageInfo(this.packageName, 0)
        // If the package lookup fails, "." is returned instead of a version name.
        return pInfo.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        return "."
    }
}
