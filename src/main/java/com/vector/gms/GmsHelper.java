/*
 * Wraps a GameHelper for Google Play Games sign-in, leaderboards and achievements behind static
 * methods on one shared instance. initGms must run first, and each static entry point does nothing
 * until instance and mHelper exist. If a leaderboard or achievements screen is asked for while
 * disconnected, the activity and request go into static fields and user sign-in starts.
 * onSignInSucceeded, which setup registers through this listener, then replays the pending
 * request. Activity lifecycle and results must be passed in through onStart, onStop and
 * onActivityResult, and getScore returns scores to the game as JSON through VectorNative.
 */
package com.vector.gms;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.vector.VectorNative;

public class GmsHelper implements GameHelper.GameHelperListener {

	/**
	 * Client mask given to GameHelper through mRequestedClients.
	 */
	public final static int CLIENT_GAMES = 1;

    private static final String TAG = "GmsHelper";
    
    /**
     * These hold a request made while signed out. onSignInSucceeded consumes it: mLeaderboardId
     * means a leaderboard, needShowAchievement means achievements.
     */
    private static Activity  mActivity = null;
    private static String mLeaderboardId = null;
    /**
     * Time span saved with a pending leaderboard request; read only while mLeaderboardId is set.
     */
    private static int mTimeScope = 0;
    private static boolean needShowAchievement = false;
    /**
     * Shared singleton set by initGms; every static method returns early while it is null.
     */
    private static GmsHelper instance = null;
	
    /**
     * Built by getGameHelper on its first call; later calls pass null because the existing helper
     * is returned.
     */
    protected GameHelper mHelper;
    
    protected int mRequestedClients = CLIENT_GAMES;

    /**
     * Applied when the helper is created, and pushed to an existing helper by enableDebugLog.
     */
    protected boolean mDebugLog = false;
    
    /**
     * Private, so initGms is the only place that creates instances.
     */
    private GmsHelper() {
    	
    }

    // 初始Games
    public static void initGms(Activity activity) {
    	// Each call replaces instance, so mHelper is always null here and a new GameHelper is
    	// built for activity.
    	instance = new GmsHelper();
    	if( instance.mHelper == null ) {
    		instance.getGameHelper(activity);
    	}
    	
    	// Registers this instance as the sign-in listener.
    	instance.mHelper.setup(instance);
    }

    // 上报分数
    public static void updateScore(long score,String leaderboardId) {
    	// When disconnected the score is dropped: no sign-in starts and nothing is queued.
    	if( instance != null && instance.mHelper != null && 
    			instance.getGameHelper(null).getApiClient().isConnected() ) {
    		// getGameHelper(null) returns the existing helper here because mHelper was checked
    		// non-null, so the null activity is never used.
    		Games.Leaderboards.submitScore(instance.getGameHelper(null).getApiClient(), 
    				leaderboardId, 
    				score);
    	}	    	
    }
    
    // 更新徽章
    public static void updateArchive(String achievementId) {
    	if( instance != null && instance.mHelper != null && 
    			instance.getGameHelper(null).getApiClient().isConnected() ) {
    		// The same connected check applies, so unlocks made while disconnected are dropped.
    		Games.Achievements.unlock(instance.getGameHelper(null).getApiClient(), achievementId);
    	}	    	
    }
        
