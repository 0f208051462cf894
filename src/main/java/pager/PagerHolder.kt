package pager

import androidx.viewpager2.widget.ViewPager2

/** Holds the pager that page actions move. */
class PagerHolder(@JvmField val pager: ViewPager2)
