/*
 * Hosts the text-editing panel: a tab strip and a pager of six child editors that all change one
 * shared BubbleBean and ask the host, through OperateCallback, to redraw. The bean comes from
 * TextDataManager if one is already stored there. Otherwise a default bean is built and stored, so
 * the editors and the host all work on the same instance. Setup waits on the tab view's post
 * queue, sends init to the host only for a newly built bean, then creates the tabs and the pages.
 * Tab and page selection follow each other, and both the close button and fragment destruction
 * send dismiss.
 */
package com.melladex.textaddsticker.ui.fragments

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.evrato.gifmaker.sticker.bean.BubbleBean
import com.evrato.gifmaker.sticker.bean.StyleTemplateBean
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.model.text.SpecialEffectBean
import com.melladex.textaddsticker.model.text.TextDataManager
import com.melladex.textaddsticker.ui.adapters.CommonVpAdapter
import com.melladex.textaddsticker.ui.fragments.text.ColorFragment
import com.melladex.textaddsticker.ui.fragments.text.GradientFragment
import com.melladex.textaddsticker.ui.fragments.text.PropertyFragment
import com.melladex.textaddsticker.ui.fragments.text.SpecialEffectFragment
import com.melladex.textaddsticker.ui.fragments.text.TextStyleFragment
import com.melladex.textaddsticker.ui.fragments.text.TextTemplateFragment
import kotlinx.android.synthetic.main.fragment_text.*

class TextFragment : BaseOperateFragment(), View.OnClickListener {

    // Implemented by the host: init hands over a newly built bubble, render redraws after any
    // change to the shared bean, and dismiss closes the panel.
    interface OperateCallback {
        fun init(bubbleBean: BubbleBean?)
        fun render()
        fun dismiss()
    }

    var mOperateCallback: OperateCallback? = null

    // 是否需要重新生成，默认为true，当外部保存了数据后，需要设为false
    var needGenerate = true
    // Never null after construction, and changed in place by every edit path, so the instance
    // stored in TextDataManager sees the same edits.
    var bubbleBean: BubbleBean

    // A stored bubble means the host already has generated data, so needGenerate is cleared and
    // the init callback is skipped later in initData.
    init {
        val savedBubble = TextDataManager.bubbleBean.value
        if (savedBubble != null) {
            needGenerate = false
            bubbleBean = savedBubble
        } else {
            needGenerate = true
            bubbleBean = BubbleBean(StyleTemplateBean("默认", 600, 200, 100f, 50f, 500f, 150f))
            TextDataManager.bubbleBean.value = bubbleBean
        }
    }

    override fun getRootView(): Int {
        return R.layout.fragment_text
    }

    override fun initView(view: View) {
        img_fragment_text.setOnClickListener { mOperateCallback?.dismiss() }
    }

    override fun initData() {
        // Posting defers setup until the tab view runs its queued work, which needs the view to be
        // attached.
        tab_fragment_text.post {
            // 初始化数据
            if (needGenerate) mOperateCallback?.init(bubbleBean)
            initTab()
            initVp()
        }
    }

    private fun initVp() {
        // textStyle
        val textStyleFragment = TextStyleFragment()
        // A style change sets three flags on the bean before render so the next render sees them
        // all.
        textStyleFragment.textStyleCallback = object : TextStyleFragment.TextStyleCallback {
            override fun updateStyle(styleTemplateBean: StyleTemplateBean) {
                bubbleBean.styleTemplateBean = styleTemplateBean
                bubbleBean.replaceBack = true
                bubbleBean.needCalculate = true
                bubbleBean.changeRange = true
                mOperateCallback?.render()
            }

            override fun error() {

            }
        }

        // 特效的
        val specialEffectFragment = SpecialEffectFragment()
        specialEffectFragment.specialEffectCallback = {
            changeSpecialEffect(it)
        }

        // 模板
        val textTemplate = TextTemplateFragment()
        textTemplate.textTemplateCallback = {
            changeContent(it)
        }

        // 设置属性
        val propertyFragment = PropertyFragment()
        propertyFragment.renderCallback = {
            mOperateCallback?.render()
        }

        // 字体颜色
        val colorFragment = ColorFragment()
        colorFragment.render = {
            mOperateCallback?.render()
        }

        // 渐变颜色
        val gradientFragment = GradientFragment()
        gradientFragment.render = {
            mOperateCallback?.render()
        }

        // The order must match the labels in initTab, because tab index and page index are used
        // interchangeably.
        val list = mutableListOf<Fragment>(textStyleFragment, specialEffectFragment, textTemplate, propertyFragment, colorFragment, gradientFragment)
        vp_fragment_text.adapter = CommonVpAdapter(childFragmentManager, list)
        // The limit equals the page count (six), so every child fragment stays created, with its
        // callback, while the user switches tabs.
        vp_fragment_text.offscreenPageLimit = list.size
        vp_fragment_text.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Selecting the tab that is already selected dispatches onTabReselected, which does
            // nothing, so this listener and the tab listener do not call each other endlessly.
            override fun onPageSelected(position: Int) {
                val tab = tab_fragment_text.getTabAt(position)
                tab?.select()
            }
        })
    }

    private fun changeContent(text: String) {
        bubbleBean.content = text
        // Only needCalculate is raised here, while a style change also sets replaceBack and
        // changeRange.
        bubbleBean.needCalculate = true
        mOperateCallback?.render()
    }

    private fun changeSpecialEffect(specialEffectBean: SpecialEffectBean) {
        // All six visual fields are copied from the preset, overwriting any colour, bold, alpha,
        // blur, shadow or stroke the user set earlier.
        bubbleBean.also {
            it.textColor = specialEffectBean.textColor
            it.textBold = specialEffectBean.textBold
            it.alpha = specialEffectBean.textAlpha
            it.blurredBean = specialEffectBean.blurredBean
            it.shadowBean = specialEffectBean.shadowBean
            it.strokeBean = specialEffectBean.strokeBean
        }
        mOperateCallback?.render()
    }

    private fun initTab() {
        val tabList = mutableListOf<String>("气泡", "特效", "语句", "字符", "颜色", "渐变")
        for (text: String in tabList) {
            val newTab = tab_fragment_text.newTab()
            // attachToRoot is false because TabLayout adds the custom view itself through
            // customView.
            val textView = layoutInflater.inflate(R.layout.item_text_tab, tab_fragment_text, false)
            textView.findViewById<TextView>(R.id.tv_item_text_tab).text = text
            newTab.customView = textView
            tab_fragment_text.addTab(newTab)
        }
        tab_fragment_text.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            // 重复选中
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // 取消选中
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // 表示tab项中选中项
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    // Passing false turns off smooth scrolling, so the pager jumps straight to the
                    // chosen page.
                    vp_fragment_text.setCurrentItem(it.position, false)
                }
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The host is told to close even when the system destroys the fragment without the close
        // button being pressed.
        mOperateCallback?.dismiss()
    }

    override fun onClick(view: View?) {
        when (view?.id) {

        }
    }
}
