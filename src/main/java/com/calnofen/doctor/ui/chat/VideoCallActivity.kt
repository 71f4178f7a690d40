/*
 * Reuses all of the voice call's behaviour and changes only the layout, which must carry the same
 * view ids.
 */
package com.calnofen.doctor.ui.chat

import com.calnofen.doctor.R

/**
 * @des 视频通话（无音视频通道的替身）：同语音通话，换成视频的布局
 */
class VideoCallActivity : VoiceCallActivity() {

    override fun setContentView(): Int = R.layout.activity_video_call
}
