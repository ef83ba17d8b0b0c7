/*
 * Binds the presenter's article list to RecyclerView rows inflated from the row_small layout.
 * getItemCount and onBindViewHolder both read mainPresenter.list, so the adapter has to be
 * notified whenever that list changes. Each bound row shows the title, like state and count,
 * views, time, message count and a Glide-loaded image. Tapping a row hands its article back to the
 * presenter.
 */
package com.fg.womenhistory.ktl_util

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fg.womenhistory.R
import com.fg.womenhistory.module_main.MainPresenter

import java.net.MalformedURLException
import java.text.DecimalFormat

class DataAdapter(val context: Activity, private val mainPresenter: MainPresenter) : RecyclerView.Adapter<DataAdapter.ViewHolder?>() {

    init {
        Log.i("holdw76", "init: ")
    }


    private fun formatValue (value: Float) :String{
         val ss = arrayOf("","K","M", "B", "T", "P", "E")
         var f = value
        var i = 0
        while (f / 1000 >= 1) {
            f /= 1000
            i++
        }
        val df = DecimalFormat("#.##")
        return String.format("%s %s", df.format(f), ss[i]).replace(",", ".")
    }

    /**
     * Looks up each row widget once per holder. Every lookup is nullable, so binding uses ?. or !!
     * on each view.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val viewR : View? = view.findViewById(R.id.viewrow)
        val text: TextView? = view.findViewById(R.id.textView)
        val text_Aut: TextView? = view.findViewById(R.id.textView17)
        val text_like: TextView? = view.findViewById(R.id.textView22)
        val text_view: TextView? = view.findViewById(R.id.textView23)
        val text_msg: TextView? = view.findViewById(R.id.textView16)
        val time: TextView? = view.findViewById(R.id.textView27)
        val image: ImageView? = view.findViewById(R.id.img_r)
        val imAva: ImageView? = view.findViewById(R.id.imageView19)
        val imAshare: ImageView? = view.findViewById(R.id.imageView22)
        val imLike: ImageView? = view.findViewById(R.id.imLike)
        val imMsg: ImageView? = view.findViewById(R.id.imageView25)


    }

    override fun getItemCount(): Int {
        return mainPresenter.list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val article = mainPresenter.list[position]
        holder.text!!.text = article.title


        // The heart icon comes from a preference stored under "like" plus the article id. Only the
        // value "0" shows the unliked icon.
        holder.imLike?.setImageResource(if (context.getPref("like${article.id}")=="0")
        R.drawable.ic_unlike else R.drawable.ic_like )
        holder.text_like!!.text = article.like.toString()
        // A missing view count leaves the label empty; otherwise smartNumber formats it.
        holder.text_view!!.text = (if(article.view != null) article.view!!.smartNumber() else null)
        holder.time!!.text = article.time!!.convertLongToTime()
        holder.text_msg?.text = if (article.count_msg != null){
            // A zero or missing count shows an empty label rather than "0" or "null".
            if (article.count_msg ==0){
                ""
            } else article.count_msg.toString()
        } else ""

        // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on disk,
        // so a rebound row loads from the cache.
        if (holder.image != null)
            Glide.with(context)
                    .load(article.image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.image)

        // The listener captures position as of this bind and reads the list again on tap. A
        // MalformedURLException from onClickItem is only printed.
        holder.viewR?.setOnClickListener(object : View.OnClickListener{
        override fun onClick(v: View?) {
            try{
            mainPresenter.onClickItem(mainPresenter.list[position], v)
            }catch (e: MalformedURLException){
                e.printStackTrace()
            }
            Log.i("holder876", "onClick: ")
        }
    })


    }
    /**
     * attachToRoot is false because RecyclerView attaches the row itself. The layout params then
     * make the row full width, with a height that fits its content.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.row_small, parent, false)
        val params = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        view.layoutParams = params
        return ViewHolder(view)
    }

}
