// Stand-in for AndroidX ViewPager2: its current item, t (user input enabled) and b(item) that moves to an item.
package androidx.viewpager2.widget

import android.content.Context
import android.view.ViewGroup

class ViewPager2(context: Context) : ViewGroup(context) {
    @JvmField
    var currentItem = 0

    @JvmField
    var t = true

    fun b(item: Int) {
        currentItem = item
    }

    /**
     * Lays out nothing here; the real ViewPager2 places its inner RecyclerView in onLayout.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}
