/*
 * Scales each laid-out child by its distance from the horizontal centre after every layout and
 * every horizontal scroll. Children run from full size at the centre down to 85% at half the width
 * away or beyond.
 */
package pl.seldarel.shared.recyclerView

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

/** A linear layout manager that shrinks the pages away from the centre. */
class CarouselLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        scaleChildren()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        scaleChildren()
        return scrolled
    }

    private fun scaleChildren() {
        val middle = width / 2f
        // With zero width before measuring, the ratio below would divide by zero.
        if (middle == 0f) return
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val childMiddle = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
            // Width 1000 gives middle 500; a child centred at 750 has ratio 0.5, so its scale is 1
            // - 0.15 * 0.5 = 0.925.
            val scale = 1f - SHRINK * min(1f, abs(middle - childMiddle) / middle)
            child.scaleX = scale
            child.scaleY = scale
        }
    }

    private companion object {
        const val SHRINK = 0.15f
    }
}
