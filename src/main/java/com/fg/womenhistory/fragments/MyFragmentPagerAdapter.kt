package com.fg.womenhistory.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * One page per image URL, and only the visible page reaches the resumed state.
 */
class MyFragmentPagerAdapter(fm: FragmentManager,
                             private val images: List<String>,
                             private val onTap: onTap
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


    override fun getCount(): Int = images.size

    override fun getItem(position: Int): Fragment {
        return PageFragment.newInstance(position, onTap).also {
            it.setArt(images[position])
        }

    }

}
