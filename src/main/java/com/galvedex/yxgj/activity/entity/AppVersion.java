/*
 * Holds one app version record: a numeric version code, a display version name and a URL. The
 * accessors expose these under shorter names (getVersionCode, getVersionName, getUrl). Instances
 * can be serialized.
 */
package com.galvedex.yxgj.activity.entity;

import java.io.Serializable;

/**
 * Title: AppVersion
 * 
 * Description: APP版本实体类
 */
public class AppVersion extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String latest_version;
	private int latest_version_code;
	private String latest_url;

	/**
	 * 构造方法
	 * 
	 * @param latest_version_code
	 * @param latest_version
	 * @param latest_url
	 */
	public AppVersion(int latest_version_code, String latest_version, String latest_url) {
		// The constructor takes the code first and then the name, which is not the order the
		// fields are declared in.
		this.latest_version_code = latest_version_code;
		this.latest_version = latest_version;
		this.latest_url = latest_url;
		
	}

	public int getVersionCode() {
		return latest_version_code;
	}

	public void setVersionCode(int latest_version_code) {
		this.latest_version_code = latest_version_code;
	}

	public String getVersionName() {
		return latest_version;
	}

	public void setVersionName(String latest_version) {
		this.latest_version = latest_version;
	}
	
	public String getUrl() {
		return latest_url;
	}

	public void setUrl(String latest_url) {
		this.latest_url = latest_url;
	}

}
