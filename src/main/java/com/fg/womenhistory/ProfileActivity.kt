package com.fg.womenhistory

import com.arellomobile.mvp.MvpAppCompatActivity

/**
 * Registered in MoxyReflector; it holds no presenters.
 */
class ProfileActivity : MvpAppCompatActivity()