    // 查看排行榜
    public static void gotoRank(Activity activity,String leaderboardId,int timeScope) {
    	
    	// Clears any earlier pending request so only the latest one survives; for example,
    	// gotoAchievement then gotoRank while disconnected leaves only the leaderboard pending.
    	mActivity = null;
		mLeaderboardId = null;
		needShowAchievement = false;
    	
    	if( instance != null && instance.mHelper != null ) {
			if( instance.getGameHelper(null).getApiClient().isConnected() ) {
	    		// An empty leaderboardId opens the list of all leaderboards. All these screens use
	    		// request code 1.
	    		if (leaderboardId.equals("")) {
	    			activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(
	    					instance.getGameHelper(null).getApiClient()), 1);
	    		} else {
	    			activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
	    					instance.getGameHelper(null).getApiClient(), 
	    					leaderboardId,
	    					timeScope), 1);
	    		}
			} else {
				// Saved for the replay: after sign-in, gotoRankAfterSign calls gotoRank again with
				// these values.
				mActivity = activity;
				mLeaderboardId = leaderboardId;
				mTimeScope = timeScope;
				instance.beginUserInitiatedSignIn();
			}
    	}
    }

    // 查看成就
    public static void gotoAchievement(Activity activity) {

    	mActivity = null;
		mLeaderboardId = null;
		needShowAchievement = false;
    	
    	if( instance != null && instance.mHelper != null ) {
    		if( instance.getGameHelper(null).getApiClient().isConnected() ) {
    			activity.startActivityForResult(Games.Achievements.getAchievementsIntent(
    					instance.getGameHelper(null).getApiClient()), 1);
    		} else {
    			// 没登陆，去登陆游戏
    			mActivity = activity;
    			needShowAchievement = true;
    			instance.beginUserInitiatedSignIn();
    		}
    	}
    	
    }
    
    // 获取用户名
    public static String getUserName() {
    	// Stays "" when not initialized, not connected, or when the device has no Google account.
    	String userName = "";
    	
    	if( instance != null && instance.mHelper != null ) {
    		if( instance.getGameHelper(null).getApiClient().isConnected() ) {
    			Account account = null;
    			// 获取当前设备的绑定的Google帐号
    	        AccountManager accountManager = AccountManager.get(VectorNative.getActivity());
    	        Account[] accounts = accountManager.getAccountsByType("com.google");
    	        // With several Google accounts, the first one is used.
    	        if( accounts.length > 0 ) account = accounts[0];
    	        
    	        if( account != null ) {
    	        	String accountName = account.name;
    	        	// Keeps the text before the last "@"; for "a@b@c" that is "a@b".
    	        	userName = accountName.substring(0, accountName.lastIndexOf("@"));
    	        }
    		}
    		
    	}
    	
    	return userName;
    }
    
    // 登陆游戏
    public static void gameSignIn() {
    	if( instance != null && instance.mHelper != null ) {
    		// Starts sign-in only when disconnected; if already connected nothing happens.
    		if( !instance.getGameHelper(null).getApiClient().isConnected() ) {
    			instance.beginUserInitiatedSignIn();
    		} 
    	}
    }
    
    // 获取积分
    public static void getScore(final String leaderboardId) {
    	if( instance != null && instance.mHelper != null ) {
    		if( instance.getGameHelper(null).getApiClient().isConnected() ) {
    			// The load is asynchronous and this method returns nothing; the result is handled
    			// only in the callback.
    			PendingResult<Leaderboards.LoadPlayerScoreResult> pending = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(
    					instance.getGameHelper(null).getApiClient(),leaderboardId,2,0);

    			pending.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
 				   @Override
 				   public void onResult(Leaderboards.LoadPlayerScoreResult result) {
 					   LeaderboardScore playerScore = result.getScore();
 					   // No score on that leaderboard, or a failed load: nothing to hand on.
 					   if (playerScore == null) {
 						   return;
 					   }
 					   long score = playerScore.getRawScore();
 					   
 					   // The score is written as a JSON string, not a number; leaderboard "lb1"
 					   // with score 1500 gives {"leaderboardID": "lb1", "score": "1500"}.
 					   String json = String.format("{\"leaderboardID\": \"%s\", \"score\": \"%d\"}", leaderboardId, score);
 					   // Handed to the game with code 120 on the main looper.
 					   VectorNative.invokeGameInMainLooper(120, json);

 				   }
 			   });

    		}
    		
    	}
    }

	private static void gotoRankAfterSign()
	{
		// Runs only with both a saved activity and an id. gotoRank clears the saved values when it
		// opens the screen, so while still disconnected the request stays pending.
		if( instance != null && instance.mHelper != null && mActivity != null && mLeaderboardId != null ) {
			if (instance.getGameHelper(null).getApiClient().isConnected()) {
				gotoRank(mActivity, mLeaderboardId, mTimeScope);
			}
		}
	}

	private static void gotoAchievementAfterSign()
	{
		if( instance != null && instance.mHelper != null && mActivity != null && needShowAchievement ) {
			if (instance.getGameHelper(null).getApiClient().isConnected()) {
				mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(
						instance.getGameHelper(null).getApiClient()), 1);
				// Cleared only after the screen opens, so if the client is not yet connected the
				// request waits for the next success.
				mActivity = null;
				needShowAchievement = false;
			}
		}
	}

	/**
	 * Creates the helper on the first call with the given activity and requested clients; after
	 * that the activity argument is ignored.
	 */
	public GameHelper getGameHelper(Activity activity) {
        if (mHelper == null) {
            mHelper = new GameHelper(activity, mRequestedClients);
            mHelper.enableDebugLog(mDebugLog);
        }
        return mHelper;
    }
	
	// 状态管理
    public static void onStart(Activity activity) {
    	if( instance != null && instance.mHelper != null ) {
    		// A no-op before initGms.
    		instance.mHelper.onStart(activity);
    	}
    }

    public static void onStop() {
    	if( instance != null && instance.mHelper != null ) {
    		instance.mHelper.onStop();
    	}
    }

    public static void onActivityResult(int request, int response, Intent data) {
    	if( instance != null && instance.mHelper != null ) {
    		// Passes on every result unfiltered, including those from the screens opened with
    		// request code 1.
    		instance.mHelper.onActivityResult(request, response, data);
    	}
    }
    
    /**
     * Returns the GoogleApiClient object.
     */
    protected GoogleApiClient getApiClient() {
        // These protected wrappers need mHelper to be set, which means after initGms.
        return mHelper.getApiClient();
    }

    /**
     * Returns whether or not the user is signed in.
     */
    protected boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    /**
     * Initiates user-initiated sign-in.
     */
    protected void beginUserInitiatedSignIn() {
        mHelper.beginUserInitiatedSignIn();
    }

    /**
     * Signs out.
     */
    protected void signOut() {
        mHelper.signOut();
    }

    protected void showAlert(String message) {
        mHelper.makeSimpleDialog(message).show();
    }

    protected void showAlert(String title, String message) {
    	mHelper.makeSimpleDialog(title, message).show();
    }

    protected void enableDebugLog(boolean enabled) {
    	
        // Stored so that a helper created later also gets the setting.
        mDebugLog = enabled;
        if (mHelper != null) {
            mHelper.enableDebugLog(enabled);
        }
    }

    @Deprecated
    protected void enableDebugLog(boolean enabled, String tag) {
        Log.w(TAG, "BaseGameActivity.enabledDebugLog(bool,String) is deprecated. " +
                "Use enableDebugLog(boolean)");
        // The tag argument is not used.
        enableDebugLog(enabled);
    }

    /**
     * Sign-in failed, do nothing.
     */
    @Override
    public void onSignInFailed() {

    }

    /**
     * Sign-in succeeded, show the leaderboard or achievements requested before sign-in.
     */
    @Override
    public void onSignInSucceeded() {

		// The leaderboard replay runs first; gotoRank and gotoAchievement clear each other's
		// pending state, so at most one of these two acts.
		gotoRankAfterSign();
		gotoAchievementAfterSign();

    }
    
    protected String getInvitationId() {
        return mHelper.getInvitationId();
    }
    
    protected void reconnectClient() {
        mHelper.reconnectClient();
    }
    
    protected boolean hasSignInError() {
        return mHelper.hasSignInError();
    }
    
    protected GameHelper.SignInFailureReason getSignInError() {
        return mHelper.getSignInError();
    }
    
}
