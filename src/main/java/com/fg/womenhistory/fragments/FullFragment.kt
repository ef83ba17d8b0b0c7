/*
 * Shows one article in full: an image pager with a page indicator, the title and text, like and
 * view counts, and buttons for sharing, chat, liking and font size. Every view is filled and every
 * listener is set in onViewCreated from mainPresenter.article as it stands at that moment, and
 * loadSize runs last to apply the stored text size. The pager's pages come from lsImages, which
 * the adapter shares with this fragment together with a tap listener that opens the article image
 * full-screen in imfFull. A like goes through FirestoreDB.actionLike and comes back through
 * MyListener, which updates the icon, the count and the per-article preference "like<id>".
 */
package com.fg.womenhistory.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fg.womenhistory.Fire
import com.fg.womenhistory.FirestoreDB
import com.fg.womenhistory.MainMenu
import com.fg.womenhistory.MyListener
import com.fg.womenhistory.R
import com.fg.womenhistory.alerts.AlertChat
import com.fg.womenhistory.ktl_util.byteArrayToBitmap
import com.fg.womenhistory.ktl_util.fetchByte
import com.fg.womenhistory.ktl_util.getPref
import com.fg.womenhistory.ktl_util.getThem
import com.fg.womenhistory.ktl_util.isNetworkAvailable
import com.fg.womenhistory.ktl_util.isRegistr
import com.fg.womenhistory.ktl_util.setPref
import com.fg.womenhistory.ktl_util.shareContent
import com.fg.womenhistory.ktl_util.showBottom
import com.fg.womenhistory.module_main.MainPresenter
import com.fg.womenhistory.module_main.ResultUpdate
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The presenter is optional so the same class serves newInstance, which passes one, and system
 * recreation, which passes none.
 */
class FullFragment(presenter: MainPresenter? = null) : Fragment() {
    // The system restores the fragment through the no-argument constructor; it then uses the
    // presenter of the screen it is shown on.
    val mainPresenter: MainPresenter by lazy { presenter ?: (requireActivity() as MainMenu).mainPresenter }
    /**
     * Created anew in onViewCreated and null before that; the like handler dereferences it with
     * !!, so it must not run before the view exists.
     */
    var firestoreDB: FirestoreDB? = null
    private var pagerAdapter: MyFragmentPagerAdapter? = null
    /**
     * Zero-based index of the selected pager page, kept only to build the one-based indicator
     * text.
     */
    private var pos: Int = 0
    /**
     * The same list object is handed to the pager adapter, so it must be filled before the adapter
     * is created; sharing always reads element 0.
     */
    var lsImages = ArrayList<String>()


    // Shortens large counts, e.g. 1500 -> "1.5 k"
    private fun formatValue(value: Float): String {
        val suffixes = arrayOf("", "k", "m", "B", "T", "P", "E")
        var index = 0
        var newValue = value

        // Divides by 1000 until the value drops below 1000, counting steps to pick the suffix,
        // e.g. 2,500,000 -> 2500 -> 2.5 with index 2, giving "2.5 m"; values under 1000 keep the
        // empty suffix and end in a space.
        while ((newValue / 1_000).toInt() >= 1) {
            newValue /= 1_000
            index++
        }

        // "#.##" keeps at most two decimals and drops trailing zeros, so 1234 becomes 1.234 and
        // prints as "1.23".
        val df = DecimalFormat("#.##")
        var valueresult = String.format("%s %s", df.format(newValue), suffixes[index])
        // DecimalFormat follows the default locale, whose decimal separator can be a comma; this
        // forces a dot.
        valueresult = valueresult.replace(",", ".")
        return valueresult
    }

