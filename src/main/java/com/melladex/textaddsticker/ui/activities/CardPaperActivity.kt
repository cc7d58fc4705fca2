/*
 * Builds a plain card of a given pixel size, filled with either a solid color or a vertical linear
 * gradient, and saves it as a PNG. The width and height arrive as intent extras. The color and
 * gradient fragments write the user's choice into a single shared CardPapperBean, which the
 * preview view also holds, and then invalidate that view. On save, the same bean is drawn into a
 * bitmap off the main thread. The image is stored, a history record is written, and the result
 * opens in CommonImageActivity.
 */
package com.melladex.textaddsticker.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.os.Environment
import android.util.Size
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixralio.common_library.utils.BitmapUtils
import com.ixralio.map.base.BaseActivty
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.CardPapperBean
import com.melladex.textaddsticker.bean.ImageRecordBean
import com.melladex.textaddsticker.ui.adapters.CommonVpAdapter
import com.melladex.textaddsticker.ui.fragments.CardColorFragment
import com.melladex.textaddsticker.ui.fragments.CardGradientFragment
import com.melladex.textaddsticker.views.CardPaperView
import kotlinx.android.synthetic.main.activity_card_paper.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CardPaperActivity:BaseActivty() {
    /**
     * Card size in pixels, read in loadInfo. It also sizes the preview and the saved bitmap.
     */
    private var width = 0
    private var height = 0

    /**
     * One instance is shared by the preview view, both fragment callbacks and createBitmap, so the
     * saved image uses the same settings the preview shows.
     */
    private val cardPapperBean = CardPapperBean()

    companion object{
        // The "width" and "height" keys must match the ones loadInfo reads.
        fun startActivity(context:Context,width:Int,height:Int){
            val intent = Intent(context,CardPaperActivity::class.java)
            intent.putExtra("width",width)
            intent.putExtra("height",height)
            context.startActivity(intent)
        }
    }

    override fun initView() {

        findViewById<TextView>(R.id.tv_common_statubar_title).text = "卡纸"

        tv_card_paper_save.setOnClickListener {
            save()
        }
    }

    private fun save() {
        // The loading indicator covers the whole IO block. The path that block returns is then
        // handed to the image screen under "path".
        launch {
            showLoading()
            val savePath = withContext(Dispatchers.IO){
                Thread.sleep(500)
                //画卡纸
                val bitmap = createBitmap()
                //保存
                val savePath = saveBitmap(bitmap)
                //记录
                record(savePath)
                savePath
            }
            hideLoading()
            val intent = Intent(this@CardPaperActivity, CommonImageActivity::class.java)
            intent.putExtra("path",savePath)
            startActivity(intent)
        }
    }

    //保存成图片
    private fun saveBitmap(bitmap: Bitmap):String{
        val path:String
        // From API 29 (Q) on, the bitmap goes through saveBitmapToAlbum with a
        // millisecond-timestamp file name, and its returned path is used. Older versions write it
        // straight into the public DCIM directory as "<millis>.png".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val fileName = System.currentTimeMillis().toString()+".png";
            path = BitmapUtils.saveBitmapToAlbum(this,fileName,"image/*",bitmap)
        } else {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + "/" + System.currentTimeMillis() + ".png"
            BitmapUtils.saveBitmap(this,path,bitmap)
        }
        return path
    }

    //画卡纸
    private fun createBitmap():Bitmap{
        // The bitmap is exactly width×height in ARGB_8888, at 4 bytes per pixel. A 1080×1920 card,
        // for example, takes 8,294,400 bytes.
        val bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val rectF = RectF(0f,0f,width.toFloat(),height.toFloat())
        val paint = Paint()
        paint.isAntiAlias = true

        val gradient = cardPapperBean.gradient
        // A gradient is used only when one is set and marked valid. Both x coordinates are
        // rectF.left, so the gradient runs top to bottom across the full height.
        if(gradient!=null&&gradient.valid){
            paint.setShader(
                LinearGradient(
                    rectF.left,
                    rectF.top,
                    rectF.left,
                    rectF.bottom,
                    gradient.colors,
                    gradient.positions,
                    gradient.tileMode
                )
            )
        } else {
            // The shader is cleared so the solid color set on the next line is what fills the
            // rectangle.
            paint.setShader(null)
            paint.setColor(cardPapperBean.color)
        }
        canvas.drawRect(rectF,paint)
        canvas.save()
        return bitmap
    }
    //保存路径到本地
    private fun record(localPath:String){
        // Each save adds a history entry with the stored path, the current time and the card-paper
        // type label.
        val imageRecordBean = ImageRecordBean()
        imageRecordBean.setPath(localPath)
        imageRecordBean.setTimestamp(System.currentTimeMillis())
        imageRecordBean.setType("卡纸")
        imageRecordBean.save()
    }

    override fun initData() {
        // loadInfo runs first, so the size is set before the preview is configured or a save is
        // possible.
        loadInfo()
        initTab()
        initVp()
    }

    private fun initVp() {
        val colorFragment = CardColorFragment()
        // Picking a solid color clears any gradient, because createBitmap prefers a valid gradient
        // over the color.
        colorFragment.colorCallback = {
            cardPapperBean.gradient = null
            cardPapperBean.color = it
            view_activity_paper.invalidate()
        }
        val gradientFragment = CardGradientFragment()
        // Sets the gradient and raises the gradienChange flag on the shared bean before the
        // preview redraws.
        gradientFragment.gradientCallback = {
            cardPapperBean.gradient = it
            cardPapperBean.gradienChange = true
            view_activity_paper.invalidate()
        }
        val fragments = mutableListOf<Fragment>(colorFragment,gradientFragment)
        val vpAdapter = CommonVpAdapter(supportFragmentManager,fragments)
        vp_card_paper.adapter = vpAdapter
        // Together with the tab listener, this keeps the selected tab and the visible page in step
        // in both directions.
        vp_card_paper.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                tab_card_paper.getTabAt(position)?.select()
            }

        })
    }

    private fun initTab() {
        // The order of the titles must match the fragment order in initVp: index 0 is color, index
        // 1 is gradient.
        val titles = arrayListOf<String>("颜色","渐变")
        for (title in titles) {
            tab_card_paper.addTab(tab_card_paper.newTab().setText(title))
        }
        tab_card_paper.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?:return
                // Switches pages without a scroll animation.
                vp_card_paper.setCurrentItem(tab.position,false)
            }
        })
    }

    private fun loadInfo() {
        // If the extras are missing, the card falls back to 100×100.
        width = this.intent.getIntExtra("width",100)
        height = this.intent.getIntExtra("height",100)
        // View.post defers the size and bean setup to a later pass of the UI thread's message
        // queue, after this setup call returns.
        view_activity_paper.post {
            view_activity_paper.setSize(Size(width,height))
            view_activity_paper.setCardPapperBean(cardPapperBean)
        }
    }

    override fun getRootView(): Int {
        return R.layout.activity_card_paper
    }
}
