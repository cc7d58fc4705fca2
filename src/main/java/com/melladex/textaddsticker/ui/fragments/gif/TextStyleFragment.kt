/*
 * Edits the alignment, text size and typeface of the text held in the activity-shared
 * GifViewModel. initView wires the listeners, then initData observes the typeface list and
 * loadInfo copies the current bean into the controls. Each edit changes the same GifTextBean in
 * place and assigns it back to gifTextLiveData so observers redraw. Tapping the typeface row asks
 * TypefaceViewModel for fonts, and each list it emits toggles a popup whose items load a font on
 * the IO dispatcher and post the bean back.
 */
package com.melladex.textaddsticker.ui.fragments.gif

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.SeekBar
import androidx.core.view.children
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.valdano.library.utils.DensityUtils
import com.xinlan.imageeditlibrary.dragon.TextTypeface
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.base.BaseFragment
import com.melladex.textaddsticker.bean.GifTextBean
import com.melladex.textaddsticker.ui.activities.TypefaceWebActivity
import com.melladex.textaddsticker.ui.adapters.TextStickerTypefaceAdapter
import com.melladex.textaddsticker.viewmodel.GifViewModel
import com.melladex.textaddsticker.viewmodel.TypefaceViewModel
import java.io.File
import kotlinx.android.synthetic.main.fragment_gif_text_style.*
import kotlinx.android.synthetic.main.layout_font.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TextStyleFragment : BaseFragment(), View.OnClickListener {
    /**
     * Scoped to the activity, so the bean edited here is the one other screens of that activity
     * read; the typeface view model below is scoped to this fragment only.
     */
    internal val gifViewModel by activityViewModels<GifViewModel>()
    private val typefaceViewmodel by viewModels<TypefaceViewModel>()
    /**
     * changeAlign compares against these containers by equality to decide which one is selected.
     */
    val alignViews: MutableList<ViewGroup> = ArrayList()

    override fun initView(view: View) {
        alignViews.add(rl_text_style_left)
        alignViews.add(rl_text_style_center)
        alignViews.add(rl_text_style_right)
        rl_text_style_left.setOnClickListener(this)
        rl_text_style_center.setOnClickListener(this)
        rl_text_style_right.setOnClickListener(this)


        seek_gif_text_style.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress set from code, as in loadInfo, returns here without writing the bean
                // back.
                if (!fromUser) {
                    return
                }
                val gifTextBean = gifViewModel.gifTextLiveData.value ?: return
                gifTextBean.textBean.textSize = progress
                // Assigning the same instance still notifies observers, because setValue does not
                // compare values.
                gifViewModel.gifTextLiveData.value = gifTextBean
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        rl_text_style_typeface.setOnClickListener {
            // The list is not returned here; it arrives through the typefaceDatas observer
            // registered in initData.
            typefaceViewmodel.getTypefaces()
        }
    }

    override fun initData() {
        // Every emission reaches showSpinner, so an emission while the popup is open closes it
        // instead of refreshing it.
        typefaceViewmodel.typefaceDatas.observe(this,{
            showSpinner(it)
        })
        loadInfo()

    }

    private fun loadInfo() {
        val gifTextBean = gifViewModel.gifTextLiveData.value ?: return
        val textBean = gifTextBean.textBean
        // Any gravity other than exactly LEFT or CENTER, including combined flags, shows right as
        // selected.
        when (textBean.gravity) {
            Gravity.LEFT ->
                img_text_style_left.isSelected = true
            Gravity.CENTER ->
                img_text_style_center.isSelected = true
            else ->
                img_text_style_right.isSelected = true
        }
        tv_text_style_typeface.text = textBean.fontName
        // This fires onProgressChanged with fromUser false, which the listener ignores.
        seek_gif_text_style.progress = textBean.textSize

    }

    private var popupWindow:PopupWindow?=null

    private fun showSpinner(textTypefaces: List<TextTypeface>) {
        // Acts as a toggle: if a popup is already visible it is closed and no new one is built.
        if(popupWindow?.isShowing == true){
            popupWindow?.dismiss()
            return
        }
        val rootView = layoutInflater.inflate(
            R.layout.layout_font, null
        )
        // The popup is as wide as the typeface row and 200dp tall.
        val width = rl_text_style_typeface.width
        val height = DensityUtils.dp2px(requireContext(),200)
        popupWindow = PopupWindow(rootView, width, height)
        val location = IntArray(2)
        rl_text_style_typeface.getLocationOnScreen(location)

        popupWindow?.isOutsideTouchable = true

        // 设置允许在外点击消失
        popupWindow!!.setBackgroundDrawable(ColorDrawable())

        // The bottom edge of the popup meets the top of the row: with the row top at y=1500 and a
        // height of 600px, the popup opens at y=900, shifted right by the left margin of
        // view_text_style_typeface.
        popupWindow?.showAtLocation(
            view_text_style_typeface, Gravity.NO_GRAVITY,
            location[0]+ ((view_text_style_typeface.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0),
            location[1]-height
            )

        loadSpinner(rootView, textTypefaces)
    }
    private fun loadSpinner(
        rootView: View?,
        textTypefaces: List<TextTypeface>
    ) {
        // run makes the inflated view the receiver, so recycler_layout_font resolves inside the
        // popup layout and not the fragment layout.
        rootView?.run {
            val adapter = TextStickerTypefaceAdapter(requireContext(), textTypefaces)
            recycler_layout_font.layoutManager =
                LinearLayoutManager(requireContext())
            recycler_layout_font.adapter = adapter
            adapter.setOnItemClickListener {
                changeFont(it)
                // The label changes at once on the main thread, while the bean is updated later by
                // the coroutine.
                this@TextStyleFragment.tv_text_style_typeface.text = it.fileName
                popupWindow?.dismiss()
            }
            adapter.setOnMoreClickListener {
                startActivity(Intent(requireContext(), TypefaceWebActivity::class.java))
                popupWindow?.dismiss()
            }
        }

    }

    private fun changeFont(textTypeface: TextTypeface) {
        lifecycleScope.launch {
            // Font files are read off the main thread; postValue is used below because setValue
            // may only be called on the main thread.
            withContext(Dispatchers.IO) {
                val gifTextBean = gifViewModel.gifTextLiveData.value ?: return@withContext
                val textBean = gifTextBean.textBean
                textBean.fontName = textTypeface.fileName
                // For local fonts the address is a file path, for asset fonts it is an asset path,
                // and any other type falls back to the default typeface.
                if (textTypeface.type == TextTypeface.TYPE_LOCAL) {
                    textBean.typeface = Typeface.createFromFile(File(textTypeface.address))

                } else if (textTypeface.type == TextTypeface.TYPE_ASSET) {
                    textBean.typeface = Typeface.createFromAsset(
                        requireContext().assets, textTypeface.address
                    )
                } else {
                    textBean.typeface = Typeface.DEFAULT
                }
                gifViewModel.gifTextLiveData.postValue(gifTextBean)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_text_style_left -> {
                changeAlign(rl_text_style_left, Gravity.LEFT)
            }
            R.id.rl_text_style_center -> {
                changeAlign(rl_text_style_center, Gravity.CENTER)
            }
            R.id.rl_text_style_right -> {
                changeAlign(rl_text_style_right, Gravity.RIGHT)
            }
        }
    }

    fun changeAlign(view: ViewGroup, gravity: Int) {
        alignViews.forEach {
            // Selection is applied to the container and its direct children so both icon and label
            // show the chosen state.
            if (it == view) {
                it.isSelected = true
                it.children.forEach {v->
                    v.isSelected = true
                }
            } else {
                it.isSelected = false
                it.children.forEach {v->
                    v.isSelected = false
                }
            }
        }

        gifViewModel.gifTextLiveData.value.run {
            // With no bean this leaves changeAlign after the highlight has already changed, so
            // nothing is stored.
            val textBean: GifTextBean.TextBean = this?.textBean ?: return
            textBean.gravity = gravity
            gifViewModel.gifTextLiveData.value = this
        }

    }

    override fun getRootView(): Int {
        return R.layout.fragment_gif_text_style
    }
}
