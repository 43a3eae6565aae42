/*
 * Receives JSON requests from Unity. Each request is parsed into a UnityMessage and routed by its
 * scheme to an async or sync delegate from DelegateManager. Any reply the delegate emits through
 * the listener goes back to Unity through UnityMessageSender. The static block gives
 * GamebaseEngine a way to reach Unity's current activity. initialize loads a class by name and
 * builds one instance of it, logging instead of throwing when that fails.
 */
package com.pridalio.android.gamebase.unity.communicator;

import android.app.Activity;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseCurrentActivityListener;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.unity.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

public class UnityMessageReceiver {
	private static String domain = GamebasePluginUtil.makeDomain( UnityMessageReceiver.class.getSimpleName() );
	private static String prefix = GamebasePluginUtil.makePrefix( UnityMessageReceiver.class.getSimpleName() );

	// The plug-ins act on the engine's current activity.
	static {
		// Because this runs when the class loads, the listener is in place before any static
		// method here is called. It returns UnityPlayer.currentActivity as it is when asked, not a
		// stored value.
		GamebaseEngine.setGamebaseCurrentActivityListener(new GamebaseCurrentActivityListener() {
			@Override
			public Activity onCurrentActivity() {
				return UnityPlayer.currentActivity;
			}
		});
	}
	
	public static void getAsync(String jsonData)
	{
		// An empty request is only logged: no delegate is called and no reply is sent.
		if (jsonData.isEmpty()) {
			String errorMessage = "jsonData is empty. Failed to recv unity message.";
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, errorMessage));
			return;
		}
		
		Logger.d(GamebasePluginUtil.tag , GamebasePluginUtil.makeMessage(prefix,
				String.format("getAsync jsonData : %s", GamebaseJsonUtil.toPrettyJsonString(jsonData))));
		
		Gson gson = new Gson();
		// new UnityMessage().getClass() is just UnityMessage.class. Only the scheme is read here,
		// and the delegate receives the full original JSON.
		UnityMessage message 	= gson.fromJson(jsonData, new UnityMessage().getClass());
		
		DelegateManager delegateManager = DelegateManager.getInstance();
		// The reply may arrive later. Its callbackData is parsed again for gameObjectName and
		// responseMethodName, which name the Unity object and method that receive nativeMessage.
		delegateManager.getAsyncDelegate(message.scheme).onAsyncDelegate(jsonData, new GamebaseListener() {
			@Override
			public void onSendMessage(String callbackData, NativeMessage nativeMessage) {
				Gson gson = new Gson();
				UnityMessage callbackMessage = gson.fromJson(callbackData, new UnityMessage().getClass());

				UnityMessageSender sender = UnityMessageSender.getInstance();
				sender.sendMessage(callbackMessage.gameObjectName, callbackMessage.responseMethodName, nativeMessage);
			}
		});
	}
	
	public static String getSync(String jsonData) 
	{
		// Unlike getAsync, an empty request gives the caller an empty string.
		if (jsonData.isEmpty()) {
			String errorMessage = "jsonData is empty. Failed to recv unity message.";
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, errorMessage));
			return "";
		}
		
		Logger.d(GamebasePluginUtil.tag , GamebasePluginUtil.makeMessage(prefix,
				String.format("getSync jsonData : %s", GamebaseJsonUtil.toPrettyJsonString(jsonData))));
		
		Gson gson = new Gson();
		UnityMessage message 	= gson.fromJson(jsonData, new UnityMessage().getClass());
		
		DelegateManager delegateManager = DelegateManager.getInstance();
		// The delegate's return value goes straight back to the caller. The listener is still
		// passed so the delegate can also send replies to Unity.
		String returnValue = delegateManager.getSyncDelegate(message.scheme).onSyncDelegate(jsonData, new GamebaseListener() {
			@Override
			public void onSendMessage(String callbackData, NativeMessage nativeMessage) {
				Gson gson = new Gson();
				UnityMessage callbackMessage = gson.fromJson(callbackData, new UnityMessage().getClass());

				UnityMessageSender sender = UnityMessageSender.getInstance();
				sender.sendMessage(callbackMessage.gameObjectName, callbackMessage.responseMethodName, nativeMessage);
			}
		});
		
		Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("getSync returnValue : %s", returnValue)));
		
		return returnValue;
	}

	public static void initialize(String className)
	{
		if (className.isEmpty()) {
			String errorMessage = "className is empty. Failed to initializeClass.";
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, errorMessage));
			return;
		}

		Logger.d(GamebasePluginUtil.tag , GamebasePluginUtil.makeMessage(prefix, 
				String.format("initialize className : %s", className)));

		// Any failure, including an unknown name, is logged as two warnings (the class name, then
		// the wrapped exception) and never reaches the caller.
		try {
            initializeClass(className);
        } catch (Exception e) {
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("initialize  failed : %s", className)));
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
	}
	
	private static void initializeClass(String className) throws Exception {
		try {
            // Class.forName loads and initializes the class, and newInstance needs an accessible
            // no-argument constructor. The built object is not kept.
            Class <?>objectClass = Class.forName(className);
            objectClass.newInstance();
        } catch (Exception e) {
			throw new Exception("Not supported className(" + className + ")", e);
        }
	}
}
