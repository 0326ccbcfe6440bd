package com.bw.gamecomb.lite;

import android.content.Context;

import com.bw.gamecomb.lite.support.ConfigInitializer;
import com.bw.gamecomb.lite.support.ProviderInitializer;

public class LoadingManager {
	private static LoadingManager instance = null;

	private String gameId;
	private String channelId;
	private boolean testMode = false;
	
	private int loadingState = 0;
	private String language = null;
	
	private static final String[] loadingTexts = {
		"处理中,请稍候...",
		"Loading...", 
		"處理中,請稍候...",
	};
	
	private LoadingManager() {}
	
	/**
	 * Created on the first call and returned on every later call.
	 */
	public static LoadingManager getInstance() {
		if (instance == null) {
			instance = new LoadingManager();
		}
		
		return instance;
	}
	
	/**
	 * <p>initialize with specified parameters</p>
	 * 
	 * @param context the application's context.
	 * @param gameId the id of the current game. You should provide valid content for this field at runtime.
	 * @param channelId the id of the current channel. You should provide valid content for this field at runtime.
	 * @param debugMode whether debug mode open.
	 */
	public void init(Context context, String gameId, String channelId, boolean debugMode) {
		// Only null or empty strings are rejected; whitespace-only ids pass.
		if (gameId == null || gameId.equals("")
				|| channelId == null || channelId.equals("")
				|| context == null)
			throw new IllegalArgumentException("invalid init() params.");
			
		this.gameId = gameId;
		this.channelId = channelId;
		testMode = debugMode;
		
		ConfigInitializer.init(context);
		
		ProviderInitializer.init(context);
	}
	
	public void setLoadingState(int state, String language) {
		// Negative states are clamped to 0.
		loadingState = state < 0 ? 0 : state;
		this.language = language;
	}
	
	public int getLoadingState() {
		return loadingState;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public String getGameId() {
		return gameId;
	}
	
	public String getChannelId() {
		return channelId;
	}
	
	public boolean isTestMode() {
		return testMode;
	}
	
	/**
	 * The state picks the text: 0 gives Simplified Chinese, 1 or 2 give English, 3 gives
	 * Traditional Chinese, and any other value falls back to index 0.
	 */
	public String getLoadingText() {
		String loadingText = loadingTexts[0];
		switch(loadingState) {
		case 0:
			loadingText = loadingTexts[0];
			break;
		case 1:
		case 2:
			loadingText = loadingTexts[1];
			break;
		case 3:
			loadingText = loadingTexts[2];
			break;
		default:
			break;
		}
		
		// An exact match on zh-cn, en-us or zh-tw overrides the state. Any other language leaves
		// the state's choice.
		if(language != null) {
			if(language.equals("zh-cn")) {
				loadingText = loadingTexts[0];
			} else if(language.equals("en-us")) {
				loadingText = loadingTexts[1];
			} else if(language.equals("zh-tw")) {
				loadingText = loadingTexts[2];
			}
		}
		return loadingText;
	}
	
}
