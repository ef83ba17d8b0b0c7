package com.fg.womenhistory.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * One page per entry of konstArt, and only the visible page reaches the resumed state.
 */
class MyFragmentPagerAdapter(fm: FragmentManager,
                             private val konstArt: List<String>,
                             private val onTap: onTap
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


    override fun getCount(): Int = konstArt.size

    override fun getItem(position: Int): Fragment {
        return PageFragment.newInstance(position, onTap).also {
            it.setArt(konstArt[position])
        }

    }

}
