/*
 * Supplies a ViewPager with a fixed pair of fragments and builds a new instance each time the
 * pager asks for a page.
 */
package com.cyrivex.tmssurvey.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.cyrivex.tmssurvey.fragments.HouseHoldDetailFragment
import com.cyrivex.tmssurvey.fragments.RespondentDetailFragment

/**
 * The two pages of a new survey: the household page, then the respondent page.
 */
class RespondentDetailPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    /**
     * Any position other than 0 gives the respondent page, and getCount keeps positions to 0 and
     * 1.
     */
    override fun getItem(position: Int): Fragment {
        return if (position == 0) HouseHoldDetailFragment() else RespondentDetailFragment()
    }

    override fun getCount(): Int = 2
}
