/*
 * Holds a verification outcome as a boolean flag plus a description that starts null; the
 * no-argument constructor gives an invalid result.
 */
package org.beltavex.xdsec.core.com;

public class Validity {
	private boolean validity;
	private String description;
	
	public Validity(){
		this(false);
		this.description = null;
	}
	
	public Validity(boolean value){
		this.validity = value;
		this.description = null;
	}
	
	public final void setDescription(String desc){
		this.description = desc;
	}
	
	public final String getDescription(){
		return this.description;
	}

	public final void setValidity(boolean b) {
		this.validity = b;
	}
	
	public final boolean getValidity(){
		return this.validity;
	}
}
