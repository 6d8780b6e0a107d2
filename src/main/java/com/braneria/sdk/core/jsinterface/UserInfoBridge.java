/*
 * Lets ad script set the user's age and gender as user parameters on the ad controller, silently
 * dropping values that fail simple checks.
 */
package com.braneria.sdk.core.jsinterface;

import android.webkit.JavascriptInterface;

import com.braneria.sdk.core.AdController;

/**
 * A UserInfoBridge provides an interface for giving the user info for ad requests.
 * 
 * It allows ad creative to set the user's age and gender.
 */
public class UserInfoBridge {
	
	/**
	 * Each name is the key passed to setUserParameter.
	 */
	public enum UserInfoField {
		GENDER("gender"),
		AGE("age");
		
		final String name;
		
		private UserInfoField(String name){
			this.name = name;
		}
		
		public String getName() {
			return this.name;
		}
	}
	private AdController adController;

	
	public UserInfoBridge(AdController adController){ 
		 this.adController = adController;
	}
	
	@JavascriptInterface
	public void setAge(int age){
		if(isValidAge(age)){
			adController.setUserParameter(UserInfoField.AGE.getName(), Integer.toString(age));
		} 
	}
	
	@JavascriptInterface
	public void setGender(String gender){
		if(isValidGender(gender)){
			adController.setUserParameter(UserInfoField.GENDER.getName(), gender);
		} 
	}   
	
	private boolean isValidAge(int age){
		// Accepts 1 through 130 inclusive; 0 or 131 is dropped.
		return 1 <= age && age <= 130;
	}
	
	private boolean isValidGender(String gender){
		// Exact, case-sensitive match, so "Male" is rejected; null throws because equals is called
		// on it.
		return (gender.equals("male") || gender.equals("female"));
	}
	 
}
