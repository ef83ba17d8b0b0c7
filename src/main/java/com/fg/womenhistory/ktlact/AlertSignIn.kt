/*
 * A themed dialog collects an email and password and hands sign-in, registration or Google sign-in
 * requests to the ListenerSignIn the caller supplies. The init block stores the activity and
 * listener and takes the application context. onCreate inflates the layout, hides the progress bar
 * and wires three click handlers. The two email buttons check the input and either show the bar
 * and call the listener or show a long toast. dispatchTouchEvent hides the soft keyboard when a
 * tap or drag ends outside the focused EditText.
 */
package com.fg.womenhistory.ktlact

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.fg.womenhistory.ImageLoader
import com.fg.womenhistory.R
import com.fg.womenhistory.sign.ListenerSignIn
import com.google.android.gms.common.SignInButton

/**
 * The listener may be passed as null, but every button handler dereferences it with !!, so it must
 * be non-null before any button is clicked.
 */
class AlertSignIn(activity: Activity, listenerSignIn: ListenerSignIn?) : Dialog(activity, R.style.AppThemeAlert) {
    /**
     * Holds the application context rather than the activity, taken from the activity in init.
     */
    val cnt: Context
    private val listenerSignIn: ListenerSignIn?
    private val activity: Activity
    private var isLoad = false

    private lateinit var title: TextView
    var title_cv: TextView? = null
    var text_cv: TextView? = null
    var image_cv: ImageView? = null
    private lateinit var image: ImageView
    private lateinit var tvText: TextView

    var bitmap: Bitmap? = null
    private lateinit var menu: ArrayList<String>
    private var sizeText = 0f

    private lateinit var bar: ProgressBar

    private lateinit var imageLoader: ImageLoader

    // Прячет клавиатуру при касании вне поля ввода
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_UP and ACTION_MOVE are handled, and only while an EditText holds focus.
        // Every other event passes straight through.
        val view = currentFocus
        if (view != null && (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) && view is EditText) {
            val className = view.javaClass.name
            // Views whose class lives in the android.webkit package are left alone.
            if (!className.startsWith("android.webkit.")) {
                val scrcoords = IntArray(2)
                view.getLocationOnScreen(scrcoords)
                // rawX minus the view's screen x gives the offset inside the view, and adding left
                // puts it in the parent's coordinates. For example, with the view at screen x 100,
                // left 20 and rawX 150, x is 70, which is inside if right is at least 70.
                val x = ev.rawX + view.left - scrcoords[0]
                val y = ev.rawY + view.top - scrcoords[1]
                // The keyboard is hidden only when the point falls outside the view's left, right,
                // top and bottom bounds.
                if (x < view.left || x > view.right || y < view.top || y > view.bottom) (this.activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(this.window!!.decorView.applicationWindowToken, 0)
            }
        }
        // The event always continues to the dialog's views, whether or not the keyboard was
        // hidden.
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window gets a translucent black backdrop in place of the theme's background.
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#86000000")))
        setContentView(R.layout.alert_sign)
        val signInButton = findViewById<SignInButton>(R.id.sign_in_button)
        bar = findViewById(R.id.progressBar)
        val ed_email = findViewById<EditText>(R.id.ed_email)
        val ed_email_pass = findViewById<EditText>(R.id.ed_email_pass)
        val reg = findViewById<Button>(R.id.reg)
        val sign_in = findViewById<Button>(R.id.sign_in)

        // The bar stays hidden until a request starts, and nothing in this class hides it again
        // afterwards.
        bar.visibility = View.INVISIBLE
        reg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val pass = ed_email_pass.getText().toString()
                val email = ed_email.getText().toString()

                if (email.length > 4 && email.contains("@")) {
                    if (pass.length > 4) {
                        bar.visibility = View.VISIBLE
                        listenerSignIn!!.RegEmail(email, pass)
                    } else {
                        Toast.makeText(activity, activity.resources.getString(R.string.pasw_have_more), Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(
                        activity, activity.resources.getString(R.string.email_have_more),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        })
        // This handler applies the same checks as registration but calls SignEmail instead of
        // RegEmail.
        sign_in.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val pass = ed_email_pass.getText().toString()
                val email = ed_email.getText().toString()

                if (email.length > 4 && email.contains("@")) {
                    if (pass.length > 4) {
                        bar.visibility = View.VISIBLE
                        listenerSignIn!!.SignEmail(email, pass)
                    } else {
                        Toast.makeText(activity, activity.resources.getString(R.string.pasw_have_more), Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(
                        activity, activity.resources.getString(R.string.email_have_more),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        })
        // Google sign-in skips the field checks entirely.
        signInButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                bar.visibility = View.VISIBLE
                listenerSignIn!!.SignGoogle()
            }
        })
    }

    companion object {
        private val LOG_TAG: String? = null
    }

    /**
     * Init runs after the field declarations and assigns the vals declared without initializers.
     * activity must be set before cnt, which is derived from it.
     */
    init {
        this.activity = activity
        this.listenerSignIn = listenerSignIn
        cnt = this.activity.applicationContext
    }
}
