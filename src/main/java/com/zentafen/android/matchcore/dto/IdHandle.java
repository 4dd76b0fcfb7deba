/*
 * Plain mutable pair of a numeric id and a handle string; the no-argument constructor leaves them
 * at 0 and null.
 */
package com.zentafen.android.matchcore.dto;

public class IdHandle {
	public long mId;
	public String mHandle;
	
	public IdHandle(long id, String handle){
		mId = id;
		mHandle = handle;
	}
	
	public IdHandle(){
		
	}
}
