/*
 * Shows one image page. The page number and image URL are kept in the fragment arguments and read
 * back in onCreate. The image loads through Glide with disk caching only when the URL starts with
 * "http", and tapping a loaded image calls the onTap callback. newInstance creates the arguments
 * bundle, so setArt must follow it for the URL to be stored there.
 */
package com.fg.womenhistory.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fg.womenhistory.R

// The system restores a page through the no-argument constructor: its image then comes from the
// arguments, and tapping it does nothing.
class PageFragment(val onTap: onTap? = null): Fragment() {
    var pageNumber: Int = 0
    var backColor: Int = 0
    private var art_: String? = null

    fun setArt(art: String?) {
        art_ = art
        // onCreate reads art_ back from the arguments, so a value kept only in the field would be
        // overwritten.
        arguments?.putString(ARGUMENT_ART, art)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws without a bundle; newInstance always supplies one.
        pageNumber = requireArguments().getInt(ARGUMENT_PAGE_NUMBER)
        art_ = requireArguments().getString(ARGUMENT_ART)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view= inflater.inflate(R.layout.img_fragment,null)
        val iv = view.findViewById<ImageView>(R.id.imageView9)
        // A null URL or one not starting with "http" leaves the image empty and not clickable.
        if (art_ != null)
            if (art_!!.startsWith("http")) {
                Log.i("PageFragment323", "onCreateView: " + art_)
                Glide.with(requireActivity())
                        .load(art_)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(iv)

                iv.setOnClickListener {
                    Log.i("tvPage3", "onCreateView: ")
                    onTap?.onClick()
                }
            }

        return view
    }

    companion object {
        const val ARGUMENT_PAGE_NUMBER = "arg_page_number"
        const val ARGUMENT_ART = "arg_art"

        /**
         * Stores only the page number; the image URL is added later through setArt.
         */
        fun newInstance(page: Int,onTap: onTap): PageFragment {
            val fragment = PageFragment(onTap)
            val args = Bundle()
            args.putInt(ARGUMENT_PAGE_NUMBER, page)
            fragment.arguments = args
            return fragment
        }
    }
}
