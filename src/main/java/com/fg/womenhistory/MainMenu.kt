/*
 * Shows a paged list of articles that MainPresenter loads, and lets the user switch between fresh,
 * popular, rubric and favourite lists from a drawer menu and a slide-down PageFilter panel. Loads
 * start in reloadData, which calls the presenter on an IO coroutine; the presenter answers through
 * the MainView callbacks (progress, setDataApi, lastIndex, updateInfo), which switch to the main
 * thread for view work. The isload flag is set by reloadData and cleared by setDataApi, and the
 * isLoad flag mirrors the presenter's progress; together they keep scrolling from starting
 * overlapping fetches. Google and email sign-in go through FirebaseAuth, and the resulting account
 * details are stored in preferences that updateUI reads to fill the drawer header. initView needs
 * the layout that onCreate inflates and the injected presenter, and it also sets up the banner and
 * interstitial ads.
 */
package com.fg.womenhistory

import android.Manifest
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.GravityCompat
import androidx.core.view.MenuItemCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ui.AppBarConfiguration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.arellomobile.mvp.MvpAppCompatActivity
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fg.womenhistory.alerts.AlertColorStyle
import com.fg.womenhistory.fragments.BSAuth
import com.fg.womenhistory.fragments.FullFragment
import com.fg.womenhistory.fragments.PageFilter
import com.fg.womenhistory.fragments.ResultSignIn
import com.fg.womenhistory.ktl_util.Article
import com.fg.womenhistory.ktl_util.DataAdapter
import com.fg.womenhistory.ktl_util.LinearLayoutManagerWrapper
import com.fg.womenhistory.ktl_util.clearPref
import com.fg.womenhistory.ktl_util.getCurrentDate
import com.fg.womenhistory.ktl_util.getPref
import com.fg.womenhistory.ktl_util.getThem
import com.fg.womenhistory.ktl_util.isRegistr
import com.fg.womenhistory.ktl_util.nameAccount
import com.fg.womenhistory.ktl_util.setPref
import com.fg.womenhistory.ktl_util.setThem
import com.fg.womenhistory.ktl_util.setupShowMain
import com.fg.womenhistory.ktl_util.shareMe
import com.fg.womenhistory.ktl_util.showBottom
import com.fg.womenhistory.ktl_util.toNext
import com.fg.womenhistory.ktl_util.ver
import com.fg.womenhistory.ktlact.AlertSignIn
import com.fg.womenhistory.list.ListenerData
import com.fg.womenhistory.module_main.ActionData
import com.fg.womenhistory.module_main.MainPresenter
import com.fg.womenhistory.module_main.MainView
import com.fg.womenhistory.module_main.ResultUpdate
import com.fg.womenhistory.sign.ListenerSignIn
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore

import java.util.ArrayList
import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Implements MainView so the presenter can drive it, and also receives swipe-to-refresh and drawer
 * item events.
 */
@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
class MainMenu : MvpAppCompatActivity(), MainView, SwipeRefreshLayout.OnRefreshListener, NavigationView.OnNavigationItemSelectedListener {


