/*
 * Base for an edit-screen tool panel. show() slides the tool container up from below, shrinks the
 * picture area from its top edge and slides the top toolbar away; hide() reverses all three and
 * cancels the coroutine scope. Subclasses supply the container view and the fragment, and hook
 * into the start and end callbacks around each animation. The fragment is added only once the show
 * animation ends. When the hide animation ends, hideEnd runs before removeFragment, which also
 * drops the activity reference, so afterwards show, hide and addFragment do nothing.
 */
package com.melladex.textaddsticker.model.operate

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.ui.activities.EditActivity
import com.melladex.textaddsticker.ui.fragments.BaseOperateFragment
import com.melladex.textaddsticker.utils.LoadingDialogHelper

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class OperateImpl(
    var editActivity: EditActivity?,
) : Operate {
    abstract fun getContainer(): View

    abstract fun getFragment(): BaseOperateFragment

    open fun hideStart() {}

    /**
     * Clears the activity's current operate. Subclass overrides call super first and can still
     * reach the activity, because removeFragment runs only after this.
     */
    open fun hideEnd() {
        editActivity?.currentOperate = null
    }

    open fun showStart() {}

    open fun showEnd() {}

    /**
     * Becomes true when showContainer starts and false when hideContainer starts, so it changes
     * before either animation finishes; isExpand reads it.
     */
    var operateExpand = false

    var currentFragment: Fragment? = null

    /**
     * Cancelled by hide(). A cancelled scope starts no new work, so coroutines launched here last
     * at most until the first hide of this instance.
     */
    val job: CompletableJob = SupervisorJob()

    var scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    override fun show() {
        editActivity?.apply {
            showContainer(this, getContainer())
            hideToolsbar(this)
        }
    }

    override fun hide() {
        editActivity?.apply {
            hideContainer(this, getContainer())
            showToolsbar(this)
        }

        // Runs at once, not after the hide animation, so coroutines in the scope stop while the
        // panel is still sliding out.
        scope.cancel()
    }

    protected fun showToolsbar(editActivity: EditActivity) {
        val toolsbar = editActivity.findViewById<RelativeLayout>(R.id.toolsbar_edit_top)
        // Animates back to zero translation, returning the toolbar to its laid-out place over 200
        // ms.
        val show = ObjectAnimator.ofFloat(
            toolsbar,
            "translationY",
            toolsbar.y,
            0f
        )
        show.duration = 200
        show.start()
    }

    protected fun hideToolsbar(editActivity: EditActivity) {
        val toolsbar = editActivity.findViewById<RelativeLayout>(R.id.toolsbar_edit_top)
        // Ends one toolbar height above its laid-out position.
        val hide = ObjectAnimator.ofFloat(
            toolsbar,
            "translationY",
            toolsbar.y,
            -toolsbar.height.toFloat(),
        )
        hide.duration = 200
        hide.start()
    }


    fun addFragment(fragment: Fragment, container: Int) {
        if (editActivity == null) return
        // Recorded so hideContainer can remove this fragment when the panel closes.
        currentFragment = fragment
        val ft = editActivity!!.supportFragmentManager.beginTransaction()
        ft.add(container, fragment)
        // commit() schedules the transaction, so the fragment is attached on a later main-thread
        // pass rather than before this returns.
        ft.commit()
    }


    fun removeFragment(fragment: Fragment) {
        if (editActivity == null) return
        val ft = editActivity!!.supportFragmentManager.beginTransaction()
        ft.remove(fragment)
        ft.commit()
        currentFragment = null
        // Detaches this operate from the activity. After this, show, hide, addFragment and
        // removeFragment return without effect, and loading() requires a non-null activity.
        editActivity = null
    }


    override fun isExpand(): Boolean {
        return operateExpand
    }


    fun showContainer(activity: EditActivity, container: View) {
        operateExpand = true
        showStart()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_activity_edit)
        val scale1 = 1f
        val root = activity.findViewById<RelativeLayout>(R.id.root_activity_edit)
        val rvPicture = activity.findViewById<RelativeLayout>(R.id.container_activity_edit_picture)
        container.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the recycler's height in layout, so hideContainer can
        // still read it for the same ratio.
        recycler.visibility = View.INVISIBLE
        // Shrink the picture so it fits in the space left above the container
        val scale2: Float = (root.height - container.height) / (root.height - recycler.height.toFloat())

        // The scale is the height left above the container divided by the height left above the
        // recycler. For example, a 2000 px root, 800 px container and 200 px recycler give
        // 1200/1800 ≈ 0.67. A pivot at the top keeps the picture's top edge fixed while it
        // shrinks.
        rvPicture.pivotY = 0f

        val scaleY = ObjectAnimator.ofFloat(rvPicture, "scaleY", scale1, scale2)

        scaleY.duration = 500
        val scaleX = ObjectAnimator.ofFloat(rvPicture, "scaleX", scale1, scale2)
        scaleX.duration = 500

        // The container starts one container height below its place and rises to rest, running
        // alongside the 500 ms picture scale.
        val containerY = ObjectAnimator.ofFloat(
            container,
            "translationY",
            container.height.toFloat(),
            0f,
        )
        containerY.duration = 500
        val set = AnimatorSet()
        set.playTogether(scaleX, scaleY, containerY)
        set.start()
        // The listener is attached after start() but still receives the end, because the end is
        // dispatched on a later frame.
        set.addListener(object : Animator.AnimatorListener {
            // A cancelled set still calls onAnimationEnd afterwards, so the fragment is added in
            // that case too.
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {

                // A new fragment from getFragment() is added only now, so its content appears
                // after the panel has finished sliding in.
                addFragment(getFragment(), container.id)

                showEnd()
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
    }


    fun hideContainer(activity: EditActivity, container: View) {
        operateExpand = false
        hideStart()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_activity_edit)

        val root = activity.findViewById<RelativeLayout>(R.id.root_activity_edit)

        val rvPicture = activity.findViewById<RelativeLayout>(R.id.container_activity_edit_picture)

        // Same ratio as in showContainer, so the reverse starts from the scale the show left,
        // provided the three heights have not changed since.
        val scale2: Float = (root.height - container.height) / (root.height - recycler.height.toFloat())
        val scale1 = 1f
        rvPicture.pivotY = 0f
        val scaleY = ObjectAnimator.ofFloat(rvPicture, "scaleY", scale2, scale1)
        scaleY.duration = 500
        val scaleX = ObjectAnimator.ofFloat(rvPicture, "scaleX", scale2, scale1)
        scaleX.duration = 500

        val containerY = ObjectAnimator.ofFloat(
            container,
            "translationY",
            0f,
            container.height.toFloat(),
        )
        containerY.duration = 500
        val set = AnimatorSet()
        set.playTogether(scaleX, scaleY, containerY)
        set.start()
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {

                recycler.visibility = View.VISIBLE
                container.visibility = View.INVISIBLE

                // hideEnd must run before removeFragment, because removeFragment nulls
                // editActivity and subclass hideEnd overrides dereference it.
                hideEnd()

                // Removes only the fragment recorded by addFragment. If none was added,
                // editActivity stays set.
                currentFragment?.let { removeFragment(it) }
            }

            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
    }


    protected val loadingDialogHelper = LoadingDialogHelper()


    fun loading() {
        // Requires editActivity to be set, so call this only before removeFragment has run.
        loadingDialogHelper.showLoading(editActivity!!)
    }


    fun cancelLoading() {
        loadingDialogHelper.hideLoading()
    }


    override fun back() {
        // Back runs the full hide path, animations included.
        hide()
    }
}
