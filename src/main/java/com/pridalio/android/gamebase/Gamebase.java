package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PermissionResults;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.android.logger.LogLevel;

import java.util.List;
import java.util.Map;

/**
 * Gamebase public interfaces
 */
@SuppressWarnings("UnusedDeclaration")
public final class Gamebase
{
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : Core.
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * No longer has any effect.
	 * @param applicationContext
	 * @deprecated
	 */
	@Deprecated
	public static void activeApp (final Context applicationContext)
	{
	}

	/**
	 * Initialize Gamebase
	 *
	 * @param config	configuration of Gamebase.
	 * @param callback	callback
	 */
	public static void initialize (final Activity activity, final GamebaseConfiguration config,
			final GamebaseDataCallback<LaunchingInfo> callback)
	{
		GamebaseCore.getInstance().initialize(activity, config, callback);
	}

	/**
	 * Get whether the Gamebase has been initialized
	 * @return true if it initialized Gamebase. Otherwise, false.
	 */
	public static boolean isInitialized ()
	{
		return GamebaseCore.getInstance().isInitialized();
	}

	/**
	 * Enable log messages.
	 *
	 * The setting is applied to Gamebase and to the TOAST SDK.
	 *
	 * @param enableDebug   value of the log setting.
	 *                      {@code true} will set to enable logging, and {@code false} is disable.
	 */
	public static void setDebugMode (boolean enableDebug)
	{
		GamebaseCore.debugApi.setDebugMode(enableDebug);
		ToastSdk.setDebugMode(enableDebug);
	}

	/**
	 * Get whether the Gamebase printing log messages is enabled.
	 *
	 * @return true if debug mode is enable. Otherwise, false.
	 */
	public static boolean isDebugMode ()
	{
		return GamebaseCore.debugApi.isDebugMode();
	}

	/**
	 * Get Gamebase SDK version.
	 *
	 * @return SDK Version.
	 */
	public static String getSDKVersion ()
	{
		return GamebaseSystemInfo.getInstance().getSDKVersion();
	}

	/**
	 * Forward the onActivityResult event
	 */
	public static void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Check whether the exception of the processing result means success.
	 * @param exception   response object of Gamebase SDK
	 * @return true if the result is a success. Otherwise, false.
	 */
	public static boolean isSuccess (final GamebaseException exception)
	{
		return GamebaseError.isSuccess(exception);
	}

	/**
	 * Get country code based on device ISO-3166 information.
	 * The value type is ISO-3166.
	 * @return country code based on device ISO-3166 information.
	 */
	public static String getCountryCodeOfDevice ()
	{
		return GamebaseSystemInfo.getInstance().getCountryCodeOfDevice();
	}

	/**
	 * Get country code based on USIM ISO-3166 information.
	 * The value type is ISO-3166.
	 * @return country code based on USIM ISO-3166 information.
	 */
	public static String getCountryCodeOfUSIM ()
	{
		return GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM();
	}

	/**
	 * Get country code.
	 * The value type is ISO-3166.
	 * @return  country code.
	 */
	public static String getCountryCode ()
	{
		return GamebaseSystemInfo.getInstance().getCountryCode();
	}

	/**
	 * Get device carrier code.
	 * @return device carrier code.
	 */
	public static String getCarrierCode ()
	{
		return GamebaseSystemInfo.getInstance().getCarrierCode();
	}

	/**
	 * Get device carrier name.
	 * @return device carrier name
	 */
	public static String getCarrierName ()
	{
		return GamebaseSystemInfo.getInstance().getCarrierName();
	}

	/**
	 * Get device language code based on device language information.
	 * @return device language code based on device language information.
	 */
	public static String getDeviceLanguageCode ()
	{
		return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
	}

	/**
	 * Get app's display language code.
	 * @return app's display language code.
	 */
	public static String getDisplayLanguageCode ()
	{
		return GamebaseCore.languageApi.getDisplayLanguageCode();
	}

	/**
	 * Set app's display language code.
	 * @param displayLanguageCode The display language code to be set.
	 */
	public static void setDisplayLanguageCode (String displayLanguageCode)
	{
		GamebaseCore.languageApi.setDisplayLanguageCode(displayLanguageCode);
	}

