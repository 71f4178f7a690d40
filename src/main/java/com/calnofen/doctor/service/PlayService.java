/*
 * Plays one voice clip at a time and swaps the icon of the ImageView it was given between a
 * playing image and an idle one. A client binds to the service, takes the instance through
 * PlayBinder.getService, hands over the row's ImageView with setImageView and then calls play or
 * playLeft. The player field is the only playback state. It is set from the moment a source is
 * accepted until completion, error, stop or onDestroy clears it, and showIdle restores idleIcon
 * only while it is null.
 */
package com.calnofen.doctor.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.widget.ImageView;

import com.calnofen.doctor.R;

import java.io.IOException;

/**
 * 播放聊天记录里的语音：play 播放自己发的（右侧），playLeft 播放对方的（左侧）；
 * 播放时语音图标换成播放中的图，停止或播完换回
 */
public class PlayService extends Service {

    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    private final IBinder binder = new PlayBinder();
    private MediaPlayer player;
    private ImageView imageView;
    /** the idle icon of the row being played: right or left */
    private int idleIcon = R.mipmap.icon_voice_right;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public boolean isPlaying() {
        return player != null;
    }

    public void play(String url) {
        start(url, R.mipmap.icon_voice_right);
    }

    public void playLeft(String url) {
        start(url, R.mipmap.icon_voice_left);
    }

    private void start(String url, int idle) {
        // Any earlier clip is released before the new one is set up, so no more than one
        // MediaPlayer exists at a time.
        stop();
        idleIcon = idle;
        MediaPlayer mp = new MediaPlayer();
        mp.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
        // Playback begins only in this listener, once prepareAsync has finished.
        mp.setOnPreparedListener(MediaPlayer::start);
        mp.setOnCompletionListener(m -> stop());
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener, and stop runs once.
        mp.setOnErrorListener((m, what, extra) -> {
            stop();
            return true;
        });
        try {
            mp.setDataSource(url);
        } catch (IOException | RuntimeException e) {
            mp.release();
            return;
        }
        // player is assigned before preparing, so isPlaying is already true while the clip is
        // still loading.
        player = mp;
        if (imageView != null) imageView.setImageResource(R.mipmap.icon_voice_playing);
        mp.prepareAsync();
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        showIdle();
    }

    /**
     * This changes the visible icon only when nothing is playing, because showIdle checks that
     * player is null.
     */
    public void stopPlayVoiceAnimation() {
        idleIcon = R.mipmap.icon_voice_right;
        showIdle();
    }

    public void stopPlayVoiceAnimationLeft() {
        idleIcon = R.mipmap.icon_voice_left;
        showIdle();
    }

    private void showIdle() {
        if (imageView != null && player == null) imageView.setImageResource(idleIcon);
    }

    @Override
    public void onDestroy() {
        // Releases a player that is still running when the service goes away.
        stop();
        super.onDestroy();
    }
}
