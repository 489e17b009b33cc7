/*
 * Carries one touch or key event to RenderHandler as message 2; dispatchMode 1 and dispatchDelayed
 * post at once, while mode 0 throttles downs and delays ups using state shared by all events.
 */
package com.evriNor;

import android.os.Handler;

final class InputEvent {
	public int posX;
	public int posY;
	public int keyCode;
	public int dispatchMode;
	public int eventType;	//0-down, 1-up, 2-move
	
	private static int throttleDelayMs = 500;
	private static int throttleIntervalMs = 800;
	public static long lastSentTime = 0;
	public static boolean allowNext = true;
	public InputEvent(int posX, int posY, int keyCode, int dispatchMode, int eventType){
		this.posX = posX;
		this.posY = posY;
		this.keyCode = keyCode;
		this.dispatchMode = dispatchMode;
		this.eventType = eventType;
	}
	/**
	 * Example in mode 0: a down at 1000 ms passes, being over 800 ms after lastSentTime 0; an up
	 * at 1200 ms is posted 300 ms later; a down at 1600 ms is dropped, and so is its up.
	 */
	public final void dispatch(Handler handler){
		if(dispatchMode == 1){
			handler.sendMessage(handler.obtainMessage(2, this));
		}else{
			long currentTime = System.currentTimeMillis();
			switch(eventType){
			case 2:
				handler.sendMessage(handler.obtainMessage(2, this));
				break;
			case 0:	//down
				if(currentTime - lastSentTime > throttleIntervalMs) {
					lastSentTime = currentTime;
					handler.sendMessage(handler.obtainMessage(2, this));
					allowNext = true;} else allowNext = false;
				break;
			case 1:	//up
				long timeElapse = currentTime - lastSentTime;
				if(allowNext){
					if(timeElapse < throttleDelayMs){
						handler.sendMessageDelayed(handler.obtainMessage(2, this), throttleDelayMs - timeElapse);
					} else {
						handler.sendMessage(handler.obtainMessage(2, this));
					}
				}
			}
		}
	}
	public final void dispatchDelayed(Handler handler){
		handler.sendMessageDelayed(handler.obtainMessage(2, this), 0);
	}
}
