/*
 * Shows saved image records as rows with a type label, a formatted time and a rounded thumbnail,
 * and lets each row open the image or delete the record. The adapter keeps the caller's mutable
 * list itself, so a delete removes the record from ImageRecordDao and from that same list before
 * it notifies RecyclerView. Before opening a record, it checks that the image still exists on
 * disk. On Android 10 and newer it does this through a MediaStore query, and on older versions by
 * file path. It starts CommonImageActivity only if that check passes.
 */
package com.melladex.textaddsticker.ui.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.bean.ImageRecordBean
import com.melladex.textaddsticker.dao.ImageRecordDao
import com.melladex.textaddsticker.ui.activities.CommonImageActivity

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class RecordAdapter(val context: Context, val datas: MutableList<ImageRecordBean>) :
    RecyclerView.Adapter<RecordAdapter.RecordHolder>() {
    /**
     * One formatter serves every bind, which works because RecyclerView binds on the main thread
     * and SimpleDateFormat is not thread-safe.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Assigned once in init, before RecyclerView can ask for any holder.
     */
    private val layoutInflater: LayoutInflater
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordHolder {
        val view = layoutInflater.inflate(R.layout.item_record, parent, false)
        return RecordHolder(view)
    }

    override fun onBindViewHolder(holder: RecordHolder, position: Int) {
        val data = datas[position]
        holder.itemView.findViewById<TextView>(R.id.tv_item_record_type).text = data.type
        // The timestamp is read as milliseconds since the epoch, which is what Date(Long) expects.
        val date = Date(data.timestamp)
        holder.itemView.findViewById<TextView>(R.id.tv_item_record_date)
            .text = simpleDateFormat.format(date)
        // Corners are rounded by 5 px, and the placeholder icon is shown whenever the path cannot
        // be loaded.
        Glide.with(context).load(data.path)
            .apply(
                RequestOptions.bitmapTransform(RoundedCorners(5))
                    .error(R.drawable.icon_record_holder)
            )
            .into(holder.itemView.findViewById<ImageView>(R.id.img_item_record))
        // Both listeners are set again on every bind, so a recycled holder acts on the record now
        // bound to it.
        holder.itemView.findViewById<ImageView>(R.id.img_item_record_delete)
            .setOnClickListener { deleteRecord(data, position) }
        holder.itemView.setOnClickListener {
            goDetail(data)
        }
    }

    /**
     * Each failed check shows the same toast and returns without starting the viewer.
     */
    private fun goDetail(imageRecordBean: ImageRecordBean) {

        // From Q onward the stored path is treated as a content URI string, and before Q as a
        // plain file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //先判断是否存在
            val uri = Uri.parse(imageRecordBean.path)

            //先判断是否被删除
            val cursor = context.contentResolver.query(uri, null, null, null)
            // The query returns null when the provider cannot resolve the URI.
            if (cursor == null) {
                Toast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT).show()
                return
            }
            // No first row means the media entry is gone.
            if (!cursor.moveToFirst()) {
                Toast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT).show()
                cursor.close()
                return
            }
            // Resolves the URI to a file path through the DATA column and checks that the file
            // still exists, which catches entries whose file was removed.
            val realPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            if(!File(realPath).exists()){
                Toast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT).show()
                cursor.close()
                return
            }
            Log.e("cursor",""+cursor)

            cursor.close()
        }else{
            //先判断是否存在
            if(!File(imageRecordBean.path).exists()){
                Toast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT).show()
                return
            }
        }
        val intent = Intent(context, CommonImageActivity::class.java)
        intent.putExtra("path", imageRecordBean.path)
        // Only records of this exact type string add type 1, and every other record carries only
        // the path.
        if (imageRecordBean.type == "文字GIF") {
            intent.putExtra("type", 1)
        }
        context.startActivity(intent)
    }

    /**
     * The persistent store is updated first, then the in-memory list is updated by equality, then
     * the view is notified.
     */
    private fun deleteRecord(imageRecordBean: ImageRecordBean, position: Int) {
        ImageRecordDao.deleteRecord(imageRecordBean)
        datas.remove(imageRecordBean)
        notifyItemRemoved(position)
        // Rebinds rows from position to the end so their captured positions match the shifted
        // list. For example, deleting row 2 of 5 leaves 4 rows, and rows 2 and 3 are rebound.
        notifyItemRangeChanged(position, datas.size)
    }

    override fun getItemCount(): Int {
        return datas.size
    }


    class RecordHolder(view: View) : RecyclerView.ViewHolder(view)

    init {
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
}
