/*
 * Sends a NativeMessage as a JSON string to a named Unity game object and method. Callers take the
 * shared instance from getInstance and call the public sendMessage. That method stores the target
 * and the message in fields, then calls the private sendMessage, which checks them, serializes the
 * message with Gson and hands it to UnityPlayer.UnitySendMessage.
 */
package com.pridalio.android.gamebase.unity.communicator;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.unity3d.player.UnityPlayer;

public class UnityMessageSender {
	private static UnityMessageSender instance;
	
	private String gameObjectName;
	private String responseMethodName;
	private NativeMessage message;
	
	private String domain = GamebasePluginUtil.makeDomain( UnityMessageSender.class.getSimpleName() );
	private String prefix = GamebasePluginUtil.makePrefix( UnityMessageSender.class.getSimpleName() );
	
	public static UnityMessageSender getInstance(){
		 // The instance is made on the first call and then reused, so the three fields keep the
		 // last sent values between calls.
		 if (instance == null) {
			 instance = new UnityMessageSender();
		 }
		return instance;
	}
	
	private void sendMessage () {
		// An empty object or method name, or a null message, stops the send with only a warning
		// logged, and nothing reaches Unity.
		if (gameObjectName.isEmpty() || responseMethodName.isEmpty()) {
			String errorMessage = "gameObjectName or responseMethodName is empty. Failed to send unity message.";
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, errorMessage));
			return;
		}
		
		if (message == null) {
			String errorMessage = "message is null. Failed to send unity message.";
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, errorMessage));
			return;
		}
		
		Gson gson = new Gson();
		String jsonString = gson.toJson(message);

		Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, 
				String.format("sendMessage jsonString : %s", GamebaseJsonUtil.toPrettyJsonString(message))));
		
		UnityPlayer.UnitySendMessage(gameObjectName, responseMethodName, jsonString);
	}
	
	private void setGameObjectName ( String gameObjectName ) {
		this.gameObjectName = gameObjectName;
	}
	
	private void setResponseMethodName ( String responseMethodName ) {
		this.responseMethodName = responseMethodName;
	}
	
	private void setMessage ( NativeMessage message ) {
		this.message = message;
	}
	
	/**
	 * The setters must run first, because the private sendMessage reads only the fields.
	 */
	public void sendMessage ( String gameObjectName, String responseMethodName, NativeMessage message ) {		        	
		setGameObjectName(gameObjectName);
		setResponseMethodName(responseMethodName);
		setMessage(message);
		sendMessage();
	}
}
