/*
 * Stand-in for the Aliyun VOD player SDK's AliyunPlayAuth, not the real one. Here it only carries
 * the video id, play-auth token and quality, built with AliyunPlayAuthBuilder, to the stand-in
 * AliyunVodPlayer.prepareAsync.
 */
package com.aliyun.vodplayer.media;

public class AliyunPlayAuth {

    private final String mVid;
    private final String mPlayAuth;
    private final String mQuality;

    private AliyunPlayAuth(String vid, String playAuth, String quality) {
        mVid = vid;
        mPlayAuth = playAuth;
        mQuality = quality;
    }

    String vid() {
        return mVid;
    }

    String playAuth() {
        return mPlayAuth;
    }

    String quality() {
        return mQuality;
    }

    public static class AliyunPlayAuthBuilder {

        private String mVid;
        private String mPlayAuth;
        private String mQuality;

        public AliyunPlayAuthBuilder() {
        }

        public void setVid(String vid) {
            mVid = vid;
        }

        public void setPlayAuth(String playAuth) {
            mPlayAuth = playAuth;
        }

        /** A quality name such as "SD"; recorded only. */
        public void setQuality(String quality) {
            mQuality = quality;
        }

        public AliyunPlayAuth build() {
            return new AliyunPlayAuth(mVid, mPlayAuth, mQuality);
        }
    }
}
