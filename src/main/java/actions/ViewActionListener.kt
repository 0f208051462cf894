/*
 * A single callback that moves a pager back from a given view.
 */
package actions

import android.view.View

/** Handles a pager's navigation actions. */
interface ViewActionListener {
    fun goToPreviousPage(view: View): Boolean
}
