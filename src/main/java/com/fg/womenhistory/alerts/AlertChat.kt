/*
 * Shows one chat, chosen by idChat, as messages in a ChatView inside a dialog, and sends new
 * messages to it. Sending builds a FireMsg from saved preferences, writes it with Fire().setMsg,
 * fetches the whole chat again and merges it through updateMsg. Single messages from the chat
 * listener go through updateItemMsg. Both paths turn a FireMsg into a Message, skip any whose send
 * time equals one already shown, and append the rest to the messages list and the view. The
 * listener starts only after the user's photo has loaded, and onStop removes it.
 */
package com.fg.womenhistory.alerts

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.fg.womenhistory.Fire
import com.fg.womenhistory.FirestoreDB
import com.fg.womenhistory.MyListener
import com.fg.womenhistory.PrefHelper
import com.fg.womenhistory.R
import com.fg.womenhistory.interf.ChatMsgListener
import com.fg.womenhistory.konstr.FireMsg
import com.github.bassaer.chatmessageview.model.Message
import com.github.bassaer.chatmessageview.view.ChatView
import com.google.firebase.firestore.ListenerRegistration
import com.koushikdutta.ion.Ion
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The dialog takes its theme from them, and idChat picks the chat that is read, listened to and
 * written.
 */
class AlertChat(internal val activity: Activity, internal val idChat: Int, them: Int) : Dialog(activity, them) {

    var mChatView: ChatView? = null
    private var me: User? = null
    private val incrUserId = 1
    internal val helper = PrefHelper()
    /**
     * Messages already shown, kept so that an incoming entry with an equal send time is not shown
     * twice.
     */
    private var messages: ArrayList<Message>? = ArrayList()
    /**
     * Read once when the dialog is built; an entry whose email equals it is drawn on the right
     * with the me user.
     */
    private val myIdEmail: String = helper.getPreference("email")
    private var menu: ArrayList<String>? = null
    private var firestoreDB: FirestoreDB? = null
    private var listener: ChatMsgListener? = null
    private var myListenerCateg: MyListener? = null
    /**
     * True while a send is in flight; it blocks a second send and drives the progress bar.
     */
    var isload = false
    private var registration: ListenerRegistration? = null
    private var stopped = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Semi-transparent black behind the chat layout.
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#86000000")))
        setContentView(R.layout.alert_chat)

