/*
 * Holds one medal's value, time, type and status as plain fields behind getters and setters. The
 * value starts at 1 and the other fields start at zero.
 */
package com.cyrero.movebond.models.me;

public class MedalInfo {

	private int medalValue = 1;
	private long medalTime;
	private int medalType;
	private int medalstatus;


	public void setMedalValue(int value){
		this.medalValue = value;	
	}
	
	public int getMedalValue(){
		return medalValue;	
	}
	
	public void setMedalTime(long time){
		this.medalTime = time;	
	}
	
	public long getMedalTime(){
		return medalTime;	
	}
	
	public void setMedalType(int type){
		this.medalType = type;	
	}
	
	public int getMedalType(){
		return medalType;	
	}
	
	public void setMedalStatus(int status){
		this.medalstatus = status;	
	}
	
	public int getMedalStatus(){
		return medalstatus;	
	}
}
