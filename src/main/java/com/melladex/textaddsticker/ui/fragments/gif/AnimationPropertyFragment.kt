/*
 * Edits the animation settings of the GIF text bean held by the activity-scoped GifViewModel. Each
 * slider or switch listener reads the current bean, changes one field, then assigns the same
 * object back to gifTextLiveData so observers receive the change. initView wires the listeners,
 * and initData calls loadInfo. loadInfo pushes the bean's stored values into the controls, using
 * the inverse of each listener's progress mapping. When the bean is null, every handler and
 * loadInfo return without touching anything.
 */
package com.melladex.textaddsticker.ui.fragments.gif

import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.melladex.textaddsticker.R
import com.melladex.textaddsticker.base.BaseFragment
import com.melladex.textaddsticker.viewmodel.GifViewModel

class AnimationPropertyFragment : BaseFragment() {

    /**
     * Because the view model is scoped to the activity, this fragment shares one GifViewModel, and
     * so one bean, with BackColorFragment and any other fragment of that activity that uses it.
     */
    private val gifViewModel:GifViewModel by activityViewModels()

    override fun initView(view: View) {
        requireView().findViewById<SeekBar>(R.id.sb_animation_property_duration).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags write to the bean. Progress set from code, as loadInfo does,
                // arrives with fromUser false and is ignored, so restoring values never writes
                // them back.
                if (fromUser) {
                    val gifTextBean = gifViewModel.gifTextLiveData.value ?: return
                    // Progress is scaled by 10, and loadInfo divides by 1000 for its seconds
                    // label, so duration is read as milliseconds. For example, progress 150 stores
                    // 1500 and the label shows 1s, because integer division drops the half second.
                    gifTextBean.duration = progress*10L
                    // Reassigning the mutated object is what makes LiveData notify observers;
                    // changing the field alone would not.
                    gifViewModel.gifTextLiveData.value = gifTextBean
                    requireView().findViewById<TextView>(R.id.tv_animation_property_durationvalue).text = "${progress/100}s"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        requireView().findViewById<SeekBar>(R.id.sb_animation_property_fps).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val gifTextBean = gifViewModel.gifTextLiveData.value ?: return
                    // Progress is stored unchanged as the frame rate and echoed as the label text.
                    gifTextBean.fps = progress
                    gifViewModel.gifTextLiveData.value = gifTextBean
                    requireView().findViewById<TextView>(R.id.tv_animation_property_fpsvalue).text = progress.toString()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        requireView().findViewById<Switch>(R.id.switch_animation_property).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            // This runs on every checked change, not only user taps, so setting isChecked from
            // code also writes the flag into the bean.
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                val gifTextBean = gifViewModel.gifTextLiveData.value ?: return
                if (isChecked) {
                    gifTextBean.loop_animation = true
                } else {
                    gifTextBean.loop_animation = false
                }
                gifViewModel.gifTextLiveData.value = gifTextBean
            }
        })
        requireView().findViewById<SeekBar>(R.id.sb_animation_property_amount).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val gifTextBean = gifViewModel.gifTextLiveData.value ?: return
                    // Progress 100 maps to an amount of 0
                    gifTextBean.animation_change_amount = (progress - 100)/100f
                    gifViewModel.gifTextLiveData.value = gifTextBean
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        requireView().findViewById<SeekBar>(R.id.sb_animation_property_range).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val gifTextBean = gifViewModel.gifTextLiveData.value ?: return
                    // Progress 75 stores 0.75. loadInfo's (range-1)*100+100 reduces to range*100,
                    // which gives 75 back.
                    gifTextBean.animation_change_range = progress/100f
                    gifViewModel.gifTextLiveData.value = gifTextBean
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        requireView().findViewById<SeekBar>(R.id.sb_animation_property_delay).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val gifTextBean = gifViewModel.gifTextLiveData.value ?: return
                    // Integer division keeps only whole seconds: progress 250 stores 2, and the
                    // next loadInfo places the slider at 200.
                    gifTextBean.last_frame_delay = progress / 100
                    gifViewModel.gifTextLiveData.value = gifTextBean
                    requireView().findViewById<TextView>(R.id.tv_animation_property_delay).text = "${progress/100}s"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    override fun initData() {
        loadInfo()
    }

    private fun loadInfo() {
        // With no bean yet, the controls keep their layout defaults.
        val gifTextBean = gifViewModel.gifTextLiveData.value ?: return
        // Dividing by 10 undoes the listener's *10. toInt drops any remainder of a duration that
        // was not set through the slider.
        requireView().findViewById<SeekBar>(R.id.sb_animation_property_duration).progress = (gifTextBean.duration/10).toInt()
        requireView().findViewById<SeekBar>(R.id.sb_animation_property_fps).progress = gifTextBean.fps
        requireView().findViewById<TextView>(R.id.tv_animation_property_durationvalue).text = "${gifTextBean.duration/1000}s"
        requireView().findViewById<TextView>(R.id.tv_animation_property_fpsvalue).text = gifTextBean.fps.toString()
        requireView().findViewById<Switch>(R.id.switch_animation_property).isChecked = gifTextBean.loop_animation
        // This is the inverse of the range listener's progress/100f.
        requireView().findViewById<SeekBar>(R.id.sb_animation_property_range).progress = ((gifTextBean.animation_change_range-1)*100f+100).toInt()
        requireView().findViewById<SeekBar>(R.id.sb_animation_property_amount).progress = (100f+(gifTextBean.animation_change_amount*100f)).toInt()
        // This is the inverse of the delay listener's progress / 100, so a stored 2 puts the thumb
        // at 200 and the label reads 2s.
        requireView().findViewById<SeekBar>(R.id.sb_animation_property_delay).progress = gifTextBean.last_frame_delay*100
        requireView().findViewById<TextView>(R.id.tv_animation_property_delay).text = "${gifTextBean.last_frame_delay}s"
    }

    override fun getRootView(): Int {
        return R.layout.fragment_animation_property
    }
}
