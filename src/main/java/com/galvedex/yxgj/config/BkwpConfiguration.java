/*
 * Holds the client type and app type in one lazily created process-wide instance. The client type
 * is null until setClientType runs, and the app type starts as AppType.BKWP_XYY.
 */
package com.galvedex.yxgj.config;

/**
 * 配置信息
 *
 */
public class BkwpConfiguration {
    private static BkwpConfiguration singleton;

    /**
     * 当前的客户端类型
     */
    private String mClientType = null;
    private String mAppType = AppType.BKWP_XYY;

    public String getAppType() {
        return mAppType;
    }

    public void setAppType(String mAppType) {
        this.mAppType = mAppType;
    }

    /**
     * The first call creates the instance, and every later call returns that same object until the
     * process ends.
     */
    public static BkwpConfiguration getInstance() {
        if (singleton == null) {
            singleton = new BkwpConfiguration();
        }
        return singleton;
    }

    /**
     * 获得当前的客户端类型
     */
    public String getClientType() {
        return mClientType;
    }

    /**
     * 设置当前的客户端类型
     */
    public void setClientType(String mClientType) {
        this.mClientType = mClientType;
    }

    /**
     * These inner classes are non-static but hold only compile-time constants, so their values can
     * be read without an enclosing instance.
     */
    public class ClintType {
        public static final String PUBLIC = "public";
    }

    public class AppType {
        public static final String BKWP_XYY = "";
    }

}
