/*
 * Stand-in for the Aliyun VOD player SDK's IAliyunVodPlayer, not the real one. Here it only holds
 * the listener interfaces that the app's player screens hand to the stand-in AliyunVodPlayer.
 */
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {

    /** prepareAsync has finished; the player can start. */
    interface OnPreparedListener {
        void onPrepared();
    }

    /** The first frame after start() following a prepare is on screen. */
    interface OnFirstFrameStartListener {
        void onFirstFrameStart();
    }

    /** Preparing failed. */
    interface OnErrorListener {
        void onError(int code, int extra, String message);
    }

    /** Playback reached the end. */
    interface OnCompletionListener {
        void onCompletion();
    }

    /** A seekTo has finished. */
    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    /** stop() has stopped playback. */
    interface OnStoppedListener {
        void onStopped();
    }

    /** A change of quality succeeded or failed. */
    interface OnChangeQualityListener {
        void onChangeQualitySuccess(String quality);

        void onChangeQualityFail(int code, String message);
    }

    /** Looped playback started a new round. */
    interface OnCircleStartListener {
        void onCircleStart();
    }
}
