/*
 * Shows a list of text templates and lets the user switch category through a toolbar that scales
 * in and out beside an indicator label. Tapping the indicator opens or closes the toolbar. Each
 * category button relabels the indicator, asks the view model for one template set by index, and
 * closes the toolbar. initData observes the view model's templateData. The first non-null result
 * builds the list, and later results replace its rows. Tapping a row passes that template's text
 * to textTemplateCallback, and the indicator is disabled while either toolbar animation runs.
 */
package com.melladex.textaddsticker.ui.fragments.text

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrato.gifmaker.sticker.utils.DensityUtils
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.base.BaseFragment
import com.melladex.textaddsticker.ui.adapters.TextTemplateAdapter
import com.melladex.textaddsticker.utils.CommonDecoration
import com.melladex.textaddsticker.viewmodel.TextTemplateViewModel

class TextTemplateFragment : BaseFragment() {

    override fun getRootView() = R.layout.fragment_text_template
    private val textTemplateViewmodel: TextTemplateViewModel by viewModels()
    /**
     * Set by whoever hosts this fragment. The row listener reads it at tap time, so it may be
     * assigned after the list exists, and taps do nothing while it is null.
     */
    var textTemplateCallback: ((String) -> Unit)? = null
    /**
     * Stays null until the first non-null templateData arrives, and its presence decides between
     * building the list and refreshing it.
     */
    private var adapter: TextTemplateAdapter? = null
    override fun initView(view: View) {
        // The toggle goes by visibility: VISIBLE hides the toolbar, while GONE or INVISIBLE shows
        // it. A toolbar still shrinking is VISIBLE, but the indicator is disabled during that
        // animation, so it cannot be tapped then.
        requireView().findViewById<TextView>(R.id.tv_text_template_indicator).setOnClickListener {
            val toolbar =
                requireView().findViewById<LinearLayout>(R.id.ll_text_template_toolbar)
            if (toolbar.visibility == View.VISIBLE) {
                hideToolsBar()
            } else {
                showToolsBar()
            }
        }

        // Every category button repeats the same three steps with its own index from 0 to 4. Index
        // 0 is also the set that initData requests first.
        requireView().findViewById<TextView>(R.id.tv_text_template_love).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_text_template_indicator).text =
                "表白"
            textTemplateViewmodel.getTemplate(0)
            hideToolsBar()
        }
        requireView().findViewById<TextView>(R.id.tv_text_template_philosophy).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_text_template_indicator).text =
                "哲理"
            textTemplateViewmodel.getTemplate(1)
            hideToolsBar()
        }
        requireView().findViewById<TextView>(R.id.tv_text_template_poetry).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_text_template_indicator).text =
                "诗词"
            textTemplateViewmodel.getTemplate(2)
            hideToolsBar()
        }
        requireView().findViewById<TextView>(R.id.tv_text_template_struggle).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_text_template_indicator).text =
                "奋斗"
            textTemplateViewmodel.getTemplate(3)
            hideToolsBar()
        }
        requireView().findViewById<TextView>(R.id.tv_text_template_young).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_text_template_indicator).text =
                "青春"
            textTemplateViewmodel.getTemplate(4)
            hideToolsBar()
        }
    }

    override fun initData() {
        textTemplateViewmodel.templateData.observe(this) {
            // A null value is skipped, so the list keeps whatever it showed before.
            if (it == null) return@observe
            // The RecyclerView is wired only once, because addItemDecoration adds another
            // decoration on each call and repeated calls would stack the spacing.
            if (adapter == null) {
                adapter = TextTemplateAdapter(requireContext(), it.data)
                requireView().findViewById<RecyclerView>(R.id.recycler_text_template).layoutManager =
                    LinearLayoutManager(requireContext())
                requireView().findViewById<RecyclerView>(R.id.recycler_text_template).adapter =
                    adapter
                requireView().findViewById<RecyclerView>(R.id.recycler_text_template)
                    .addItemDecoration(CommonDecoration(requireContext(), RecyclerView.VERTICAL, 12))
                adapter!!.onItemClickListener = { text ->
                    textTemplateCallback?.invoke(text)
                }
            } else {
                // Later results swap the whole list and redraw every row.
                adapter?.datas = it.data
                adapter?.notifyDataSetChanged()
            }

        }

        // Only the data is requested here, so the indicator keeps whatever text the layout gives
        // it until a category is picked.
        textTemplateViewmodel.getTemplate(0)
        textTemplateViewmodel.bindLoading(this)
    }

    /**
     * The toolbar is made visible before animating so that the growth from scale 0 to 1 can be
     * seen. This also resets the scaleX of 0 that hideToolsBar leaves behind.
     */
    private fun showToolsBar() {
        requireView().findViewById<LinearLayout>(R.id.ll_text_template_toolbar).visibility =
            View.VISIBLE
        val animator = ObjectAnimator.ofFloat(
            requireView().findViewById<LinearLayout>(R.id.ll_text_template_toolbar),
            "scaleX", 0f, 1f
        )
        // Scale from the toolbar's right side
        requireView().findViewById<LinearLayout>(R.id.ll_text_template_toolbar).pivotX =
            DensityUtils.dp2px(requireContext(), 280).toFloat()
        // Both animations run for 500 ms, and the indicator stays disabled for that time.
        animator.duration = 500
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                requireView().findViewById<TextView>(R.id.tv_text_template_indicator).isEnabled =
                    false
            }

            override fun onAnimationEnd(animation: Animator) {
                // view is null once the screen was left during the animation.
                view?.findViewById<TextView>(R.id.tv_text_template_indicator)?.isEnabled = true
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        animator.start()
    }

    /**
     * The toolbar shrinks from scale 1 to 0 while still visible and becomes GONE only when the
     * animation ends. That is why the indicator toggle treats a toolbar that is mid-shrink as
     * open.
     */
    private fun hideToolsBar() {
        val animator = ObjectAnimator.ofFloat(
            requireView().findViewById<LinearLayout>(R.id.ll_text_template_toolbar),
            "scaleX", 1f, 0f
        )
        animator.duration = 500
        requireView().findViewById<LinearLayout>(R.id.ll_text_template_toolbar).pivotX =
            DensityUtils.dp2px(requireContext(), 280).toFloat()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                requireView().findViewById<TextView>(R.id.tv_text_template_indicator).isEnabled =
                    false
            }

            override fun onAnimationEnd(animation: Animator) {
                // view is null once the screen was left during the animation.
                view?.findViewById<TextView>(R.id.tv_text_template_indicator)?.isEnabled = true
                // Becoming GONE here is what makes the next indicator tap choose showToolsBar.
                view?.findViewById<LinearLayout>(R.id.ll_text_template_toolbar)?.visibility =
                    View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        animator.start()
    }
}