        // The user's photo loads in the background (below). Until it is in, and on failure, the
        // user's messages show no avatar.
        me = User(helper.getPreference("email"), helper.getPreference("name"), null)
        mChatView = findViewById<ChatView>(R.id.chat_view)


//Set UI parameters if you need
        mChatView?.setRightBubbleColor(ContextCompat.getColor(activity, R.color.dark_grey))
        mChatView?.setLeftBubbleColor(Color.WHITE)
        mChatView?.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDarkLight))
        mChatView?.setSendButtonColor(ContextCompat.getColor(activity, R.color.dark_grey))
        mChatView?.setSendIcon(R.drawable.ic_action_send)
        mChatView?.setRightMessageTextColor(Color.WHITE)
        mChatView?.setLeftMessageTextColor(Color.BLACK)
        mChatView?.setUsernameTextColor(Color.WHITE)
        mChatView?.setSendTimeTextColor(Color.WHITE)
        mChatView?.setDateSeparatorColor(Color.WHITE)
        mChatView?.setInputTextHint("новое сообщение...")
        mChatView?.setMessageMarginTop(4)
        mChatView?.setMessageMarginBottom(4)

        // Passes each non-null message from the chat listener to updateItemMsg and drops null
        // ones.
        listener=object: ChatMsgListener {
            override fun getMsg(msg: FireMsg?) {
                if (msg != null) updateItemMsg(msg)
            }

        }

        //Click Send Button
        mChatView?.setOnClickSendButtonListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A send starts only with non-empty input and no send pending; otherwise, even
                // while a send is pending, the toast is shown.
                if ((mChatView?.inputText?.length ?: 0) > 0 && !isload) {
                    isload = true
                    showProgress(isload)
                    val msg = FireMsg()
                    msg.idChat = idChat
                    msg.msg = mChatView?.inputText
                    msg.imgProfile = helper.getPreference("photo")
                    msg.email = helper.getPreference("email")
                    msg.name = helper.getPreference("name")
                    msg.time = System.currentTimeMillis()

                    // The text is already copied into msg, so the field can be cleared before the
                    // network work starts.
                    mChatView?.inputText = ""
                    GlobalScope.launch(Dispatchers.IO) {

                        // The write comes first, so the fetch that follows can include the new
                        // message; updateMsg then adds only the entries not yet shown.
                        Fire().setMsg(msg)
                        val res = Fire().chatId(idChat)
                        withContext(Dispatchers.Main) {
                            if (res != null) updateMsg(res as ArrayList<FireMsg>)
                            // Reset on the main thread after the merge, which allows the next
                            // send.
                            isload = false
                            showProgress(isload)
                        }
                    }
                } else {
                    Toast.makeText(activity, "Введите сообщение", Toast.LENGTH_LONG).show()
                }
            }
        })

        // The chat is listened to once the photo is in, so the user's messages carry it.
        // Registered last, so mChatView and the send handler exist before any callback arrives;
        // not once the dialog is closed.
        Ion.with(activity)
            .load(helper.getPreference("photo"))
            .withBitmap()
            .asBitmap()
            .setCallback { e, b ->
                e?.printStackTrace()
                me = User(helper.getPreference("email"), helper.getPreference("name"), b)
                if (!stopped) registration = Fire().chatIdListener(idChat, listener!!)
            }
    }

    // Closing the chat stops its listener, or keeps it from starting.
    override fun onStop() {
        super.onStop()
        stopped = true
        registration?.remove()
    }

    /**
     * Shows the progress bar, fetches the whole chat on the IO dispatcher, merges it on the main
     * thread, then hides the bar.
     */
    private fun loadMsg() {
        var res: List<FireMsg>? = null

        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                showProgress(true)
            }
            res = Fire().chatId(idChat)
            Log.i("chatId1212", "res: " + (res?.size ?: 0))
            withContext(Dispatchers.Main) {
                if (res != null) updateMsg(res as ArrayList<FireMsg>)
            }
            withContext(Dispatchers.Main) {
                showProgress(false)
            }
        }
    }

    /**
     * Turns one message from the listener into a Message and shows it, unless a message with the
     * same send time is already shown.
     */
    private fun updateItemMsg(ls: FireMsg?) {
        val d = Calendar.getInstance()
        // A message with no time gets a fixed fallback time, so after the first such message the
        // rest match it and are skipped.
        d.timeInMillis = ls?.time?:1581273684196

        // For example, a message this user sent arrives through both the refetch and the listener
        // with the same time, and only the first copy is shown.
        if (messages?.indexOfFirst { it.sendTime==d }?:-1 > -1) return

        val user: User?
            if (ls?.email == myIdEmail) {
                user = me
            } else {
                // Blocking fetch per message from another user, only for an http address (an
                // e-mail account stores "0"). It runs on whichever thread calls this method.
                val bit: Bitmap? = if (ls?.imgProfile?.startsWith("http") == true) Ion.with(activity)
                    .load(ls.imgProfile)
                    .withBitmap()
                    .asBitmap()
                    .get() else null

                user = User(ls?.email, ls?.name,bit)
            }

            // A null text throws here, and so does a null me.
            val msg = Message.Builder()
                .setUser(user!!)
                .setText(ls?.msg!!)
                .setSendTime(d)
                .setRight(ls.email == myIdEmail)
                .build()

        messages?.add(msg)
        // Added to the list first, so a repeat with the same time is caught by the check above.
        mChatView?.send(msg)

    }

    /**
     * Merges a fetched chat list in its given order, adding only entries whose send time matches
     * no shown message.
     */
    internal fun updateMsg(ls: ArrayList<FireMsg>) {

        // An empty list changes nothing.
        if (ls.isEmpty()) return

        for (i in 0 until ls.size) {
            val d = Calendar.getInstance()
            d.timeInMillis = ls[i].time
            // An entry whose send time matches a shown message is skipped; later entries in ls
            // are still added.
            if (messages?.indexOfFirst { it.sendTime==d }?:-1 > -1) continue

            val user: User?
            if (ls[i].email == myIdEmail) {
                user = me
            } else {
                // Blocking fetch of the sender's photo, done only for an http address; any other
                // value leaves the avatar empty.
                val bit: Bitmap? = if (ls[i].imgProfile?.startsWith("http") == true) Ion.with(activity)
                    .load(ls[i].imgProfile)
                    .withBitmap()
                    .asBitmap()
                    .get() else null

                user = User(ls[i].email, ls[i].name,bit)
            }

            val msg = Message.Builder()
                .setUser(user!!)
                .setText(ls[i].msg!!)
                .setSendTime(d)
                .setRight(ls[i].email == myIdEmail)
                .build()

            messages?.add(msg)
            mChatView?.send(msg)
        }

    }

    fun showProgress(isShow: Boolean) {
        // The bar is looked up on each call; INVISIBLE keeps its space in the layout.
        val p: ProgressBar = findViewById(R.id.progressBar4)
        p.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
    }
}
