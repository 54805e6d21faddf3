// Stand-in for androidx.viewpager2 ViewPager2 (not the real library): a FrameLayout that shows the view of the
// current page of its FragmentStateAdapter, tells page-change callbacks, and turns the page on a horizontal swipe
// while isUserInputEnabled.
package androidx.viewpager2.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import kotlin.math.abs

class ViewPager2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    abstract class OnPageChangeCallback {
        open fun onPageSelected(position: Int) {}
    }

    private val callbacks = ArrayList<OnPageChangeCallback>()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    var isUserInputEnabled = true

    var adapter: FragmentStateAdapter? = null
        set(value) {
            field = value
            currentItem = 0
        }

    var currentItem = 0
        set(value) {
            val count = adapter?.getItemCount() ?: 0
            if (count == 0) {
                field = 0
                removeAllViews()
                return
            }
            field = value.coerceIn(0, count - 1)
            val page = adapter?.showPage(field, this)
            removeAllViews()
            if (page != null) {
                (page.parent as? ViewGroup)?.removeView(page)
                addView(page, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
            // Unlike ViewPager2, which ignores a set to the page already shown, this stub shows
            // the page again and tells every callback each time.
            callbacks.forEach { it.onPageSelected(field) }
        }

    fun registerOnPageChangeCallback(callback: OnPageChangeCallback) {
        callbacks.add(callback)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!isUserInputEnabled) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> return abs(ev.x - downX) > touchSlop && abs(ev.x - downX) > abs(ev.y - downY)
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!isUserInputEnabled) return false
        if (ev.actionMasked == MotionEvent.ACTION_UP) {
            val dx = ev.x - downX
            // A swipe turns one page at once on release, with no drag or fling, where ViewPager2
            // moves the page under the finger.
            if (abs(dx) > touchSlop) currentItem += if (dx < 0) 1 else -1
        }
        return true
    }
}
