/*
 * Lets the user choose the output size of a stitched image before saving it. The PuzzleBean list
 * is read once from the BaseApplication store, and that entry is then cleared. The first bean's
 * width (type 0, vertical stitch) or height (any other type, horizontal stitch) becomes both the
 * seek bar maximum and the reference length given to a vertical or horizontal PuzzleDelegate. Its
 * calculateSize supplies the other dimension. Saving hands the delegate to LoadingActivity through
 * the same store, then opens and records the returned image path.
 */
package com.melladex.textaddsticker.ui.activities

import android.content.Context
import android.content.Intent
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.ixralio.map.base.BaseActivty
import com.ixralio.map.base.BaseApplication
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.ImageRecordBean
import com.melladex.textaddsticker.bean.PuzzleBean
import com.melladex.textaddsticker.puzzle.delegate.HorizontalPuzzleDelegate
import com.melladex.textaddsticker.puzzle.delegate.PuzzleDelegate
import com.melladex.textaddsticker.puzzle.delegate.VerticalPuzzleDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SaveParamsActivity : BaseActivty() {
    
    companion object{
        /**
         * Only 0 is checked later, so any other type value follows the horizontal branch.
         */
        fun startActivity(context: Context, type: Int){
            val intent = Intent(context, SaveParamsActivity::class.java)
            intent.putExtra("type", type) //0表示即将进行长图拼接，1表示进行横着的拼接
            context.startActivity(intent)
        }
    }
    
    var type=0 //0表示即将进行长图拼接，1表示进行横着的拼接
    private var puzzleBeans:List<PuzzleBean>?=null
    private var puzzleDelegate: PuzzleDelegate?=null
    
    /**
     * The current values are the size shown to the user. The max values are the full-size
     * dimensions fixed in loadImageInfo and used as the ratio for rescaling.
     */
    private var currentWidth=0
    private var currentHeight=0
    private var maxWidth=0
    private var maxHeight=0
    /**
     * Length along the fixed axis: width for type 0, height otherwise. It is pushed to the
     * delegate through setRef.
     */
    private var ref=0
    
    override fun getRootView(): Int =R.layout.activity_save_params
    
    override fun initView() {
        findViewById<TextView>(R.id.tv_common_statubar_title).text="保存"
        findViewById<TextView>(R.id.tv_save_params_confirm)
            .setOnClickListener { save() }
        
        findViewById<SeekBar>(R.id.sb_save_params_size).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Programmatic progress changes, such as the snap to 50 below or the initial
                    // setup, arrive with fromUser false and stop here.
                    if(fromUser.not())return
                    //需要进行范围判断，不能过小
                    if(progress<50){ //作为一个基准值，不能再小了
                        Toast.makeText(this@SaveParamsActivity,
                            "输出尺寸过小，请重新调整", Toast.LENGTH_SHORT).show()
                        findViewById<SeekBar>(R.id.sb_save_params_size).progress=50
                        if(puzzleDelegate!=null)puzzleDelegate!!.setRef(ref)
                        return
                    }
                    ref=progress
                    if(puzzleDelegate!=null)puzzleDelegate!!.setRef(ref)
                    findViewById<TextView>(R.id.tv_save_params_size).text="$progress"
                    if(type==0){
                        currentWidth=progress
                        // The other side scales by the full-size ratio and is truncated. For
                        // example, with maxWidth 1080, maxHeight 5000 and progress 540,
                        // 540/1080*5000 gives a height of 2500.
                        currentHeight=(currentWidth*1.0f/maxWidth*maxHeight).toInt()
                    }else{
                        currentHeight=progress
                        currentWidth=(currentHeight*1.0f/maxHeight*maxWidth).toInt()
                    }
                    changeDes()
                }
    
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                
                }
    
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                
                }
            })
    }
    
    override fun initData() {
        if(loadIntentInfo()){
            // The non-null assertion holds because loadIntentInfo returns true only after
            // confirming that puzzleBeans is non-null.
            loadImageInfo(puzzleBeans!!)
        }
    }
    
    private fun changeDes():Boolean{
        findViewById<TextView>(R.id.tv_save_params_des).text=
            "输出尺寸为:"+currentWidth+"*"+currentHeight
        return true
    }
    
    private fun loadIntentInfo():Boolean{
        type=intent.getIntExtra("type",0)
        // The cast is unchecked. Because the entry is cleared right after it is read, any later
        // read finds null and the activity finishes.
        puzzleBeans= BaseApplication.getData("puzzleBeans") as List<PuzzleBean>?
        BaseApplication.putData("puzzleBeans",null)
        if(puzzleBeans==null){
            finish()
            return false
        }
        return true
    }
    
    private fun loadImageInfo(puzzleBeans:List<PuzzleBean>){
        if(type==0){
            findViewById<TextView>(R.id.tv_save_params_title).text="图片宽度"
            // Only the first bean sets the reference length, and an empty list throws here.
            ref=puzzleBeans[0].bitmapWidth
        }else{
            findViewById<TextView>(R.id.tv_save_params_title).text="图片高度"
            ref=puzzleBeans[0].bitmapHeight
        }
        findViewById<SeekBar>(R.id.sb_save_params_size).max=ref
        findViewById<SeekBar>(R.id.sb_save_params_size).progress=ref
        findViewById<TextView>(R.id.tv_save_params_size).text="$ref"
        
        if(type==0){
            puzzleDelegate= VerticalPuzzleDelegate(
                this,
                puzzleBeans,
                ref)
            maxWidth=ref
            // The delegate was built with the full width as its reference, so calculateSize gives
            // the full stitched height.
            maxHeight=puzzleDelegate!!.calculateSize()
        }else{
            puzzleDelegate= HorizontalPuzzleDelegate(
                this,
                puzzleBeans,
                ref)
            maxWidth=puzzleDelegate!!.calculateSize()
            maxHeight=ref
        }
        currentWidth=maxWidth
        currentHeight=maxHeight
        changeDes()
    }
    
    private fun save(){
        val delegate=puzzleDelegate
        if(delegate==null){
            return
        }
        // The size is checked at the delegate's current reference. A result above 65536 is
        // rejected, and the user is asked to adjust the size.
        if(delegate.calculateSize()>65536){
            Toast.makeText(this,
                "请调整输出尺寸",Toast.LENGTH_SHORT).show()
            return
        }
        // The delegate goes to LoadingActivity through the shared store rather than through the
        // intent.
        BaseApplication.putData("delegate",delegate)
        val intent=Intent(this,LoadingActivity::class.java)
        intent.putExtra("type",0)
        startActivityForResult(intent,LoadingActivity.request_code)
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==LoadingActivity.request_code && resultCode==RESULT_OK){
            // This assumes RESULT_OK always comes with an Intent. The path may still be null, and
            // it is passed on unchanged to both the viewer and the record.
            val path=data!!.getStringExtra("path")
            val intent=Intent(this,CommonImageActivity::class.java)
            intent.putExtra("path",path)
            startActivity(intent)
            record(path)
        }
    }
    
    private fun record(path:String?){
        launch {
            // The record is built and saved on Dispatchers.IO, with the timestamp taken when it is
            // saved. Type 0 gets the long-image label, and every other type gets the horizontal
            // label.
            withContext(Dispatchers.IO) {
                val bean=ImageRecordBean()
                bean.path=path
                bean.timestamp=System.currentTimeMillis()
                bean.type=if(type==0)"长图拼接" else "横图拼接"
                bean.save()
            }
        }
        
    }
    
}