    private lateinit var mAppBarConfiguration: AppBarConfiguration
    /**
     * Set by reloadData and cleared only in setDataApi, so until setDataApi runs every further
     * reloadData call is ignored.
     */
    private var isload = false


    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var action: ActionData
    private lateinit var fragment: PageFilter
    private var isMy = false
    /**
     * Rubric names, filled from R.array.rubr in initView.
     */
    lateinit var arrRub: Array<String>
    /**
     * Read by the scroll listener, which stops paging while it is true; the fresh, popular and
     * favourites menu choices reset it to false.
     */
    var endLine = false
    private lateinit var calendar: Calendar
    private lateinit var tvName: TextView
    private lateinit var tvEmail: TextView
    private var loader: ImageLoader? = null
    var maxSize = 0
    private var myListener: MyListener? = null
    private var myListenerCategory: MyListener? = null
    private var firestoreDB: FirestoreDB? = null
    lateinit var listenerSignIn: ListenerSignIn
    var PICK_IMAGE_MULTIPLE: Int = 1
    var imageEncoded: String? = null
    var imagesEncodedList: List<String>? = null
    /**
     * Request code that ties signIn's startActivityForResult to the branch in onActivityResult.
     */
    private val RC_SIGN_IN = 100
    private var analyticsApplication: AnalyticsApplication? = null
    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var mProgressDialog: ProgressDialog? = null
    private lateinit var listenerData: ListenerData
    var mAuth: FirebaseAuth? = null
    private var listenFirestore: MyListener? = null
    private var textPrev: TextView? = null
    private var last = 0
    /**
     * Mirrors the presenter's progress flag; the scroll listener will not page while it is true.
     * It is separate from isload.
     */
    private var isLoad = false
    /**
     * Holds whatever value the presenter last passed to lastIndex.
     */
    private var total = 0
    var adapter: DataAdapter? = null
    /**
     * 0 means a single-column list and anything else a two-column grid; it is persisted as the
     * "column" preference.
     */
    private var column = 0
    private var recycle: RecyclerView? = null
    /**
     * Kept so signOut can dismiss the confirmation dialog once Google sign-out completes.
     */
    var alertLogOut: AlertLogOut? = null
    /**
     * setNewAcoount dismisses this dialog after a successful registration if it is still showing.
     */
    var alertSignIn: AlertSignIn? = null
    private var imgLogo: ImageView? = null
    private lateinit var addCont: ImageView
    var lastIndex = 0
    private lateinit var adRequest: AdRequest
    var interstitialAd: InterstitialAd? = null
    private val titledList = ArrayList<Article>()
    /**
     * Currently chosen rubric, empty when none is chosen. A non-empty value lets the scroll
     * listener page, and it is passed to getCategory and PageFilter.setCategory.
     */
    var rubStr = ""

