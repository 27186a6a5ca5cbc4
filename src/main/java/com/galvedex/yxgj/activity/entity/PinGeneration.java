/*
 * Carries a phone number and a flag saying whether the request is for registration.
 */
package com.galvedex.yxgj.activity.entity;

public class PinGeneration  extends BaseEntity {
	
	private String phonecell;
	
	private boolean forRegistry = false;
	
	/**
	 * Declaring this constructor removes the implicit no-argument one, so every instance must be
	 * created with both values supplied.
	 */
	public PinGeneration(String phonecell,boolean forRegistry){
		this.phonecell=phonecell;
		this.forRegistry=forRegistry;
	}

	public String getPhonecell() {
		return phonecell;
	}

	public void setPhonecell(String phonecell) {
		this.phonecell = phonecell;
	}

	public boolean isForRegistry() {
		return forRegistry;
	}

	public void setForRegistry(boolean forRegistry) {
		this.forRegistry = forRegistry;
	}
	
	
}
