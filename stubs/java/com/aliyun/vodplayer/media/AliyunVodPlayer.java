/*
 * Stand-in for the Aliyun VOD player SDK's AliyunVodPlayer, not the real one. No video is fetched,
 * decoded or drawn. Here it keeps a player's state and clock so the app's player screens run:
 * prepareAsync reports prepared on the main looper; every video lasts a nominal 10 minutes; the
 * position follows SystemClock.uptimeMillis() while playing (paused time is not counted) and
 * moves with seekTo; the listeners hear of each event (prepared, first frame on the first start
 * after a prepare, seek complete, stopped, completion when the position reaches the duration, an
 * error when the play auth lacks a vid or token). Quality changes and looped play are not
 * rebuilt, so the change-quality and circle-start listeners are kept but never called. Every
 * method must be called on the main thread; every listener is called there.
 */
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

public class AliyunVodPlayer implements IAliyunVodPlayer {

    /** The length every video has here, in ms. */
    private static final long DURATION_MS = 10 * 60 * 1000L;

    /** Reported through OnErrorListener when the play auth has no vid or no token. */
    private static final int ERROR_NO_SOURCE = 4001;

    private static final int IDLE = 0;
    private static final int PREPARING = 1;
    private static final int PREPARED = 2;
    private static final int STARTED = 3;
    private static final int PAUSED = 4;
    private static final int COMPLETED = 5;
    private static final int STOPPED = 6;
    private static final int ERROR = 7;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mState = IDLE;
    /** The position in ms when playback last started or was paused, sought or prepared. */
    private long mBasePosition;
    /** SystemClock.uptimeMillis() when playback last started, valid while STARTED. */
    private long mStartedAt;
    private boolean mFirstFrameShown;
    private boolean mMute;
    private Surface mSurface;

    private OnPreparedListener mOnPreparedListener;
    private OnFirstFrameStartListener mOnFirstFrameStartListener;
    private OnErrorListener mOnErrorListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnStoppedListener mOnStoppedListener;
    private OnChangeQualityListener mOnChangeQualityListener;
    private OnCircleStartListener mOnCircleStartListener;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            if (mState != STARTED) {
                return;
            }
            mBasePosition = DURATION_MS;
            mState = COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }
    };

    public AliyunVodPlayer(Context context) {
    }

    /**
     * Drops whatever was loaded and prepares the video of playAuth. The outcome arrives later on
     * the main looper: onPrepared, at position 0, or onError if the vid or token is empty.
     */
    public void prepareAsync(final AliyunPlayAuth playAuth) {
        mHandler.removeCallbacksAndMessages(null);
        mState = PREPARING;
        mBasePosition = 0;
        mFirstFrameShown = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != PREPARING) {
                    return;
                }
                if (playAuth == null || TextUtils.isEmpty(playAuth.vid())
                        || TextUtils.isEmpty(playAuth.playAuth())) {
                    mState = ERROR;
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(ERROR_NO_SOURCE, 0, "vid or playAuth is empty");
                    }
                    return;
                }
                mState = PREPARED;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared();
                }
            }
        });
    }

    /**
     * Plays from the current position: after prepare, after pause, or from 0 after completion.
     * Ignored while nothing is prepared.
     */
    public void start() {
        switch (mState) {
            case PREPARED:
            case PAUSED:
                break;
            case COMPLETED:
                mBasePosition = 0;
                break;
            default:
                return;
        }
        mState = STARTED;
        mStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!mFirstFrameShown) {
            mFirstFrameShown = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnFirstFrameStartListener != null) {
                        mOnFirstFrameStartListener.onFirstFrameStart();
                    }
                }
            });
        }
    }

    /** Holds the position while playing; otherwise ignored. */
    public void pause() {
        if (mState != STARTED) {
            return;
        }
        mBasePosition = getCurrentPosition();
        mState = PAUSED;
        mHandler.removeCallbacks(mCompletion);
    }

    /**
     * Ends playback and drops the video; a new prepareAsync is needed to play again. onStopped
     * follows unless nothing was loaded.
     */
    public void stop() {
        if (mState == IDLE || mState == STOPPED) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        mState = STOPPED;
        mBasePosition = 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnStoppedListener != null) {
                    mOnStoppedListener.onStopped();
                }
            }
        });
    }

    /**
     * Frees the player for good: nothing is played or reported any more, and the surface and the
     * listeners are let go.
     */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mState = IDLE;
        mSurface = null;
        mOnPreparedListener = null;
        mOnFirstFrameStartListener = null;
        mOnErrorListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnStoppedListener = null;
        mOnChangeQualityListener = null;
        mOnCircleStartListener = null;
    }

    /**
     * Moves to position ms (kept within 0 and the duration), playing on if playing; after
     * completion the player waits there, paused. onSeekComplete follows. Ignored while nothing is
     * prepared.
     */
    public void seekTo(int position) {
        switch (mState) {
            case PREPARED:
            case STARTED:
            case PAUSED:
            case COMPLETED:
                break;
            default:
                return;
        }
        mBasePosition = Math.max(0, Math.min((long) position, DURATION_MS));
        if (mState == STARTED) {
            mStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        } else if (mState == COMPLETED) {
            mState = PAUSED;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete();
                }
            }
        });
    }

    /** The nominal length in ms once prepared; 0 while nothing is prepared. */
    public long getDuration() {
        switch (mState) {
            case PREPARED:
            case STARTED:
            case PAUSED:
            case COMPLETED:
                return DURATION_MS;
            default:
                return 0;
        }
    }

    /** The playback position in ms; 0 while nothing is prepared. */
    public long getCurrentPosition() {
        switch (mState) {
            case STARTED:
                return Math.min(mBasePosition + SystemClock.uptimeMillis() - mStartedAt, DURATION_MS);
            case PREPARED:
            case PAUSED:
            case COMPLETED:
                return mBasePosition;
            default:
                return 0;
        }
    }

    /** Sound off (true) or on (false); there is no sound here, so it is recorded only. */
    public void setMuteMode(boolean mute) {
        mMute = mute;
    }

    /** The surface to draw on, or null when it is gone; nothing is drawn here. */
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    /** Told that the surface changed size; nothing to redraw here. */
    public void surfaceChanged() {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener listener) {
        mOnFirstFrameStartListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /** Spelled as the app's screens call it. */
    public void setOnStoppedListner(OnStoppedListener listener) {
        mOnStoppedListener = listener;
    }

    public void setOnChangeQualityListener(OnChangeQualityListener listener) {
        mOnChangeQualityListener = listener;
    }

    public void setOnCircleStartListener(OnCircleStartListener listener) {
        mOnCircleStartListener = listener;
    }

    /** Posts the completion for the moment the position reaches the duration. */
    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        mHandler.postDelayed(mCompletion, Math.max(0, DURATION_MS - mBasePosition));
    }
}