	/**
	 * Get the state of current server sandbox or real.
	 * @return true if is sandbox server environment. Otherwise, false.
	 */
	public static boolean isSandbox ()
	{
		return LaunchingManager.getInstance().isSandboxMode();
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : Observer pattern.
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Add the observer.
	 * @param observer  observer
	 */
	public static void addObserver (Observer observer)
	{
		AppInfo.getObserverManager().addObserver(observer);
	}

	/**
	 * Remove observer has registered previous.
	 * @param observer  observer
	 */
	public static void removeObserver (Observer observer)
	{
		AppInfo.getObserverManager().removeObserver(observer);
	}

	/**
	 * Remove all of registered observers.
	 */
	public static void removeAllObserver ()
	{
		AppInfo.getObserverManager().removeAllObservers();
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : Event Handler pattern(Callback) .
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Add the event handler.
	 *
	 * @param eventHandler  Event handler of Gamebase observing
	 */
	public static void addEventHandler(GamebaseEventHandler eventHandler)
	{
		GamebaseEventHandlerManager.addHandler(eventHandler);
	}

	/**
	 * Remove event handler was added previous.
	 *
	 * @param eventHandler  event handler
	 */
	public static void removeEventHandler(GamebaseEventHandler eventHandler)
	{
		GamebaseEventHandlerManager.removeHandler(eventHandler);
	}

	/**
	 * Remove all event handlers has been added.
	 */
	public static void removeAllEventHandler()
	{
		GamebaseEventHandlerManager.clearHandlers();
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : Server Push.
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Add the server push event.
	 * @param event push event object
	 */
	public static void addServerPushEvent (ServerPushEvent event)
	{
		ServerPushManager.getInstance().addEvent(event);
	}

	/**
	 * Remove server push event has added with {@link #addServerPushEvent(ServerPushEvent)} previous.
	 * @param event push event object
	 */
	public static void removeServerPushEvent (ServerPushEvent event)
	{
		ServerPushManager.getInstance().removeEvent(event);
	}

	/**
	 * Remove all of server push event has added.
	 */
	public static void removeAllServerPushEvent ()
	{
		ServerPushManager.getInstance().removeAll();
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : Logger.
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final class Logger
	{
		/**
		 * No longer has any effect.
		 * @param context   An Context instance
		 * @param callback  Callback
		 * @deprecated	no longer provides any functionality.
		 */
		@Deprecated
		public static void initialize (final Context context, final GamebaseCallback callback)
		{
		}

		/**
		 * Enable the log, and set up Logger SDK.
		 * @param context An Context instance to use when collect logs
		 * @param config Configuration variable for setting options.
		 */
		public static void initialize(final Context context, final LoggerConfiguration config)
		{
			GamebaseCore.loggerApi.initializeLogger(context, config);
		}

		/**
		 * Set the logger listener.
		 * @param listener listener for the results of sending logs.
		 */
		public static void setLoggerListener (final LoggerListener listener)
		{
			GamebaseCore.loggerApi.addLoggerListener(listener);
		}

		/**
		 * Set a user field to send with the logs.
		 *
		 * @param key key of log to retrieve on logger console
		 * @param value value of log to retrieve on logger console.
		 */
		public static void setUserField (final String key, final Object value)
		{
			GamebaseCore.loggerApi.setLogField(key, value);
		}

		/**
		 * Send error message to Logger Server.
		 * @param message   Log message
		 */
		public static void error (final String message)
		{
			GamebaseCore.loggerApi.log(LogLevel.ERROR, message);
		}

		/**
		 * Send error message to Logger Server with optional fields in map form.
		 * @param message   Log message
		 * @param params    Map data of additional fields to send to the logger server.
		 */
		public static void error (final String message, final Map<String, String> params)
		{
			GamebaseCore.loggerApi.logWithFields(LogLevel.ERROR, message, params);
		}

		/**
		 * Sends an error log formatted in printf style to the Logger Server.
		 * @param format error log format
		 * @param args arguments referenced by the format specifiers in the format strings.
		 */
		public static void error (final String format, final Object... args)
		{
			GamebaseCore.loggerApi.log(LogLevel.ERROR, String.format(format, args));
		}

		/**
		 * Send warning message to Logger Server.
		 * @param message   Log message
		 */
		public static void warn (final String message)
		{
			GamebaseCore.loggerApi.log(LogLevel.WARN, message);
		}

		/**
		 * Send warning message to Logger Server with optional fields in map form.
		 * @param message   Log message
		 * @param params    Map data of additional fields to send to the logger server.
		 */
		public static void warn (final String message, final Map<String, String> params)
		{
			GamebaseCore.loggerApi.logWithFields(LogLevel.WARN, message, params);
		}

		/**
		 * Sends a warning log formatted in printf style to the Logger Server.
		 * @param format warning log format
		 * @param args arguments referenced by the format specifiers in the format strings.
		 */
		public static void warn (final String format, final Object... args)
		{
			GamebaseCore.loggerApi.log(LogLevel.WARN, String.format(format, args));
		}

		/**
		 * Send info message to Logger Server.
		 * @param message   Log message
		 */
		public static void info (final String message)
		{
			GamebaseCore.loggerApi.log(LogLevel.INFO, message);
		}

		/**
		 * Send info message to Logger Server with optional fields in map form.
		 * @param message   Log message
		 * @param params    Map data of additional fields to send to the logger server.
		 */
		public static void info (final String message, final Map<String, String> params)
		{
			GamebaseCore.loggerApi.logWithFields(LogLevel.INFO, message, params);
		}

		/**
		 * Sends an info log formatted in printf style to the Logger Server.
		 * @param format info log format
		 * @param args arguments referenced by the format specifiers in the format strings.
		 */
		public static void info (final String format, final Object... args)
		{
			GamebaseCore.loggerApi.log(LogLevel.INFO, String.format(format, args));
		}

		/**
		 * Send debug message to Logger Server.
		 * @param message   Log message
		 */
		public static void debug (final String message)
		{
			GamebaseCore.loggerApi.log(LogLevel.DEBUG, message);
		}

		/**
		 * Send debug message to Logger Server with optional fields in map form.
		 * @param message   Log message
		 * @param params    Map data of additional fields to send to the logger server.
		 */
		public static void debug (final String message, final Map<String, String> params)
		{
			GamebaseCore.loggerApi.logWithFields(LogLevel.DEBUG, message, params);
		}

		/**
		 * Sends a debug log formatted in printf style to the Logger Server.
		 * @param format debug log format
		 * @param args arguments referenced by the format specifiers in the format strings.
		 */
		public static void debug (final String format, final Object... args)
		{
			GamebaseCore.loggerApi.log(LogLevel.DEBUG, String.format(format, args));
		}

		/**
		 * Send fatal message to Logger Server.
		 * @param message   Log message
		 */
		public static void fatal (final String message)
		{
			GamebaseCore.loggerApi.log(LogLevel.FATAL, message);
		}

		/**
		 * Send fatal level message to Logger Server with optional fields in map form.
		 * @param message   message
		 * @param params    Map data of additional fields to send to the logger server.
		 */
		public static void fatal (final String message, final Map<String, String> params)
		{
			GamebaseCore.loggerApi.logWithFields(LogLevel.FATAL, message, params);
		}

		/**
		 * Sends a fatal log formatted in printf style to the Logger Server.
		 * @param format fatal log format
		 * @param args arguments referenced by the format specifiers in the format strings.
		 */
		public static void fatal (final String format, final Object... args)
		{
			GamebaseCore.loggerApi.log(LogLevel.FATAL, String.format(format, args));
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : Launching.
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final class Launching
	{
		/**
		 * Get launching status code.
		 *
		 * @return current launching status.
		 */
		public static int getLaunchingStatus ()
		{
			return LaunchingManager.getInstance().getStatusCode();
		}


		/**
		 * Get launching information.
		 *
		 * @return launching information.
		 */
		public static LaunchingInfo getLaunchingInformations ()
		{
			return LaunchingManager.getInstance().getLaunchingInfo();
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : Network.
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final class Network
	{
		/**
		 * Get connection network status
		 *
		 * @return true if device is on network. Otherwise, false.
		 */
		public static boolean isConnected ()
		{
			return ComponentInitializer.getNetworkInfo().isConnected();
		}

		/**
		 * Get type of network
		 *
		 * @return Network type as integer value.
		 */
		public static int getType ()
		{
			return ComponentInitializer.getNetworkInfo().getType();
		}

		/**
		 * Get type of network name.
		 *
		 * @return Network type as string value.
		 */
		public static String getTypeName ()
		{
			return ComponentInitializer.getNetworkInfo().getTypeName();
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : WebView.
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final class WebView
	{
		/**
		 * Show the webView
		 * @param activity            Passing an running activity context.
		 * @param url                 WebView target URL
		 */
		public static void showWebView (final Activity activity, final String url)
		{
			showWebView(activity, url, null, null, null, null);
		}

		/**
		 * Show the webView
		 *
		 * @param activity      The source activity
		 * @param url           The url that load to webView
		 * @param configuration WebView configuration.
		 */
		public static void showWebView (final Activity activity, final String url,
				final GamebaseWebViewConfiguration configuration)
		{
			showWebView(activity, url, configuration, null, null, null);
		}

		/**
		 * Show the webView
		 *
		 * @param activity          The source activity
		 * @param url               The url that load to webView
		 * @param configuration     WebView configuration.
		 * @param onCloseCallback   Callback for webView close.
		 * @param schemeList        Schemes to be handled.
		 * @param onEvent           Callback for webView events.
		 */
		public static void showWebView(final Activity activity, final String url,
				final GamebaseWebViewConfiguration configuration,
				final GamebaseCallback onCloseCallback, final List<String> schemeList, final GamebaseDataCallback<String> onEvent)
		{
			GamebaseCore.webViewApi.openWebViewWithConfiguration(activity, url, configuration, onCloseCallback, schemeList, onEvent);
		}

		/**
		 * Open external web browser.
		 * @param activity  The source activity
		 * @param url       The url to open
		 */
		public static void openWebBrowser (final Activity activity, final String url)
		{
			GamebaseCore.webViewApi.openWebView(activity, url);
		}

		/**
		 * Close the webView.
		 *
		 * @param activity      Passed activity
		 */
		public static void closeWebView (Activity activity)
		{
			GamebaseCore.webViewApi.closeWebView(activity);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : ImageNotice.
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final class ImageNotice
	{
		/**
		 * Show the image notices.
		 *
		 * @param activity        Passing an running activity context.
		 * @param onCloseCallback Callback for ImageNotice close.
		 */
		public static void showImageNotices(final Activity activity, final GamebaseCallback onCloseCallback)
		{
			showImageNotices(activity, null, onCloseCallback, null);
		}

		/**
		 * Show the image notices.
		 *
		 * @param activity          The source activity
		 * @param configuration     ImageNotice configuration.
		 * @param onCloseCallback   Callback for ImageNotice close.
		 * @param onEvent           Callback for ImageNotice events.
		 */
		public static void showImageNotices(final Activity activity, final ImageNoticeConfiguration configuration,
				final GamebaseCallback onCloseCallback, final GamebaseDataCallback<String> onEvent)
		{
			GamebaseCore.imageNoticeApi.showImageNotice(activity,configuration,onCloseCallback,onEvent);
		}

		/**
		 * Close showed ImageNotice
		 *
		 * @param activity passed an running activity context.
		 */
		public static void closeImageNotices(Activity activity)
		{
			GamebaseCore.imageNoticeApi.closeImageNotice(activity);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : Push.
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final class Push
	{
		/**
		 * Register the push using given configuration.
		 *
		 * @param activity      An running activity context.
		 * @param config        Specifies the configuration of Push.
		 * @param callback      Returns the result of registering push as a callback object.
		 */
		public static void registerPush (final Activity activity, final PushConfiguration config,
				final GamebaseCallback callback)
		{
			GamebaseCore.pushApi.registerPush(activity, config, callback);
		}

		/**
		 * Register the push using given configuration and notification options.
		 *
		 * @param activity          An running activity context.
		 * @param config            Specifies the configuration of Push.
		 * @param notificationOptions  notification option
		 * @param callback          Returns the result of registering push as a callback object.
		 */
		public static void registerPush (final Activity activity, final PushConfiguration config,
				final GamebaseNotificationOptions notificationOptions,
				final GamebaseCallback callback)
		{
			GamebaseCore.pushApi.registerPushWithOptions(activity, config, notificationOptions, callback);
		}

		/**
		 * Get notification options.
		 *
		 * @param context An running context.
		 */
		public static GamebaseNotificationOptions getNotificationOptions (final Context context)
		{
			return GamebaseCore.pushApi.getNotificationOptions(context);
		}

		/**
		 * Query the current push configuration.
		 *
		 * @param activity  An running activity context.
		 * @param callback  Returns status of push setting as callback object.
		 */
		public static void queryPush (final Activity activity, final GamebaseDataCallback<PushConfiguration> callback)
		{
			GamebaseCore.pushApi.requestPushConfiguration(activity, callback);
		}

		/**
		 * Query the registered push token data.
		 *
		 * @param activity  An running activity context.
		 * @param callback  Returns push token info as a callback object.
		 */
		public static void queryTokenInfo (final Activity activity, final GamebaseDataCallback<GamebasePushTokenInfo> callback)
		{
			GamebaseCore.pushApi.requestPushToken(activity, callback);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : Auth.
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns a list of auth provider names which are mapped to the current user.
	 * @return a list of Auth Provider names mapped to the user.
	 */
	public static List<String> getAuthMappingList ()
	{
		return GamebaseCore.authApi.getAuthMappingList();
	}

	/**
	 * Gets the user ID of the logged in user.
	 *
	 * @return the user ID.
	 */
	public static String getUserID ()
	{
		return GamebaseCore.authApi.getUserId();
	}

	/**
	 * Get app login user access-token
	 * @return the Access-Token of the logged in user.
	 */
	public static String getAccessToken ()
	{
		return GamebaseCore.authApi.getAccessToken();
	}

	/**
	 * Withdraw the user from the game service.
	 * @param activity  Current activity
	 * @param callback  Callback casting to GamebaseException. (when there is no error, GamebaseException is null.)
	 */
	public static void withdraw (final Activity activity, final GamebaseCallback callback)
	{
		GamebaseCore.authApi.withdraw(activity, callback);
	}

	/**
	 * Log in with the given IdP.
	 *
	 * @param activity current app activity
	 * @param idpName   target idp name.
	 * @param additionalInfo additional info data (if it's not in need set as null)
	 * @param callback
	 */
	public static void login (final Activity activity, final String idpName, Map<String,Object> additionalInfo, final GamebaseDataCallback<AuthToken> callback)
	{
		GamebaseCore.authApi.login(activity, idpName, additionalInfo, callback);
	}

	/**
	 * "login" is a general login method.
	 * @param activity current app activity
	 * @param idpName target idp name
	 * @param callback Gamebase callback
	 */
	public static void login (final Activity activity, final String idpName, final GamebaseDataCallback<AuthToken> callback)
	{
		login(activity, idpName, null, callback);
	}

	/**
	 * "login" which has credential information.
	 *
	 * @param activity
	 * @param credentialInfo     	credential info map object.
	 * @param callback   			callback object
	 */
	public static void login (final Activity activity, final Map<String,Object> credentialInfo, final GamebaseDataCallback<AuthToken> callback)
	{
		GamebaseCore.authApi.loginWithInfo(activity, credentialInfo, callback);
	}

	/**
	 * Log out of current using IdP. And, the processing result is returned through the callback.
	 * @param activity  current app activity
	 * @param callback  callback object
	 */
	public static void logout (final Activity activity, final GamebaseCallback callback)
	{
		GamebaseCore.authApi.logout(activity, callback);
	}

	/**
	 * "getAuthProviderUserID" is for the game to get the unique IdP ID for each IdP.
	 * @param authProvider  target idP name for getting IdP-UserID.
	 * @return  IdP UserID
	 */
	public static String getAuthProviderUserID (String authProvider)
	{
		return GamebaseCore.authApi.getAuthProviderUserId(authProvider);
	}

	/**
	 * Returns the AccessToken of the given AuthProvider.
	 * @param authProvider  an idP name for getting Access-Token.
	 * @return Access-Token of IdP
	 */
	public static String getAuthProviderAccessToken (String authProvider)
	{
		return GamebaseCore.authApi.getAuthProviderAccessToken(authProvider);
	}

	/**
	 * Returns the profile of the given AuthProvider account.
	 * @param authProvider  an idP name that target info will be returned.
	 * @return profile of target IdP
	 */
	public static AuthProviderProfile getAuthProviderProfile (String authProvider)
	{
		return GamebaseCore.authApi.getAuthProviderProfile(authProvider);
	}

	/**
	 * Adds a mapping of the given IdP to the current Gamebase account.
	 * @param activity  activity
	 * @param idpName   IdP name to want to use.
	 * @param callback  Callback to receive the result
	 */
	public static void addMapping (final Activity activity, final String idpName, final GamebaseDataCallback<AuthToken> callback)
	{
		addMapping(activity, idpName, null, callback);
	}

	/**
	 * Adds a mapping of the given IdP to the current Gamebase account.
	 * @param activity  activity
	 * @param idpName   IdP name to want to use.
	 * @param additionalInfo additional info.
	 * @param callback  Callback to receive the result
	 */
	public static void addMapping (final Activity activity, final String idpName,
			final Map<String, Object> additionalInfo,
			final GamebaseDataCallback<AuthToken> callback)
	{
		GamebaseCore.authApi.addMapping(activity, idpName, additionalInfo, callback);
	}

	/**
	 * Adds a mapping with credential information to the current Gamebase account.
	 * @param activity  activity
	 * @param credentials 	attach idp credential object.
	 * @param callback  Callback to receive the result
	 */
	public static void addMapping (final Activity activity, final Map<String,Object> credentials,
			final GamebaseDataCallback<AuthToken> callback)
	{
		GamebaseCore.authApi.addMappingWithInfo(activity, credentials, callback);
	}

	/**
	 * Forcibly adds a mapping of the given IdP to the current Gamebase account.
	 * @param activity  activity
	 * @param idpName   IdP name to want to use
	 * @param mappingKey	key value for mapping to other account.
	 * @param callback  Callback to receive the result
	 */
	public static void addMappingForcibly (final Activity activity, final String idpName, final String mappingKey,
			final GamebaseDataCallback<AuthToken> callback)
	{
		addMappingForcibly(activity, idpName, mappingKey, null, callback);
	}

	/**
	 * Forcibly adds a mapping of the given IdP to the current Gamebase account.
	 * @param activity  activity
	 * @param idpName   IdP name to want to use.
	 * @param mappingKey	key value for mapping to other account.
	 * @param additionalInfo additional info map data
	 * @param callback  Callback to receive the result
	 */
	public static void addMappingForcibly (final Activity activity, final String idpName,
			final String mappingKey,
			final Map<String, Object> additionalInfo,
			final GamebaseDataCallback<AuthToken> callback)
	{
		GamebaseCore.authApi.addMappingForcibly(activity, idpName, mappingKey, additionalInfo, callback);
	}

	/**
	 * Forcibly adds a mapping with credential information to the current Gamebase account.
	 * @param activity  activity
	 * @param credentials   credential object for mapping
	 * @param mappingKey	key value for mapping to other account.
	 * @param callback  Callback to receive the result
	 */
	public static void addMappingForcibly (final Activity activity, final Map<String,Object> credentials,
			final String mappingKey, final GamebaseDataCallback<AuthToken> callback)
	{
		GamebaseCore.authApi.addMappingForciblyWithCredentials(activity, credentials, mappingKey, callback);
	}

	/**
	 * Removes an IdP from the mappings of the current Gamebase user.
	 *
	 * @param activity  activity
	 * @param idpName   IdP name to want to unmap.
	 * @param callback  Callback to receive the result
	 */
	public static void removeMapping (final Activity activity, final String idpName, final GamebaseCallback callback)
	{
		GamebaseCore.authApi.removeMapping(activity, idpName, callback);
	}

	/**
	 * An API to issue transfer accountId and accountPassword.
	 *
	 * @param callback Returns the issued {@link TransferAccountInfo}.
	 */
	public static void issueTransferAccount (final GamebaseDataCallback<TransferAccountInfo> callback)
	{
		GamebaseCore.authApi.issueTransferAccount(callback);
	}

	/**
	 * An API to renew transfer accountId and accountPassword.
	 *
	 * @param transferAccountRenewConfig TransferAccountRenewConfiguration
	 * @param callback Returns the renewed {@link TransferAccountInfo}.
	 */
	public static void renewTransferAccount (final TransferAccountRenewConfiguration transferAccountRenewConfig, final GamebaseDataCallback<TransferAccountInfo> callback)
	{
		GamebaseCore.authApi.renewTransferAccount(transferAccountRenewConfig, callback);
	}

	/**
	 * An API to query the transfer accountId.
	 *
	 * @param callback Returns the queried {@link TransferAccountInfo}.
	 */
	public static void queryTransferAccount (final GamebaseDataCallback<TransferAccountInfo> callback)
	{
		GamebaseCore.authApi.queryTransferAccount(callback);
	}

	/**
	 * An API to log in by using the transfer accountId and password.
	 * @param accountId Transfer accountId
	 * @param accountPassword   Password of transfer accountId
	 * @param callback Returns the {@link AuthToken} of the login.
	 */
	public static void transferAccountWithIdPLogin(final String accountId, final String accountPassword, final GamebaseDataCallback<AuthToken> callback)
	{
		GamebaseCore.authApi.transferAccountWithIdPLogin(accountId, accountPassword, callback);
	}

	/**
	 * Returns the IdP which was last logged in.
	 * @return The last logged-in IdP value.
	 */
	public static String getLastLoggedInProvider ()
	{
		return GamebaseCore.authApi.getLastLoggedInProvider();
	}

	/**
	 * It performs the login with a recently logged-in IdP.
	 * @param activity  activity
	 * @param callback Returns the {@link AuthToken} of the login.
	 */
	public static void loginForLastLoggedInProvider (final Activity activity, final GamebaseDataCallback<AuthToken> callback)
	{
		GamebaseCore.authApi.loginForLastLoggedInProvider(activity, callback);
	}

	/**
	 * Returns the ban information of the user.
	 * @return BanInfo of this user's gamebase account.
	 */
	public static BanInfo getBanInfo()
	{
		return GamebaseCore.authApi.getBanInfo();
	}


	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : TemporaryWithdrawal.
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Temporary Withdrawal.
	 * <br/> 일시 탈퇴 관련 API
	 */
	public static final class TemporaryWithdrawal
	{
		/**
		 * request TemporaryWithdrawal for current login user.
		 * <br/> 유저가 일시 탈퇴 요청을 할 때 일시 탈퇴 요청을 합니다.
		 *
		 * @param activity      Passing an running activity context.
		 * @param callback      Returns the {@link TemporaryWithdrawalInfo}.
		 */
		public static void requestWithdrawal (Activity activity, GamebaseDataCallback<TemporaryWithdrawalInfo> callback)
		{
			GamebaseCore.authApi.requestTemporaryWithdrawal(callback);
		}

		/**
		 * cancel requested TemporaryWithdrawal for current login user.
		 *
		 * @param activity      Passing an running activity context.
		 * @param callback      Callback casting to GamebaseException. (when there is no error, GamebaseException is null.)
		 * <br/> Callback 을 GamebaseException 으로 캐스팅하여 처리. (에러가 없을 경우는 GamebaseException 이 null입니다.)
		 */
		public static void cancelWithdrawal (Activity activity, GamebaseCallback callback)
		{
			GamebaseCore.authApi.cancelTemporaryWithdrawal(callback);
		}

		/**
		 * Withdraw the current login user immediately.
		 * <br/> 유저가 즉시탈퇴를 요청입니다.
		 *
		 * @param activity		Passing an running activity context.
		 * @param callback		callback casting to GamebaseException. (when there is no error, GamebaseException is null.)
		 * <br/> Callback 을 GamebaseException 으로 캐스팅하여 처리. (에러가 없을 경우는 GamebaseException 이 null입니다.)
		 */
		public static void withdrawImmediately (Activity activity, GamebaseCallback callback)
		{
			Gamebase.withdraw(activity, callback);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : IAP.
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final class Purchase
	{
        /**
         * Get the store code.
         * @return Store code
         * @deprecated
         */
        @Deprecated
        public static String getStoreCode ()
		{
			return GamebaseSystemInfo.getInstance().getStoreCode();
		}

		/**
		 * Set the store code.
		 *
		 * @param storeCode code string for the Store.
		 * @deprecated
		 */
		@Deprecated
		public static void setStoreCode (final String storeCode)
		{
			GamebaseSystemInfo.getInstance().setStoreCode(storeCode);
		}

        /**
		 * Get the list of items registered at the IAP console.
		 *
		 * @param activity          current app activity
		 * @param getItemListResult the callback
		 */
		public static void requestItemListAtIAPConsole (final Activity activity,
				final GamebaseDataCallback<List<PurchasableItem>> getItemListResult)
		{
			GamebaseCore.iapApi.requestPurchasableItems(activity, getItemListResult);
		}

		/**
		 * Get the purchasable item list.
		 *
		 * @param activity          current app activity
		 * @param getItemListResult the callback
		 */
		public static void requestItemListPurchasable (final Activity activity,
				final GamebaseDataCallback<List<PurchasableItem>> getItemListResult)
		{
			GamebaseCore.iapApi.requestConsumableItems(activity, getItemListResult);
		}

		/**
		 * Get the list of purchased items which are not consumed yet.
		 *
		 * @param activity          current app activity
		 * @param getItemListResult the callback
		 */
		public static void requestItemListOfNotConsumed (final Activity activity,
				final GamebaseDataCallback<List<PurchasableReceipt>> getItemListResult)
		{
			GamebaseCore.iapApi.requestUnconsumedReceipts(activity, getItemListResult);
		}

		/**
		 * Starts to make a purchase transaction by item sequence number.
		 *
		 * @param activity        current app activity
		 * @param gamebaseItemSeq product sequence number.
		 * @param getDataResult   the callback.
		 */
		public static void requestPurchase (final Activity activity, final long gamebaseItemSeq,
				final GamebaseDataCallback<PurchasableReceipt> getDataResult)
		{
			GamebaseCore.iapApi.requestPurchaseReceipt(activity, gamebaseItemSeq, getDataResult);
		}

		/**
		 * Starts to make a purchase transaction without payload.
		 *
		 * @param activity        current app activity
		 * @param gamebaseProductId product id.
		 * @param getDataResult   the callback.
		 */
		public static void requestPurchase (final Activity activity, final String gamebaseProductId,
				final GamebaseDataCallback<PurchasableReceipt> getDataResult)
		{
			GamebaseCore.iapApi.requestPurchaseReceiptByProduct(activity, gamebaseProductId, getDataResult);
		}

		/**
		 * Starts to make a purchase transaction with payload.
		 *
		 * @param activity        current app activity
		 * @param gamebaseProductId product id.
		 * @param additionalPayload payload to be returned in the process.
		 * @param getDataResult   the callback.
		 */
		public static void requestPurchase (final Activity activity, final String gamebaseProductId, final String additionalPayload,
				final GamebaseDataCallback<PurchasableReceipt> getDataResult)
		{
			GamebaseCore.iapApi.requestPurchaseReceiptWithPayload(activity, gamebaseProductId, additionalPayload, getDataResult);
		}

		/**
		 * Retry purchase transactions in progress.
		 *
		 * @param activity      activity
		 * @param getDataResult the callback.
		 *
		 * @deprecated
		 */
		@Deprecated
		public static void requestRetryTransaction (final Activity activity,
				final GamebaseDataCallback<PurchasableRetryTransactionResult> getDataResult)
		{
			GamebaseCore.iapApi.retryTransaction(activity, getDataResult);
		}

		/**
		 * Get the list of activated purchases.
		 *
		 * @param activity  current app activity
		 * @param callback  Returns the list of {@link PurchasableReceipt}.
		 */
		public static void requestActivatedPurchases (final Activity activity, final GamebaseDataCallback<List<PurchasableReceipt>> callback)
		{
			GamebaseCore.iapApi.requestPurchaseReceipts(activity, callback);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : Terms.
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final class Terms
	{
		/**
		 * Query the terms.
		 *
		 * @param activity      An running activity context.
		 * @param callback      requested terms data.
		 */
		public static void queryTerms (Activity activity, GamebaseDataCallback<GamebaseQueryTermsResult> callback)
		{
			GamebaseCore.termsApi.queryTerms(activity, callback);
		}

		/**
		 * Display to terms view of agreements and agree / disagree.
		 *
		 * @param activity  An running activity context.
		 * @param callback  requested showTerm data.
		 */
		public static void showTermsView (Activity activity, GamebaseDataCallback<GamebaseDataContainer> callback)
		{
			GamebaseCore.termsApi.showTerms(activity, callback);
		}

		/**
		 * Update the terms status for agreements and agree / disagree.
		 *
		 * @param activity      An running activity context.
		 * @param config        some config object that to be used.
		 * @param callback      Callback casting to GamebaseException. (when there is no error, GamebaseException is null.)
		 * <br/> Callback 을 GamebaseException 으로 캐스팅하여 처리. (에러가 없을 경우는 GamebaseException 이 null입니다.)
		 */
		public static void updateTerms (Activity activity, GamebaseUpdateTermsConfiguration config, final GamebaseCallback callback)
		{
			GamebaseCore.termsApi.updateTerms(activity, config, callback);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : Contact.
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final class Contact
	{
		/**
		 * Open contact page.
		 *
		 * @param activity          activity
		 * @param onCloseCallback   callback casting to GamebaseException. (when there is no error, GamebaseException is null.)
		 * <br/> Callback 을 GamebaseException 으로 캐스팅하여 처리. (에러가 없을 경우는 GamebaseException 이 null입니다.)
		 */
		public static void openContact (final Activity activity, final GamebaseCallback onCloseCallback)
		{
			GamebaseCore.ContactApi.openContact(activity, null, onCloseCallback);
		}

		/**
		 * Opens the contact page with configuration value.
		 *
		 * @param activity          Current activity
		 * @param configuration     contact config. Set up advanced settings if needed.
		 * @param onCloseCallback   callback object also contains gamebase error object.
		 */
		public static void openContact (final Activity activity, final ContactConfiguration configuration, final GamebaseCallback onCloseCallback)
		{
			GamebaseCore.ContactApi.openContact(activity, configuration, onCloseCallback);
		}

		/**
		 * Return the URL on the contact.
		 * @param callback callback
		 */
		public static void requestContactURL (final GamebaseDataCallback<String> callback)
		{
			GamebaseCore.ContactApi.fetchContactInfo(null, callback);
		}

		/**
		 * Return the URL on the contact.
		 *
		 * @param configuration     contact config. Set up advanced settings if needed.
		 * @param callback          callback
		 */
		public static void requestContactURL (final ContactConfiguration configuration, final GamebaseDataCallback<String> callback)
		{
			GamebaseCore.ContactApi.fetchContactInfo(configuration, callback);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : Util.
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final class Util
	{
		/**
		 * check target permission is allowed state or not.
		 *
		 * @param context           current app context
		 * @param permissionList    target permissions
		 * @return true if permission is allowed.
		 */
		public static boolean checkPermissions (Context context, List<String> permissionList)
		{
			return PermissionResults.checkPermissions(context, permissionList);
		}

		/**
		 * Request the permission that has given as list.
		 *
		 * @param context current app context
		 * @param permissionList give permission to request.
		 * @param permissionCallback result receive callback.
		 */
		public static void requestPermissions (Context context, List<String> permissionList, PermissionResults.PermissionCallback permissionCallback)
		{
			PermissionResults.requestPermissions(context, permissionList, permissionCallback);
		}

		/**
		 * Show alert without click listener.
		 * @param context Activity instance
		 * @param title     alert title
		 * @param message   alert body message
		 */
		public static void showAlert (final Context context,
				final String title, final String message)
		{
			DialogInterface.OnClickListener listener = null;
			SimpleAlertDialog.show(context, title, message, listener,false);
		}

		/**
		 * Show alert with click listener.
		 * @param context Activity instance
		 * @param title         alert title
		 * @param message       alert body message
		 * @param listener      click listener for handling event when user clicks dialog buttons
		 */
		public static void showAlert (final Context context, final String title, final String message,
				final DialogInterface.OnClickListener listener)
		{
			SimpleAlertDialog.show(context, title, message, listener, false);
		}

		/**
		 * Show toast message on app.
		 * @param context Activity instance
		 * @param content       toast message
		 * @param duration      show duration (short/long)
		 */
		public static void showToast (final Context context, final String content, int duration)
		{
			SimpleToast.showToast(context, content, duration);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /
	// / Public : Analytics.
	// /
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final class Analytics
	{
		/**
		 * Sets GameUser information.
		 */
		public static void setGameUserData(GameUserData gameUserData)
		{
			GamebaseCore.analyticsApi.setGameUserData(gameUserData);
		}

		/**
		 * Traces levelup data.
		 */
		public static void traceLevelUp(LevelUpData levelUpData)
		{
			GamebaseCore.analyticsApi.traceLevelUp(levelUpData);
		}
	}
}
