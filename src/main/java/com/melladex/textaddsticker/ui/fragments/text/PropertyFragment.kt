/*
 * Edits the shared BubbleBean from TextDataManager through a property panel with stroke, shadow
 * and blur switches, seek bars, a text-size field, a font popup, alignment and bold toggles, and a
 * color picker. Each handler writes straight into that one bean and then calls renderCallback so
 * the owner of the preview can redraw; edits that change text layout also set needCalculate first.
 * initView attaches the listeners, and initData then calls loadData, which pushes the bean's state
 * back into the widgets partly by checking switches, so the switch listeners fill in the option
 * rows and seek bars. Font choice goes through TypefaceViewModel: a click asks it for typefaces,
 * and its observer toggles a popup listing them. colorMode records which swatch opened the color
 * picker, so the single onColorSelected callback knows where the color belongs.
 */
package com.melladex.textaddsticker.ui.fragments.text

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valdano.library.dialog.ColorPickerDialog
import com.valdano.library.utils.DensityUtils
import com.xinlan.imageeditlibrary.dragon.TextTypeface
import com.evrato.gifmaker.sticker.bean.BlurredBean
import com.evrato.gifmaker.sticker.bean.BubbleBean
import com.evrato.gifmaker.sticker.bean.FontBean
import com.evrato.gifmaker.sticker.bean.ShadowBean
import com.evrato.gifmaker.sticker.bean.StrokeBean
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.base.BaseFragment
import com.melladex.textaddsticker.model.text.TextDataManager
import com.melladex.textaddsticker.ui.activities.TypefaceWebActivity
import com.melladex.textaddsticker.ui.adapters.TextStickerTypefaceAdapter
import com.melladex.textaddsticker.viewmodel.TypefaceViewModel
import com.melladex.textaddsticker.views.ColorView

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serves as its own click, seek-bar and color-picker listener, so each of those callbacks branches
 * on the source view id or on colorMode.
 */
class PropertyFragment : BaseFragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    ColorPickerDialog.ColorPickerCallback {
    /**
     * Set by the host; while it is null, edits still change the bean but nothing redraws.
     */
    var renderCallback: (() -> Unit)? = null
    /**
     * Kept between font clicks so that a new typeface list arriving while the popup is open closes
     * it instead of opening a second one.
     */
    private var popupWindow: PopupWindow? = null
    private val typefaceViewmodel: TypefaceViewModel by viewModels()
    val alignViews = mutableListOf<ViewGroup>()
    /**
     * Read once with !! when the fragment is constructed, so TextDataManager.bubbleBean must
     * already hold a value by then; every handler edits this same instance.
     */
    val bubbleBean: BubbleBean = TextDataManager.bubbleBean.value!!
    /**
     * 0 sends the next picked color to the stroke and 1 to the shadow; onClick sets it just before
     * the picker opens.
     */
    var colorMode: Int = 0

    override fun initView(view: View) {

        // Only these three rows take part in the exclusive selection that changeAlign applies.
        alignViews.add(requireView().findViewById(R.id.rl_property_align_left))
        alignViews.add(requireView().findViewById(R.id.rl_property_align_center))
        alignViews.add(requireView().findViewById(R.id.rl_property_align_right))

        // Turning the switch on creates a default StrokeBean only if none exists, so an earlier
        // width and color are kept; turning it off sets the bean to null, which drops those
        // settings for good.
        requireView().findViewById<Switch>(R.id.switch_property_stroke).setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked) {
                requireView().findViewById<ColorView>(R.id.view_property_stroke)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<RelativeLayout>(R.id.rl_property_stroke_width)
                    .setVisibility(View.VISIBLE)

                if (bubbleBean.strokeBean == null) {
                    bubbleBean.strokeBean = StrokeBean()
                }

                requireView().findViewById<ColorView>(R.id.view_property_stroke)
                    .setBackgroundColor(bubbleBean.strokeBean!!.strokeColor)
                // The bar holds the width times 100 as an integer, e.g. width 0.25 shows as
                // progress 25, and onProgressChanged divides by 100 again.
                requireView().findViewById<SeekBar>(R.id.sb_property_stroke_width)
                    .setProgress((bubbleBean.strokeBean!!.strokeWidth * 100).toInt())

            } else {
                requireView().findViewById<ColorView>(R.id.view_property_stroke)
                    .setVisibility(View.GONE)
                requireView().findViewById<RelativeLayout>(R.id.rl_property_stroke_width)
                    .setVisibility(View.GONE)

                bubbleBean.strokeBean = null
            }