    // Applies the text size stored in the preferences
    fun loadSize() {
        // The stored value must parse as an integer; 0 to 3 pick increasingly large dimensions,
        // and any other number leaves the current size unchanged.
        val res = requireContext().getPref("sz_text").toInt()
        Log.i("loadswize23", "res: " + res)

        when (res) {
            0 -> requireView().findViewById<TextView>(R.id.text_view).textSize =
                requireContext().resources.getDimension(R.dimen._5sdp)

            1 -> requireView().findViewById<TextView>(R.id.text_view).textSize =
                requireContext().resources.getDimension(R.dimen._6sdp)

            2 -> requireView().findViewById<TextView>(R.id.text_view).textSize =
                requireContext().resources.getDimension(R.dimen._7sdp)

            3 -> requireView().findViewById<TextView>(R.id.text_view).textSize =
                requireContext().resources.getDimension(R.dimen._8sdp)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflated without attaching, because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.lay_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firestoreDB = FirestoreDB(null)

        requireView().findViewById<Button>(R.id.bt_size_font).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imageViewshare).visibility = View.VISIBLE

        // Called with the article id as text, which reads "null" when there is no article.
        val fire = Fire()
        fire.addIncrementView(mainPresenter.article?.id.toString())

        // Starts as an empty map and is replaced by the article's map, which may itself be null.
        var lsImg: Map<String, Any?>? = mutableMapOf()
        if (mainPresenter.article != null) {

            lsImg = mainPresenter.article!!.lsImg
        }
        // A non-empty image map fills the pager with its values in the map's iteration order;
        // otherwise the article's single image is used, and only for a non-zero id. A recreated
        // view starts from an empty list.
        lsImages.clear()
        if (lsImg != null && lsImg.isNotEmpty()) {
            for ((k, v) in lsImg) {
                val result = "$k/$v"

                println(result)
                // Only the map's values become pages; keys appear only in the printed line.
                lsImages.add(v.toString())
            }
        } else {
            Log.i("getImages3", "onCreateView: ")

            if (mainPresenter.article != null) {
                if (mainPresenter.article!!.id != 0) {
                    // The single image becomes the only page; a zero id or a missing article
                    // leaves the pager empty.
                    lsImages.add(mainPresenter.article!!.image!!)
                }

            }
        }
        // Whichever page is tapped, this loads the article's main image into the full-screen view,
        // not the page's own image.
        var tapListener = object : onTap {
            override fun onClick() {


                Log.i("onTap", "osView: ")
                requireView().findViewById<ImageView>(R.id.imfFull).visibility = View.VISIBLE
                // DiskCacheStrategy.ALL caches both the original and the resized image, so
                // reopening the same picture can skip the network.
                Glide.with(requireActivity()).load(mainPresenter.article!!.image!!)
                    .diskCacheStrategy(
                        DiskCacheStrategy.ALL
                    ).into(
                        requireView().findViewById<ImageView>(
                            R.id.imfFull))
            }
        }
        // Tapping the full-screen image hides it again and uncovers the pager.
        requireView().findViewById<ImageView>(R.id.imfFull).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {

                    requireView().findViewById<ImageView>(R.id.imfFull).visibility = View.GONE
                }
            }
        )


        // Uses the child fragment manager, which ties whatever the adapter hosts to this
        // fragment's lifecycle.
        pagerAdapter = MyFragmentPagerAdapter(
            childFragmentManager,
            lsImages,
            tapListener

        )
        requireView().findViewById<ViewPager>(R.id.flip_lay).apply {
            adapter = pagerAdapter
        }


        requireView().findViewById<ViewPager>(R.id.flip_lay).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    Log.i("lsImagesw", lsImages.size.toString())
                }
            })
        }





        requireView().findViewById<ImageView>(R.id.imageViewshare).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The download needs a connection; without one the presenter's view state
                    // shows a message and nothing is fetched.
                    if (requireContext().isNetworkAvailable()) {
                        // Runs in lifecycleScope on the IO dispatcher, so downloading and decoding
                        // stay off the main thread and are cancelled when the fragment is
                        // destroyed.
                        this@FullFragment.lifecycleScope.launch(Dispatchers.IO)
                        {
                            // Always shares the first image, whatever page is on screen.
                            val bytes = requireActivity().fetchByte(lsImages[0])
                            Log.i("imageViewshare", bytes.size.toString())
                            val originalPic = bytes.byteArrayToBitmap()
                            // Returns to the main thread before starting the share, because
                            // shareContent works with the activity; with no article, the download
                            // happens but nothing is shared.
                            withContext(Dispatchers.Main) {
                                mainPresenter.article?.let {
                                    requireActivity().shareContent(it, originalPic
                                    )
                                }

                            }
                        }


                    } else {
                        mainPresenter.viewState.showMessage("Проверьте соединение сети!")
                    }


                }
            }

        )


        requireView().findViewById<TextView>(R.id.tvIndicator).apply {

            // The indicator starts at the first page; with an empty list it reads "1/0".
            text = String.format("1/%d", lsImages.size)
        }




        requireView().findViewById<ViewPager>(R.id.flip_lay)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int, positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {
                }

                override fun onPageSelected(position: Int) {
                    Log.i("onPageSelected", "onPageSelected: " + position)
                    pos = position

                    requireView().findViewById<TextView>(R.id.tvIndicator).apply {

                        // Converts the zero-based position to the shown number, e.g. position 2 of
                        // 5 images gives "3/5".
                        text = String.format("%d/%d", pos + 1, lsImages.size)
                    }

                }

                override fun onPageScrollStateChanged(state: Int) {}
            })






        requireView().findViewById<ImageView>(R.id.imageView7).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    Log.i("wwe3w7", "onViewCreated: ")
                    // Chat needs registration and an article with a non-zero id; otherwise a toast
                    // explains the requirement, or nothing happens.
                    if (requireContext().isRegistr()) {
                        if (mainPresenter.article != null) {
                            if (mainPresenter.article?.id != 0) {


                                AlertChat(
                                    requireActivity(),
                                    mainPresenter.article!!.id,
                                    requireContext().getThem()
                                ).show()
                            }
                        }
                    } else {
                        Toast.makeText(
                            requireContext(),
                            resources.getString(R.string.notregistration_chat),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

            })

        //imgLike_f
        requireView().findViewById<ImageView>(R.id.imgLike_f).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    Log.i("imgLike_f", "onViewCreated: ")
                    // Read before actionLike, which sets like = 1 on the article it copies.
                    val likes: Int? = mainPresenter.article?.like
                    val listener = object : MyListener {
                        override fun onclick(res: Int) {
                            // A result of -1 means the article is now unliked; any other value
                            // means liked.
                            if (res == -1) {

                                requireView().findViewById<ImageView>(R.id.imgLike_f)
                                    .setImageResource(R.drawable.ic_unlike)

                            } else {
                                requireView().findViewById<ImageView>(R.id.imgLike_f)
                                    .setImageResource(R.drawable.ic_like)
                            }
                            if (res == -1) {


                                // The count comes from the value captured before the call, e.g. 10
                                // likes gives 9 on unlike and 11 on like, no matter what
                                // actionLike did to the article.
                                mainPresenter.article!!.like = likes!! - 1
                            } else {


                                mainPresenter.article!!.like = likes!! + 1
                            }
                            // Stores "0" or "1" under "like" plus the id, which sets the icon the
                            // next time this view is created.
                            requireContext().setPref("like" + mainPresenter.article!!.id,
                                if (res == -1)
                                    "0"
                                else "1"
                            )

                            requireView().findViewById<TextView>(R.id.tv_like)
                                .apply {
                                    text = mainPresenter.article!!.like.toString()
                                }


                        }
                    }
                    // Registration is judged here by the stored email containing "@", not by
                    // isRegistr as in the chat handler; unregistered users get the auth alert and
                    // a toast instead.
                    if (requireContext().getPref("email")!!.contains("@")) {

                        firestoreDB!!.actionLike(listener, mainPresenter.article)
                    } else {
                        Log.i("imgLike_f", "NOTREG: ")
                        mainPresenter.viewState.updateInfo(ResultUpdate.AuthAlert())
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.notregistration), Toast.LENGTH_LONG
                        ).show()
                    }


                }
            })
        val outPut =
            resources.getStringArray(R.array.rubr)
        // Counts, title, text and like icon are filled only for an existing article with a
        // non-zero id; otherwise those views keep their layout contents.
        if (mainPresenter.article != null) {
            if (mainPresenter.article!!.id != 0) {
                requireView().findViewById<TextView>(R.id.tv_like).apply {
                    var like = "0"
                    if (mainPresenter.article!!.id != 0) {

                        like = mainPresenter.article!!.like.toString()
                    }


                    text = like
                }
                requireView().findViewById<TextView>(R.id.tv_view).apply {
                    var v: String? = null
                    if (mainPresenter.article!!.id != 0) {
                        // A null view count leaves v null, which the TextView shows as empty;
                        // otherwise formatValue shortens it, e.g. 250000 becomes "250 k".
                        var v1 = mainPresenter.article!!.view
                        if (v1 != null) {
                            v = formatValue(v1.toFloat())
                        }
                    } else {
                        v = "0"
                    }
                    text = v
                }

                requireView().findViewById<TextView>(R.id.text_title).apply {

                    text = mainPresenter.article!!.title
                }

                requireView().findViewById<TextView>(R.id.text_view).apply {


                    text = mainPresenter.article!!.txt
                }

                //imgLike_f
                // Any stored value other than "0" shows the liked icon.
                val likeIcon = if (requireContext().getPref("like" + mainPresenter.article!!.id) == "0") {
                    R.drawable.ic_unlike
                } else {
                    R.drawable.ic_like
                }

                requireView().findViewById<ImageView>(R.id.imgLike_f)
                    .setImageResource(likeIcon)

            }

        }


        //sz_font

        requireView().findViewById<Button>(R.id.bt_size_font).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    val sizeListener = object : MyListener {
                        override fun onclick(res: Int) {
                            Log.i("listener", "res: ")
                            loadSize()
                        }

                    }
                    // Opens the size sheet under the tag "sz_font"; when its listener fires,
                    // loadSize rereads the preference, so the sheet has to store the new size
                    // before calling it.
                    childFragmentManager.showBottom("sz_font", BS_SizeFont(sizeListener))
                }
            }

        )

        // Applied last, after the text has been set, so the stored size holds from the first
        // frame.
        loadSize()
    }


    companion object {



        @JvmStatic
        fun newInstance(mainPresenter: MainPresenter) = FullFragment(mainPresenter)
    }
}
