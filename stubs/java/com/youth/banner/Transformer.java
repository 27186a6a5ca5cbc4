/*
 * Stand-in for the youth banner library's Transformer, not the real one. Here it only names a
 * page-change effect for Banner.setBannerAnimation; the stand-in Banner records it and switches
 * pages without animating.
 */
package com.youth.banner;

public final class Transformer {

    public static final Transformer DepthPage = new Transformer("DepthPage");

    private final String mName;

    private Transformer(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
