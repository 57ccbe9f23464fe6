/*
 * A plain holder for an effect's id, name, resource number and width and height. Each field has a
 * getter and setter pair with no checks, and every field starts as null until it is set.
 */
package com.zalrotix;

public class Effect {
	private String effectId;
	private String effectName;
	private Integer effectRes;
	private Integer effectHeight;
	private Integer effectWidth;
	
	
	public String getEffectName() {
		return effectName;
	}
	public void setEffectName(String effectName) {
		this.effectName = effectName;
	}
	public String getEffectId() {
		return effectId;
	}
	public void setEffectId(String effectId) {
		this.effectId = effectId;
	}
	public void setEffectRes(Integer res){
		effectRes = res;
	}
	public Integer getEffectRes(){
		return effectRes;
	}
	public void setEffectHeight(Integer height){
		effectHeight = height;
	}
	public Integer getEffectHeight(){
		return effectHeight;
	}
	
	public void setEffectWidth(Integer width){
		effectWidth = width;
	}
	
	public Integer getEffectWidth(){
		return effectWidth;
	}

}