    var PERMISSION_ALL = 1
    var PERMISSIONS = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE

    )
    private var db: FirebaseFirestore? = null


    /**
     * Moxy fills this in during super.onCreate, before initView uses it.
     */
    @InjectPresenter
    lateinit var mainPresenter: MainPresenter


    /**
     * Moxy calls this to build the presenter that is injected into mainPresenter.
     */
    @ProvidePresenter
    fun provideMainPresenter() = MainPresenter()

    /**
     * Requests an ID token, which firebaseAuthWithGoogle turns into a Firebase credential, and the
     * email. It must run before signIn or signOut, both of which dereference mGoogleSignInClient
     * with !!.
     */
    private fun SignInView() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        mAuth = FirebaseAuth.getInstance()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        GoogleSignIn.getLastSignedInAccount(this)
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. The outcome is handled by
     * FirebaseAuthWithGoogleListener, not here.
     */
    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount?) {
        Log.d("firebaseAuthWithGoogle", "firebaseAuthWithGoogle:" + acct!!.id)
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        mAuth!!.signInWithCredential(credential)
            .addOnCompleteListener(this, FirebaseAuthWithGoogleListener(this@MainMenu))

    }

    /**
     * getResult(ApiException::class.java) rethrows a failed sign-in as ApiException, which is
     * logged with its status code; on success the account continues to Firebase.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {

            val account: GoogleSignInAccount? = completedTask.getResult(ApiException::class.java)
            account?.let { firebaseAuthWithGoogle(it) }
            Log.i("successfully", "handleSignInResult: ${account!!.displayName}")


        } catch (e: ApiException) {

            Log.w("signInResult", "signInResult:failed code=" + e.statusCode)

        }
    }

    /**
     * Order matters here: the adRequest field must exist before loadAds reads it, the sign-in
     * client before the listeners that use it, and the adapter and layout manager before the first
     * refresh.
     */
    private fun initView() {

        // loadAds reads this lateinit field, so it must be assigned first or access would throw.
        adRequest = AdRequest.Builder().build()

        loadAds()

        // A separate request, built only for the banner below.
        val adRequest = AdRequest.Builder().build()

        findViewById<AdView>(R.id.adView).loadAd(adRequest)
        findViewById<View>(R.id.adView).visibility = View.VISIBLE
        // A panel that the system restored stays the one that openHideFilter shows and hides.
        fragment = supportFragmentManager.findFragmentById(R.id.frame_filter) as PageFilter? ?: PageFilter(mainPresenter)
        arrRub = resources.getStringArray(R.array.rubr)
        // Header view 0 of the navigation drawer holds the account logo, name and email views.
        val navHeaderView =
            findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)


        MobileAds.initialize(this)


        addCont = findViewById(R.id.addCont)
        swipeRefreshLayout = findViewById(R.id.incl)
        imgLogo = navHeaderView.findViewById(R.id.imageView108)
        val ivAccount = navHeaderView.findViewById<ImageView>(R.id.imageView8)
        tvName = navHeaderView.findViewById(R.id.textView14)
        tvEmail = navHeaderView.findViewById(R.id.textView9)

        swipeRefreshLayout.setOnRefreshListener(this)

        // The code treats "0" as an unset preference, as updateUI does, so the current date is
        // stored only the first time.
        if (getPref("second") == "0") {

            setPref("second", getCurrentDate())

        }

        // Starting on the fresh filter is what lets the scroll listener page from the first
        // screen.
        mainPresenter.filter = getString(R.string.menu_fresh)

        findViewById<RecyclerView>(R.id.lscards).setHasFixedSize(true)

        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)

        calendar = Calendar.getInstance()
        // HOUR_OF_DAY runs from 0 to 23: hours 20 to 23 mute ads, hours 8 to 19 set half volume,
        // and hours 0 to 7 make neither call.
        val hour = calendar[Calendar.HOUR_OF_DAY]


        // Ads are muted in the evening and played at half volume during the day
        if (hour > 19) {
            MobileAds.setAppMuted(true)

        } else if (hour > 7) {
            MobileAds.setAppVolume(0.5f)

        }

        // The title and the filter label both toggle the same panel.
        findViewById<TextView>(R.id.tvTitle).setOnClickListener { openHideFilter() }

        findViewById<TextView>(R.id.tvFilter).setOnClickListener { openHideFilter() }


        // Creates mAuth and mGoogleSignInClient, which the sign-in listener below needs.
        SignInView()
        // The sign-in dialog's three ways run the same flows as the bottom sheet's.
        listenerSignIn = object : ListenerSignIn {
            override fun RegEmail(email: String, pass: String) = setNewAcoount(email, pass)
            override fun SignEmail(email: String, pass: String) = signAcount(email, pass)
            override fun SignGoogle() = signIn()
        }


        findViewById<ImageView>(R.id.menuBt).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        }



        // The adapter gets the presenter rather than a list; setDataApi and onRefresh only notify
        // it of changes.
        adapter = DataAdapter(this, mainPresenter)

        findViewById<RecyclerView>(R.id.lscards).adapter = adapter
        // setColumnRecycle applies the saved layout, and updateUI fills the header from the stored
        // account preferences.
        setColumnRecycle()
        updateUI()
        findViewById<ImageView>(R.id.imageView5).setOnClickListener {
            // Flips between 0 and 1. The preference is written before setColumnRecycle, because
            // that method reads the value back from preferences.
            column = if (column == 0) 1 else 0

            setPref("column", column.toString())

            setColumnRecycle()

        }

        // The same listener is set again in openHideFilter, because hiding the panel replaces it
        // with a new PageFilter.
        myListenerCategory = RubricClickListener(this)
        fragment.setListener(myListenerCategory)


        // Loads the next page when the list is scrolled close to its end
        findViewById<RecyclerView>(R.id.lscards).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Paging runs only on the fresh list or a rubric, with sort 0, no load in progress and
            // endLine false. Example: with 30 items and row 25 last visible, 25 + 5 >= 30, so a
            // load starts. With an empty list the position is -1, and -1 + 5 >= 0 also triggers a
            // load. The cast also works in grid mode, because GridLayoutManager extends
            // LinearLayoutManager.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                val layoutManager = findViewById<RecyclerView>(R.id.lscards)
                    .layoutManager as LinearLayoutManager?
                val totalItemCount = mainPresenter.list.size

                val lastVisibleItem = layoutManager?.findLastVisibleItemPosition()

                if (lastVisibleItem!! + 5 >= totalItemCount) {
                    if ((mainPresenter.filter == getString(R.string.menu_fresh) || rubStr.isNotEmpty())) {

                        if (!isLoad && mainPresenter.sort == 0) {
                            Log.i("-----lastVwble333", "onKeWeff $endLine"+" isLoad "+isLoad)

                            if (!endLine)
                                // This callback fires many times while scrolling; the isload guard
                                // inside reloadData drops the repeats.
                                reloadData()

                        }

                    }

                }

            }

        })
        // Signed-in users get no action here. Otherwise the request goes through the presenter's
        // viewState, so it reaches updateInfo, which opens the auth sheet.
        imgLogo?.setOnClickListener {

            if (!isRegistr()) {
                mainPresenter.viewState.updateInfo(ResultUpdate.AuthAlert())

            }
        }

        ivAccount.setOnClickListener(AccountClickListener(this@MainMenu))






        // Slides the banner in from the bottom once an ad arrives; the other ad callbacks do
        // nothing.
        findViewById<AdView>(R.id.adView).adListener = object : AdListener(){
            override fun onAdLoaded() {
                val animation = AnimationUtils.loadAnimation(applicationContext,
                    R.anim.layout_animation_from_bottom);
               findViewById<AdView>(R.id.adView).startAnimation(animation)

            }

            override fun onAdClicked() {}
            override fun onAdClosed() {}


            override fun onAdOpened() {}
        }

        // The presenter works on the IO dispatcher; its results return through the MainView
        // callbacks, which post to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            mainPresenter.refresh()

        }





    }



    /**
     * The callback receives this activity. interstitialAd stays null until an ad has loaded.
     */
    fun loadAds() {

        // The interstitial unit id comes from string resources.
        val unitIdInterstial = getString(R.string.adsInterstal)

        InterstitialAd.load(
            this,
            unitIdInterstial,
            adRequest,
            InterstitialLoadCallback(
                this@MainMenu
            )
        )

    }






    /**
     * Opening hands the panel the current listener and rubric, then replaces the frame with it
     * using the slide animation. Closing swaps in a new PageFilter and hides it, so each later
     * open starts from a fresh instance. That is why the listener and category are set again on
     * every open.
     */
    fun openHideFilter() {

        val fmActivity: FragmentManager = supportFragmentManager

        if (!fragment.isVisible) {

            val transaction = fmActivity.beginTransaction()

            fragment.setListener(myListenerCategory)

            fragment.setCategory(rubStr)


            transaction.setCustomAnimations(
                R.anim.slide_in_down_filter, R.anim.slide_in_down_filter,
                R.anim.slide_in_down_filter, R.anim.slide_in_down_filter
            )

            transaction.replace(R.id.frame_filter, fragment)

            transaction.show(fragment).commit()

        } else {

            val transaction = fmActivity.beginTransaction()

            // Replacing rather than reusing the instance drops the old panel's state.
            fragment = PageFilter(mainPresenter)

            transaction.replace(R.id.frame_filter, fragment)

            transaction.hide(fragment).commit()

        }

    }


    /**
     * Runs on IO. A signed-in user's favourites are requested under nameAccount(), while the
     * nav_my item passes the stored email; the false flag differs from the true passed there.
     */
    private fun refreshFav() {

        lifecycleScope.launch(Dispatchers.IO) {

            if (this@MainMenu.isRegistr()) {

                val account = this@MainMenu.nameAccount()

                mainPresenter.getFavorList(account, false)

            } else {
                val counter: TextView =
                    MenuItemCompat.getActionView(findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_my)) as TextView
                counter.visibility = View.INVISIBLE


            }
        }

    }

    private fun setColumnRecycle() {
        // The stored value must parse as an integer, and any non-zero value, for example "1",
        // selects the grid.
        column = getPref("column").toInt()

        if (column == 0) {
            val lln = LinearLayoutManagerWrapper(
                applicationContext,
                RecyclerView.VERTICAL, false
            )


            findViewById<RecyclerView>(R.id.lscards).layoutManager = lln
           findViewById<RecyclerView>(R.id.lscards).scheduleLayoutAnimation()


        } else {

            val layoutManager = GridLayoutManager(this@MainMenu, 2)


            findViewById<RecyclerView>(R.id.lscards).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.lscards).scheduleLayoutAnimation()


        }
        // Rebinds the rows for the new layout manager.
        adapter?.notifyDataSetChanged()


    }

    /**
     * On success, copies the user's email, name, photo URL (or "0" when there is none) and uid
     * into preferences, closes the sign-in dialog and refreshes the header. The name is written
     * only when the user has one, so an older stored name stays otherwise. On failure, shows a
     * toast.
     */
    private fun setNewAcoount(email: String, password: String) {

        mAuth!!
            .createUserWithEmailAndPassword(email, password)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {

                    Log.d("createUserWithEmail", "createUserWithEmail:success")
                    val user = mAuth!!.currentUser

                    user?.email?.let {
                        setPref("email",
                            it
                        )
                    }

                    user?.displayName?.let {
                        setPref("name",
                            it
                        )
                    }
                    setPref("photo",
                        user!!.photoUrl?.let { it.toString() } ?: "0"
                    )
                    val id = user.uid
                    setPref("id_account", id)

                    alertSignIn?.let {
                        if (it.isShowing) it.dismiss()
                    }

                    updateUI()

                } else {
                    Log.w("createUserWithEmail", "createUserWithEmail:failure", task.exception)
                    Toast.makeText(this, "Authentication failed.", Toast.LENGTH_SHORT).show()


                }
            }

    }

    /**
     * Completion, including any preference writes and UI updates, is handled by
     * SignInWithEmailListener.
     */
    private fun signAcount(email: String, password: String) {

        mAuth!!
            .signInWithEmailAndPassword(email, password)
            .addOnCompleteListener(this, SignInWithEmailListener(this))
    }

    /**
     * Opens the Google account chooser; the result comes back through onActivityResult with
     * RC_SIGN_IN.
     */
    private fun signIn() {
        val signInIntent = mGoogleSignInClient!!.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)

    }

    /**
     * Signs out of the Google client only. The cleanup runs in the completion listener whether or
     * not sign-out succeeded: it clears preferences, hides addCont, resets the logo, sets the
     * favourites counter to 0, refreshes the header and closes the confirmation dialog.
     */
    fun signOut() {
        mGoogleSignInClient!!.signOut()
            .addOnCompleteListener(this) { task: Task<Void?> ->
                Log.i("signOut", "signOut: ${task.isSuccessful}")
                // Clearing preferences first makes the updateUI call below show the signed-out
                // texts.
                clearPref()
                addCont.visibility = View.INVISIBLE
                imgLogo!!.setImageResource(R.mipmap.ic_launcher)

                val counter: TextView =
                    MenuItemCompat.getActionView(findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_my)) as TextView
                counter.visibility = View.VISIBLE
                counter.text = "0"
                updateUI()
                alertLogOut?.let {
                    if (it.isShowing) it.dismiss()
                }

            }
    }

    /**
     * Every value comes from preferences, with "0" read as unset. The menu title switches between
     * exit and enter. A signed-in user's stored photo is loaded with full disk caching and a
     * fallback icon; otherwise the launcher icon is shown.
     */
    fun updateUI() {
        val accountItem: MenuItem =
            findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_account)
        accountItem.title =
            getString(if (isRegistr()) R.string.exit_account else R.string.enter)
        tvName.text =
            if (getPref("name") != "0") getPref("name") else "Войдите в аккаунт"
        tvEmail.text =
            if (getPref("email") != "0") getPref("email"
            ) else ""
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.fade_out)

        if (isRegistr())
            Glide.with(this).load(getPref("photo")).fallback(R.mipmap.ic_launcher_round)
                .diskCacheStrategy(
                DiskCacheStrategy.ALL
            ).into(imgLogo!!)

        else
            Glide.with(this).load(R.mipmap.ic_launcher_round).into(imgLogo!!)

    }

    /**
     * Each ResultSignIn variant maps to one flow, and the email variants carry email and passw.
     */
    override fun Auth(res: ResultSignIn) {


        when (res) {

            is ResultSignIn.SignGoogle -> {
                signIn()
            }
            is ResultSignIn.RegEmail -> {
                setNewAcoount(res.email, res.passw)
            }

            is ResultSignIn.SignEmail -> {
                signAcount(res.email, res.passw)
            }
        }

    }

    override fun lastIndex(last: Int) {
        total = last
        println("lastIndex11:  $total")

    }


    /**
     * Only RC_SIGN_IN is handled. A cancelled or failed sign-in surfaces as the task's
     * ApiException, which handleSignInResult catches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("onActivityResult", "onActivityResult: ${(requestCode == RC_SIGN_IN)}")
        if (requestCode == RC_SIGN_IN) {
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data))
        }
    }

    /**
     * Order matters: an open drawer closes first, then a visible filter panel, and only then the
     * fragment stack. The back stack depth is read before popping. A non-empty stack shows the
     * interstitial and pops a second entry. An empty stack (the list) shows the exit dialog instead.
     */
    override fun onBackPressed() {

        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)

        } else if (fragment.isVisible) {

            openHideFilter()
        } else {

            val size = supportFragmentManager.backStackEntryCount

            // popBackStack is queued rather than immediate, so both pops run later, against the
            // depth read just above.
            supportFragmentManager.popBackStack()
            if (size != 0) {

                showInterestial()
                supportFragmentManager.popBackStack()

            } else {
                AlertExit(this).show()
            }
        }

    }

    /**
     * setThem runs before setContentView, ahead of inflation. initView must follow setContentView
     * because it looks views up with findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setThem()

        setContentView(R.layout.activity_menu2)
        initView()

    }

    /**
     * Inflates the drawer's menu resource into the options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.activity_menu2_drawer, menu)
        return true
    }

    /**
     * Closes the drawer, and pops one back stack entry when any fragment is attached; the filter
     * panel counts among those fragments. Returning false leaves the NavigationView item
     * unchecked.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {

        System.out.print("onNavigationItemSelected")

        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)


        }
        if (supportFragmentManager.fragments.size > 0)
            supportFragmentManager.popBackStack()

        when (menuItem.itemId) {
            R.id.nav_thems -> {

                // Choosing a style starts the screen afresh, so the new theme is picked up from
                // onCreate with no restored fragments or replayed commands.
                AlertColorStyle(this, object : MyListener {
                    override fun onclick(position: Int) {
                        startActivity(intent)
                        finish()
                    }

                }, getThem()).show()

            }

            // Resets paging and rubric state and selects sort 0 with an empty category, so
            // reloadData calls get() on an empty list.
            R.id.nav_fresh -> {
                endLine = false
                mainPresenter.list.clear()
                rubStr = ""
                findViewById<TextView>(R.id.tvFilter).text = getString(R.string.menu_fresh)
                mainPresenter.sort = 0
                mainPresenter.category = ""
                mainPresenter.filter = getString(R.string.menu_fresh)
                mainPresenter.list.clear()
                mainPresenter.updateList()
                reloadData()

            }
            // Sort 1 makes reloadData call getTop(). The scroll listener never pages this list,
            // because sort is not 0 and the filter is not the fresh one.
            R.id.nav_pop -> {
                mainPresenter.list.clear()
                endLine = false
                rubStr = ""
                mainPresenter.category = ""
                mainPresenter.sort = 1
                findViewById<TextView>(R.id.tvFilter).text = getString(R.string.menu_pop)
                mainPresenter.filter = getString(R.string.menu_pop)

                mainPresenter.updateList()
                reloadData()

            }


            // Signed-out users get the auth sheet; signed-in users get a dialog in which position
            // 1 confirms sign-out.
            R.id.nav_account -> {
                if (!isRegistr()) {
                    mainPresenter.viewState.updateInfo(ResultUpdate.AuthAlert())

                } else {
                    alertLogOut = AlertLogOut(this, object : MyListener {
                        override fun onclick(position: Int) {
                            if (position == 1) {
                                signOut()
                            }
                        }

                    })
                    alertLogOut!!.show()
                }

            }
            // SENDTO with a mailto URI opens only email apps; the subject is the app name plus
            // ver(). When no app handles the intent, nothing happens.
            R.id.nav_send -> {
                val emailIntent =
                    Intent(Intent.ACTION_SENDTO)
                emailIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    resources.getString(R.string.app_name) + " " + ver()
                )
                emailIntent.data = Uri.parse("mailto:support@app.example")
                try {
                    startActivity(emailIntent)
                } catch (e: ActivityNotFoundException) {
                }

            }
            // Signed in: switches to favourites and requests them under the stored email. The
            // scroll listener does not page this list, because the filter is not fresh and rubStr
            // is empty. Signed out: opens the auth sheet instead.
            R.id.nav_my -> {
                if (isRegistr()) {
                    endLine = false
                    rubStr = ""
                    mainPresenter.category = ""
                    mainPresenter.filter = getString(R.string.menu_fav)
                    findViewById<TextView>(R.id.tvFilter).text = getString(R.string.menu_fav)
                    mainPresenter.list.clear()
                    mainPresenter.updateList()
                    lifecycleScope.launch(Dispatchers.IO) {
                        val readEmail = this@MainMenu.getPref("email")
                        mainPresenter.getFavorList(readEmail, true)
                    }

                } else {
                    rubStr = ""

                    mainPresenter.viewState.updateInfo(ResultUpdate.AuthAlert())

                }

            }

            R.id.nav_share -> shareMe()


        }

        // false keeps the tapped item from being shown as selected.
        return false
    }

    /**
     * Hides the swipe spinner at once, since progressBar2 shows loading instead. If an earlier
     * fetch still holds isload, reloadData does nothing and the cleared list stays empty until
     * that fetch finishes.
     */
    override fun onRefresh() {
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
            mainPresenter.list.clear()
            adapter?.notifyDataSetChanged()
            reloadData()


        }
    }

    /**
     * Refreshes the favourites counter each time the screen becomes visible for a signed-in user.
     */
    override fun onStart() {
        super.onStart()

        if (isRegistr()) {
            refreshFav()

        }

    }

    override fun popBack() {
        supportFragmentManager.popBackStack()
    }

    /**
     * isLoad changes at once on the calling thread; only the visibility change is posted to Main.
     */
    override fun progress(isAct: Boolean) {
        isLoad = isAct
        lifecycleScope.launch(Dispatchers.Main) {
            findViewById<ProgressBar>(R.id.progressBar2).visibility =
                if (isAct) View.VISIBLE else View.INVISIBLE

        }

    }


    override fun sendEmail() {
    }

    override fun shareApp() {
    }

    override fun showMessage(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * With no category, sort 0 calls get() and sort 1 calls getTop(), and any other sort value
     * fetches nothing. With a category set, the fetch uses rubStr, not mainPresenter.category.
     */
    fun reloadData() {
        if (!isload) {
            isload = true
            lifecycleScope.async(Dispatchers.IO) {
                if (mainPresenter.category.isEmpty()) {

                    when (mainPresenter.sort) {
                        0 -> mainPresenter.get()
                        1 -> mainPresenter.getTop()

                    }
                } else {
                    Log.i("reloadData", "getCategory: " + rubStr)
                    mainPresenter.getCategory(rubStr)
                }

            }
        }
    }

    /**
     * The safe call makes this a no-op for the ad while no interstitial has loaded; toNext runs
     * either way.
     */
    fun showInterestial() {
        interstitialAd?.show(this@MainMenu)
        toNext()
    }


    /**
     * Presenter results can arrive off the main thread, so the view work runs on Main: at once when
     * called there (updateList, before reloadData sets isload), posted otherwise. The
     * recycled view pool is cleared so no cached item view from the previous list or layout is
     * reused. Clearing isload here lets the next reloadData run.
     */
    override fun setDataApi(list: List<Article>) {
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            println("notifsanged:  ${list.size}")
            // The title follows sort alone: 1 shows popular and every other value shows fresh,
            // including the favourites and rubric lists.
            findViewById<TextView>(R.id.tvTitle).text = if (mainPresenter.sort == 1) getString(R.string.menu_pop) else getString(
                R.string.menu_fresh)

            findViewById<RecyclerView>(R.id.lscards).recycledViewPool.clear()
            isload = false
            adapter?.notifyDataSetChanged()
            println("notifsanged3: ")

        }




    }

    /**
     * Favorite sets the drawer counter to the list's size, AuthAlert opens the BSAuth sheet under
     * the tag "auth", and other results are ignored; all view work is posted to Main.
     */
    override fun updateInfo(res: ResultUpdate) {
        println("updateInfo:  $res")
        lifecycleScope.launch(Dispatchers.Main) {
            when (res) {
                is ResultUpdate.Favorite -> {
                    println("favorite:  $res")
                    val counter: TextView =
                        MenuItemCompat.getActionView(findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_my)) as TextView
                    counter.visibility = View.VISIBLE
                    counter.text = res.list.size.toString()

                }
                is ResultUpdate.AuthAlert -> {
                    println("ResultUpdate:  AuthAlert")


                    this@MainMenu.supportFragmentManager.showBottom("auth", BSAuth(mainPresenter))


                }
                else -> {}
            }
        }


    }

    /**
     * Opens the full article fragment under the tag "full_card" and hands it the same presenter.
     */
    override fun showPost() {
        supportFragmentManager.setupShowMain("full_card", FullFragment.newInstance(mainPresenter))

    }

    /**
     * Shows the exception's message as a short toast.
     */
    override fun ShowError(ex: Exception) {
        Toast.makeText(this, ex.message, Toast.LENGTH_SHORT).show()
    }

    override fun ShowError(msgInt: Int) {
    }


}