            renderCallback?.invoke()
        }


        // Same on/off pattern as the stroke switch: a default ShadowBean is created only when
        // absent, and switching off nulls it.
        requireView().findViewById<Switch>(R.id.switch_property_shadow).setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked) {
                requireView().findViewById<ColorView>(R.id.view_property_shadow)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<LinearLayout>(R.id.ll_property_shadow_option)
                    .setVisibility(View.VISIBLE)

                if (bubbleBean.shadowBean == null) {
                    bubbleBean.shadowBean = ShadowBean()
                }

                // Offsets and radius map one to one onto progress but are truncated to whole
                // steps, e.g. a stored dx of 3.7 shows as 3.
                requireView().findViewById<SeekBar>(R.id.sb_property_shadow_dx)
                    .setProgress(bubbleBean.shadowBean!!.shadowDx.toInt())
                requireView().findViewById<SeekBar>(R.id.sb_property_shadow_dy)
                    .setProgress(bubbleBean.shadowBean!!.shadowDy.toInt())
                requireView().findViewById<SeekBar>(R.id.sb_property_shadow_radius)
                    .setProgress(bubbleBean.shadowBean!!.shadowRadius.toInt())

                requireView().findViewById<ColorView>(R.id.view_property_shadow)
                    .setBackgroundColor(bubbleBean.shadowBean!!.shadowColor)
            } else {
                requireView().findViewById<ColorView>(R.id.view_property_shadow)
                    .setVisibility(View.GONE)
                requireView().findViewById<LinearLayout>(R.id.ll_property_shadow_option)
                    .setVisibility(View.GONE)

                bubbleBean.shadowBean = null
            }

            renderCallback?.invoke()
        }

        // Same pattern for blur: a default BlurredBean only when absent, null when switched off.
        requireView().findViewById<Switch>(R.id.switch_property_blurred).setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked) {
                requireView().findViewById<RelativeLayout>(R.id.rl_property_blurred_width)
                    .setVisibility(View.VISIBLE)

                if (bubbleBean.blurredBean == null) {
                    bubbleBean.blurredBean = BlurredBean()
                }

                requireView().findViewById<SeekBar>(R.id.sb_property_blurred_width)
                    .setProgress(bubbleBean.blurredBean!!.blurred.toInt())
            } else {

                requireView().findViewById<RelativeLayout>(R.id.rl_property_blurred_width)
                    .setVisibility(View.GONE)

                bubbleBean.blurredBean = null
            }

            renderCallback?.invoke()
        }


        requireView().findViewById<EditText>(R.id.edit_fragment_property_text_size)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Empty text returns early, so clearing the field keeps the last size instead of
                // resetting it.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s == null) return
                    val value = s.toString()
                    if (TextUtils.isEmpty(value)) return

                    bubbleBean.textSize = value.toInt()
                    // needCalculate goes with every size change, as it does for font, bold and
                    // alignment changes.
                    bubbleBean.needCalculate = true
                    renderCallback?.invoke()
                }

                override fun afterTextChanged(s: Editable?) {
                }

            })

        // All six bars share onProgressChanged, which dispatches on the bar's id.
        requireView().findViewById<SeekBar>(R.id.sb_property_stroke_width)
            .setOnSeekBarChangeListener(this)
        requireView().findViewById<SeekBar>(R.id.sb_property_blurred_width)
            .setOnSeekBarChangeListener(this)
        requireView().findViewById<SeekBar>(R.id.sb_property_shadow_dx)
            .setOnSeekBarChangeListener(this)
        requireView().findViewById<SeekBar>(R.id.sb_property_shadow_dy)
            .setOnSeekBarChangeListener(this)
        requireView().findViewById<SeekBar>(R.id.sb_property_shadow_radius)
            .setOnSeekBarChangeListener(this)
        requireView().findViewById<SeekBar>(R.id.sb_property_alpha)
            .setOnSeekBarChangeListener(this)

        // These clicks all go to onClick, which dispatches on the view id.
        requireView().findViewById<RelativeLayout>(R.id.rl_fragment_property_font)
            .setOnClickListener(this)
        requireView().findViewById<ColorView>(R.id.view_property_stroke).setOnClickListener(this)
        requireView().findViewById<ColorView>(R.id.view_property_shadow).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_property_align_left).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_property_align_center).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_property_align_right).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_property_bold).setOnClickListener(this)

    }

    override fun initData() {

        // The observer uses the fragment as owner, and each list it receives toggles the font
        // popup rather than always opening it.
        typefaceViewmodel.typefaceDatas.observe(this) {
            showSpinner(it)
        }

        loadData(bubbleBean)
    }


    /**
     * The parameter shadows the field; a null bean returns with nothing changed. It only switches
     * options on: a bean without a stroke leaves the stroke switch in whatever state it already
     * has.
     */
    fun loadData(bubbleBean: BubbleBean?) {
        if (bubbleBean == null) return

        if (bubbleBean.font != null) {
            requireView().findViewById<TextView>(R.id.tv_fragment_property_font)
                .setText(bubbleBean.font!!.fontName)
        }

        if (bubbleBean.strokeBean != null) {
            requireView().findViewById<Switch>(R.id.switch_property_stroke).setChecked(true)
        }

        if (bubbleBean.shadowBean != null) {
            requireView().findViewById<Switch>(R.id.switch_property_shadow).setChecked(true)
        }

        if (bubbleBean.blurredBean != null) {
            requireView().findViewById<Switch>(R.id.switch_property_blurred).setChecked(true)
        }

        // Setting progress to a new value passes through onProgressChanged, which writes alpha
        // back into the bean and calls renderCallback.
        requireView().findViewById<SeekBar>(R.id.sb_property_alpha).progress = bubbleBean.alpha

        // 0：左对齐，1：居中，其他：右对齐
        when (bubbleBean.align) {
            // needRefresh is false here, so loading only reselects the row and does not mark the
            // bean for recalculation.
            0 -> {
                changeAlign(requireView().findViewById(R.id.rl_property_align_left), false)
            }
            1 -> {
                changeAlign(requireView().findViewById(R.id.rl_property_align_center), false)
            }
            else -> {
                changeAlign(requireView().findViewById(R.id.rl_property_align_right), false)
            }
        }
    }

    /**
     * Works as a toggle: if the popup is showing it is dismissed and the incoming list is ignored;
     * otherwise a new popup is built each time.
     */
    private fun showSpinner(textTypefaces: List<TextTypeface>) {

        if (popupWindow != null) {
            if (popupWindow!!.isShowing) {
                popupWindow?.dismiss()
                return
            }
        }

        val view = layoutInflater.inflate(R.layout.layout_font, null) //加载spinner弹出菜单布局

        // For example, an anchor 150 px wide gives a popup 300 px wide.
        val width = requireView().findViewById<View>(R.id.view_fragment_property_font).width * 2 //spinner弹出菜单的宽度，是所在布局的选择效果的两倍
        val height = DensityUtils.dp2px(requireContext(), 200) //弹出菜单高度为200dp

        // 设置菜单弹出窗口  加载菜单对应的布局，并设置宽度、高度
        popupWindow = PopupWindow(view, width, height)
        // Filled below with the font row's x and y on screen.
        val position = IntArray(2)

        requireView().findViewById<RelativeLayout>(R.id.rl_fragment_property_font)
            .getLocationOnScreen(position)

        popupWindow?.isOutsideTouchable = true// 可点击消失，false不可点击消失
        popupWindow!!.setBackgroundDrawable(ColorDrawable())//设置背景
        // Places the popup so its bottom edge meets the top of the font row: y is the row's top
        // minus the popup height, e.g. top 900 px and height 600 px gives 300; x adds the anchor's
        // left margin when its layout params carry margins, otherwise 0.
        popupWindow?.showAtLocation(
            requireView().findViewById<View>(R.id.view_fragment_property_font),
            Gravity.NO_GRAVITY,
            position[0] + ((requireView().findViewById<View>(R.id.view_fragment_property_font).layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0),
            position[1] - height
        )

        // The list is bound after the popup is shown, so the window opens first and its
        // RecyclerView fills afterwards.
        this.loadSpinner(view, textTypefaces)
    }

    /**
     * With a null root it returns, leaving the popup without a list.
     */
    private fun loadSpinner(rootView: View?, textTypefaces: List<TextTypeface>) {
        if (rootView == null) return

        val textTypefaceAdapter = TextStickerTypefaceAdapter(requireContext(), textTypefaces)
        rootView.findViewById<RecyclerView>(R.id.recycler_layout_font).layoutManager =
            LinearLayoutManager(requireContext())
        rootView.findViewById<RecyclerView>(R.id.recycler_layout_font).adapter =
            textTypefaceAdapter

        textTypefaceAdapter.setOnItemClickListener {
            changeFont(it)
            // Shows fileName at once, the same value changeFont stores as fontName, so this label
            // matches what loadData shows later.
            requireView().findViewById<TextView>(R.id.tv_fragment_property_font)
                .setText(it.fileName)
            popupWindow?.dismiss()
        }

        // Opens the web typeface screen and closes the popup; the list is not reloaded here.
        textTypefaceAdapter.setOnMoreClickListener {
            startActivity(Intent(requireContext(), TypefaceWebActivity::class.java))
            popupWindow?.dismiss()
        }
    }

    /**
     * Runs in lifecycleScope, so the job is cancelled with the fragment's lifecycle. The bean's
     * font is built on the IO dispatcher, and after withContext returns, needCalculate and
     * renderCallback run back on the coroutine's own dispatcher.
     */
    private fun changeFont(textTypeface: TextTypeface) {

        lifecycleScope.launch {

            withContext(Dispatchers.IO) {

                if (bubbleBean.font == null) {
                    bubbleBean.font = FontBean()
                }
                bubbleBean.font!!.fontName = textTypeface.fileName
                // A local type is read from a file path, an asset type from the app's assets, and
                // any other type uses the default typeface.
                if (textTypeface.type == TextTypeface.TYPE_LOCAL) {
                    // A missing or broken font file falls back to the default typeface.
                    bubbleBean.font!!.typeface = try {
                        Typeface.createFromFile(File(textTypeface.address))
                    } catch (e: RuntimeException) {
                        Typeface.DEFAULT
                    }
                } else if (textTypeface.type == TextTypeface.TYPE_ASSET) {
                    bubbleBean.font!!.typeface = Typeface.createFromAsset(requireContext().assets, textTypeface.address)
                } else {
                    bubbleBean.font!!.typeface = Typeface.DEFAULT
                }
            }

            bubbleBean.needCalculate = true
            renderCallback?.invoke()

        }


    }

    /**
     * The three beans are read once at entry; if a switch is off its bean is null and the ?. write
     * is skipped, but the value label still updates and renderCallback still fires. fromUser is
     * not checked, so programmatic setProgress calls land here too.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val strokeBean = bubbleBean.strokeBean
        val shadowBean = bubbleBean.shadowBean
        val blurredBean = bubbleBean.blurredBean

        when (seekBar?.id) {
            R.id.sb_property_shadow_dx -> {
                shadowBean?.shadowDx = progress.toFloat()
                requireView().findViewById<TextView>(R.id.tv_property_shadow_dx)
                    .setText(progress.toString())
            }
            R.id.sb_property_shadow_dy -> {
                shadowBean?.shadowDy = progress.toFloat()
                requireView().findViewById<TextView>(R.id.tv_property_shadow_dy)
                    .setText(progress.toString())
            }
            R.id.sb_property_shadow_radius -> {
                shadowBean?.shadowRadius = progress.toFloat()
                requireView().findViewById<TextView>(R.id.tv_property_shadow_radius)
                    .setText(progress.toString())
            }
            R.id.sb_property_stroke_width -> {
                // Converts the integer progress back to a width, e.g. progress 37 stores 0.37 and
                // shows "0.37".
                strokeBean?.strokeWidth = progress / 100f
                requireView().findViewById<TextView>(R.id.tv_property_stroke_width)
                    .setText((progress / 100f).toString())
            }
            R.id.sb_property_blurred_width -> {
                blurredBean?.blurred = progress.toFloat()
                requireView().findViewById<TextView>(R.id.tv_property_blurred_width)
                    .setText(progress.toString())
            }
            R.id.sb_property_alpha -> {
                // Alpha lives on the bubble bean itself, so unlike the other bars it is never
                // skipped.
                bubbleBean.alpha = progress
                requireView().findViewById<TextView>(R.id.tv_property_alpha)
                    .setText(progress.toString())
            }
        }

        // Runs for every bar, including ids that none of the branches match.
        renderCallback?.invoke()
    }


    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * renderCallback runs at the end of every click, including the font row and the color
     * swatches, before any list or color has arrived.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.rl_fragment_property_font -> {
                // The typefaces come back through the observer set up in initData, which opens or
                // closes the popup.
                typefaceViewmodel.getTypefaces()
            }
            R.id.view_property_stroke -> {
                // colorMode must be set before a color can be picked, because onColorSelected
                // reads it to choose the target.
                colorMode = 0
                val colorPickerDialog = ColorPickerDialog(requireContext())
                colorPickerDialog.show()
                colorPickerDialog.setColorPickerCallback(this)
            }
            R.id.view_property_shadow -> {
                colorMode = 1
                val colorPickerDialog = ColorPickerDialog(requireContext())
                colorPickerDialog.show()
                colorPickerDialog.setColorPickerCallback(this)
            }
            R.id.rl_property_align_left -> {
                // changeAlign with true already calls renderCallback before align is assigned on
                // the next line, so the redraw that sees the new value is the one at the end of
                // onClick.
                changeAlign(requireView().findViewById(R.id.rl_property_align_left), true)
                // Stored values are 0, 1 and 2; loadData treats any value other than 0 or 1 as
                // right.
                bubbleBean.align = 0
            }
            R.id.rl_property_align_center ->{
                changeAlign(requireView().findViewById(R.id.rl_property_align_center), true)
                bubbleBean.align = 1
            }
            R.id.rl_property_align_right ->{
                changeAlign(requireView().findViewById(R.id.rl_property_align_right), true)
                bubbleBean.align = 2
            }

            R.id.rl_property_bold ->{
                // The toggle follows the row's selected state, not textBold, and the children are
                // set too so their selected-state drawables match.
                if(requireView().findViewById<RelativeLayout>(R.id.rl_property_bold).isSelected){
                    requireView().findViewById<RelativeLayout>(R.id.rl_property_bold).isSelected = false
                    requireView().findViewById<RelativeLayout>(R.id.rl_property_bold).children.forEach {
                        it.isSelected = false
                    }
                    bubbleBean.textBold = false
                }else{
                    requireView().findViewById<RelativeLayout>(R.id.rl_property_bold).isSelected = true
                    requireView().findViewById<RelativeLayout>(R.id.rl_property_bold).children.forEach {
                        it.isSelected = true
                    }
                    bubbleBean.textBold = true
                }


                // Within onClick only the bold branch sets this directly; the align branches get
                // it through changeAlign.
                bubbleBean.needCalculate = true
            }
        }
        
        renderCallback?.invoke()
    }

    /**
     * Selects the row equal to view and clears the other two, children included; a view that is
     * not in alignViews clears all three. needRefresh false only updates the rows and leaves the
     * bean and preview alone.
     */
    fun changeAlign(view : ViewGroup, needRefresh : Boolean){
        alignViews.forEach {
            if(it == view){
                it.isSelected = true
                it.children.forEach {
                    it.isSelected = true
                }
            }else{
                it.isSelected = false
                it.children.forEach {
                    it.isSelected = false
                }
            }
        }

        if(needRefresh){
            bubbleBean.needCalculate = true
            renderCallback?.invoke()
        }

    }

    /**
     * The layout that has to contain every id this fragment looks up.
     */
    override fun getRootView(): Int {
        return R.layout.fragment_property
    }

    /**
     * If the target bean was set to null after the picker opened, only the swatch changes colour
     * and the bean is untouched. A colorMode other than 0 or 1 changes nothing, though
     * renderCallback still runs.
     */
    override fun onColorSelected(color: Int) {
        val strokeBean = bubbleBean.strokeBean
        val shadowBean = bubbleBean.shadowBean

        when (colorMode) {
            0 -> {
                strokeBean?.strokeColor = color
                requireView().findViewById<ColorView>(R.id.view_property_stroke)
                    .setBackgroundColor(color)
            }
            1 -> {
                shadowBean?.shadowColor = color
                requireView().findViewById<ColorView>(R.id.view_property_shadow)
                    .setBackgroundColor(color)
            }
        }

        renderCallback?.invoke()
    }

}
