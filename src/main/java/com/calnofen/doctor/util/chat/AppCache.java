/*
 * Holds the PlayService in a static field so any code in the process can reach it; it stays null
 * until setPlayService is called.
 */
package com.calnofen.doctor.util.chat;

import com.calnofen.doctor.service.PlayService;

/**
 * 进程内共享：已绑定的语音播放服务
 */
public class AppCache {

    private static PlayService playService;

    public static PlayService getPlayService() {
        return playService;
    }

    public static void setPlayService(PlayService service) {
        playService = service;
    }
}
