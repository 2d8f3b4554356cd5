/*
 * Connects the game's Lua and native layers to the Facebook Android SDK. It handles login and
 * logout, profile and email lookup, the friend list, game requests for invites and gifts, link
 * sharing and saved app-link rewards. One instance is built with the activity and stores itself in
 * the static sInstance, which the static entry points use, so it must be constructed before any of
 * them is called. The constructor registers login, game-request and share callbacks on one
 * CallbackManager, and they only fire for results the activity forwards through onActivityResult.
 * Results are queued onto the GL thread before reaching JniBridgeCtrl or Lua. Login state is kept
 * in the statics mFacebookState, userId and userToken: the login callback and isLogin write them,
 * and the profile tracker reads them.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.jmsgame.jackpotmaster.R;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlugin {
	private static final String TAG = "FacebookPlugin";
	/**
	 * Set by the constructor; static methods that dereference it (logout, gameRequests,
	 * getFriendList's reply) throw NullPointerException if no instance was built yet.
	 */
	private static FacebookPlugin sInstance;
	private Activity mActivity;
	private static Context context;
	/**
	 * Shared by gameRequests, fbInviteFriends and fbSendGift; each of them registers a callback on
	 * it before or after showing, so the latest registration decides which status the native side
	 * receives.
	 */
	private GameRequestDialog mRequestDialog;
	private FacebookCallback<GameRequestDialog.Result> mInviteCallback;

	/**
	 * Computed once in the constructor; onClickFbShare passes it as allowNoToken, so when the
	 * share dialog can show, sharing skips the token and permission check.
	 */
	private static boolean canPresentShareDialog;

	/**
	 * Read by FbShare when the pending share runs, which may be only after a publish-permission
	 * login has finished, so callers set both before onClickFbShare.
	 */
	public static String ShareCaption = null;
	public static String ShareUrl = null;

	// ActivityResult回调
	private static CallbackManager mCallbackManager;

	// Facebook跟踪器
	private ProfileTracker profileTracker;

	private enum PendingAction {
		NONE, POST_PHOTO, FACEBOOK_SHARE
	}

	/**
	 * Action waiting for a token with publish permission; handlePendingAction resets it to NONE
	 * before running it, so each stored action runs at most once.
	 */
	private static PendingAction mPendingAction = PendingAction.NONE;
	private static final String PERMISSION = "publish_actions";
	private static String userId = null;
	private static String userToken = null;
	private static ShareDialog m_shareDialog=null;
	/**
	 * Lua function handle from the latest facebookShare call; the share callbacks call it and then
	 * release it, so it is valid for one result only.
	 */
	private static int m_shareLuaCallback = 0;

	/**
	 * Last known login state; written by isLogin, the login callbacks and FBLogout, and sent to
	 * the native side through runNativeCallback or facebookLogOutStatus.
	 */
	private static boolean mFacebookState = false;

	public FacebookPlugin(Activity act){
		this.mActivity = act;
		sInstance = this;//静态变量赋值
		context = act.getApplicationContext();

		// The SDK is initialised before the CallbackManager, dialogs and tracker below are created
		// from it.
		FacebookSdk.sdkInitialize(context);

		mCallbackManager = CallbackManager.Factory.create();
		// 获取分享实例
		m_shareDialog = new ShareDialog(mActivity);
		canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);

		// Success does not report the status itself: it starts a profile fetch, and the profile
		// tracker reports once the profile arrives, using the userId and userToken stored here.
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			/*
			 * onSuccess("登录成功")
			 */
			@Override
			public void onSuccess(LoginResult result) {
				Profile.fetchProfileForCurrentAccessToken();
			    userId = result.getAccessToken().getUserId();
		        userToken = result.getAccessToken().getToken();

				// Runs a share left waiting by performPublish when it first had to log in for
				// publish permission.
				handlePendingAction();
				mFacebookState = true;
				// The email is delivered separately, to the Lua global saveFaceBookEmail.
				fbGetEmail(result.getAccessToken());
			}

			/*
			 * onCancel()("取消登录")
			 */
			@Override
			public void onCancel() {
				// Cancel and error report false at once, since no profile fetch follows them.
				mFacebookState = false;
				runNativeCallback(mFacebookState);
			}

			/*
			 * onError(FacebookException exception)("登录失败")
			 */
			@Override
			public void onError(FacebookException exception) {
				Log.v("Facebook", "OnError" + exception.getMessage());
				exception.printStackTrace();
				mFacebookState = false;
				runNativeCallback(mFacebookState);
			}
		});

		// 设置跟踪器,获取用户基本信息
		profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldprofile,
					Profile newprofile) {
				Log.v("TAG","==================ProfileTracker start");
				Profile p = Profile.getCurrentProfile();
				// A null profile, as after logout, reports nothing.
				if (p != null) {
					final String userName = p.getName();

					// 保存userName,userId,userToken
					Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
                        // Both values are set only by a login callback or isLogin; if either is
                        // null nothing is reported, and empty strings log the user out instead of
                        // reporting.
                        if(userId !=null && userToken != null){
                            if(userId.length() != 0 && userToken.length() != 0) {
                                JniBridgeCtrl.setUserData(userName, userId, userToken);
                                   runNativeCallback(mFacebookState);
                            } else {
                                LoginManager.getInstance().logOut();
                            }
                        }
                    });

					Log.v("TAG","==================ProfileTracker end");
				}
			}
		};

		// 开始跟踪
		profileTracker.startTracking();

		// Restores a saved session at start-up; with a valid token, isLogin also sends the user
		// data when the profile is already cached.
		mFacebookState = isLogin();

		mRequestDialog = new GameRequestDialog(mActivity);

		// Kept in a field so gameRequests can register it again after fbInviteFriends or
		// fbSendGift replaced the dialog's callback.
		mInviteCallback = new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				Log.i(TAG, "Game Request Result: " + result.toString());
				Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
					JniBridgeCtrl.facebookInviteFriendsStatus(true);
				});
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "Canceled");
				Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
					JniBridgeCtrl.facebookInviteFriendsStatus(false);
				});
			}

			@Override
			public void onError(FacebookException error) {
				Log.d(TAG, String.format("Error: %s", error.toString()));
				Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
					JniBridgeCtrl.facebookInviteFriendsStatus(false);
				});
			}
		};
		mRequestDialog.registerCallback(mCallbackManager, mInviteCallback);
		
		m_shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.d(TAG, "----csc 分享成功 Success");
				// Lua must read the key spelled "succuess" exactly as written here. After one use
				// the function is released, so each luaCallback receives a single result. Lua runs
				// on the GL thread, so each result is queued there.
				Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_shareLuaCallback, "{\"succuess\":true}");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(m_shareLuaCallback);
				});
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "----csc 用户取消了分享");
				Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_shareLuaCallback, "{\"succuess\":false}");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(m_shareLuaCallback);
				});
			}

			@Override
			public void onError(FacebookException error) {
				Log.d(TAG, String.format("----csc 分享失败 errorcode: %s", error.toString()));
				Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_shareLuaCallback, "{\"succuess\":false}");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(m_shareLuaCallback);
				});
			}
		});
	}

	/*
	 * 判断是否登陆
	 */
	public boolean isLogin() {
		// Logged in means a current token exists, has a token string and has not expired; the
		// answer is also stored in mFacebookState.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		boolean flag = accessToken != null && accessToken.getToken() != null && !accessToken.isExpired();

		mFacebookState = flag;

		if (flag) {
			Log.i(TAG, "isLogin() :" + accessToken);
			// The profile tracker reads these statics when the profile loads.
			userId = accessToken.getUserId();
			userToken = accessToken.getToken();
			Profile.fetchProfileForCurrentAccessToken();
			Profile p = Profile.getCurrentProfile();

			// If the profile is not cached yet nothing is sent here; the fetch above later fires
			// the profile tracker, which sends the same data.
			if (p != null) {
				final String userName = p.getName();
				// These locals hide the static userId and userToken, which hold the same values.
				final String userId = accessToken.getUserId();
				final String userToken = accessToken.getToken();
				// 通过JniBridgeCtrl保存userName,userId,userToken
				Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
					// This runs later on the GL thread, so clearing mFacebookState here does not
					// change the value isLogin has already returned.
					if (userId.length() != 0 && userToken.length() != 0) {
						Log.v("TAG","==================setUserData1111");
						JniBridgeCtrl.setUserData(userName, userId,
								userToken);

						fbGetEmail(accessToken);
						Log.v("TAG","==================setUserData22222");
					} else {
						Log.v("TAG", "token 已经过期，清空登陆状态");
						LoginManager.getInstance().logOut();
						mFacebookState = false;
					}
				});
			}
		}

		return mFacebookState;
	}

	/**
	 * Asks the Graph API for /me/friends with the current token and passes one JSON string to the
	 * Lua function: {"flag":true,"friendList":<whole response>} on success, or for example
	 * {"flag":false,"errorCode":7,"errorMsg":"..."} on a request error.
	 */
	public static void getFriendList(final int luaCallback) {
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
				"/me/friends", null, HttpMethod.GET, (graphResponse) -> {
                try {
                    JSONObject obj = graphResponse.getJSONObject();
                    FacebookRequestError err = graphResponse.getError();
                    // Success needs both a response body and no error object.
                    if (obj != null && err == null) {
                       ((Cocos2dxActivity) sInstance.mActivity).runOnGLThread(() -> {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback,
                                    "{\"flag\":true,\"friendList\":" + obj.toString() + "}");
                        });
                    } else {
                        ((Cocos2dxActivity) sInstance.mActivity).runOnGLThread(() -> {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback,
                                    "{\"flag\":false,\"errorCode\":" + err.getErrorCode() + ",\"errorMsg\":" + JSONObject.quote(err.getErrorMessage()) + "}");
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ((Cocos2dxActivity) sInstance.mActivity).runOnGLThread(() -> {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback,
                                "{\"flag\":false,\"errorMsg\":" + JSONObject.quote(e.getMessage()) + "}");
                    });
                }
			});

        request.executeAsync();
	}

	public void onResume() {
		// Tracking starts again when the game comes back, e.g. from the login screen, so the
		// profile that the login fetches still reaches the game.
		profileTracker.startTracking();
	}

	public void onStop() {
		// Until onResume, profile changes no longer reach the game.
		profileTracker.stopTracking();
	}

	public void login() {
		// The login screen is started from the UI thread; its result comes back through
		// onActivityResult and the login callback.
		sInstance.mActivity.runOnUiThread(()->sInstance.FBLogin());
	}

	public void FBLogin() {
		// Asks only for read permissions; publish permission is requested separately by
		// performPublish.
		LoginManager
				.getInstance()
				.logInWithReadPermissions(
						mActivity,
						Arrays.asList("public_profile",
								"user_friends","email"));
	}

	public static void logout(int luaCallback) {
		// The status goes to the native side; a Lua function handed in is only released.
		if (luaCallback != 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
		}
		sInstance.mActivity.runOnUiThread(() -> {
			sInstance.FBLogout();
		});
	}

	public void FBLogout() {
		Log.i(TAG, "Logout");
		LoginManager.getInstance().logOut();
	    // After logOut no current token is expected, so isLogin normally returns false, and that
	    // value is what the native side receives.
	    mFacebookState = isLogin();
	    Log.i(TAG, "Logout status =  " + mFacebookState);
		Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
			JniBridgeCtrl.facebookLogOutStatus(mFacebookState);
		});
	}

	private void performPublish(PendingAction action, boolean allowNoToken) {
		// The action runs now when allowNoToken is set or the token already has publish_actions;
		// otherwise a publish-permission login starts and the login success callback runs it
		// through handlePendingAction.
		mPendingAction = action;
		if (allowNoToken) {
			handlePendingAction();
			return;
		}

		if (AccessToken.getCurrentAccessToken() != null
				&& hasPublishPermission()) {

			handlePendingAction();
		} else {
			LoginManager
					.getInstance()
					.logInWithPublishPermissions(mActivity,
							Arrays.asList(PERMISSION));
		}
	}

	/**
	 * 检查该APP在facebook注册的有效权限
	 */
	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Checks the permission set the SDK recorded on the current token.
		return accessToken != null
				&& accessToken.getPermissions().contains("publish_actions");
	}

	private void handlePendingAction() {
		PendingAction previouslyPendingAction = mPendingAction;
		// Cleared before the switch, so a later login success does not run the same action again.
		mPendingAction = PendingAction.NONE;
		switch (previouslyPendingAction) {
			case NONE:
				break;

			// POST_PHOTO is accepted but has no work attached.
			case POST_PHOTO:
				break;

			case FACEBOOK_SHARE:
                FbShare();
				break;

		}
	}

	/*
	 * 执行游戏请求
	 */
	static public void gameRequests(int luaCallback) {
		// The result goes to the native side as the invite status; the Lua function is only released.
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);

		// The request dialog must be shown from the UI thread.
		sInstance.mActivity.runOnUiThread(() -> {
			// fbSendGift may have put its gift callback in place of the invite one.
			sInstance.mRequestDialog.registerCallback(mCallbackManager, sInstance.mInviteCallback);
			GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage("This is Request Message")
                    .build();
			sInstance.mRequestDialog.show(content);
		});
	}

	public void FBInvite(String strContent, String strImagUrl) {
		// Nothing is shown when the invite dialog cannot show; otherwise the link and preview
		// image are fixed values.
		if (AppInviteDialog.canShow()) {
			Log.v("FacebookPlugin", "==========strImagUrl   === " +
					"http://203.0.113.5/SlotNewRes/SlotGoldenWolf/fbinvite/fb_invite.jpg");
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
					.setPreviewImageUrl("http://203.0.113.5/SlotNewRes/SlotGoldenWolf/fbinvite/fb_invite.jpg").build();
			AppInviteDialog.show(sInstance.mActivity, content);
		}
	}

	/*
	 * 回调
	 */
	public static void runNativeCallback(boolean flag) {
        Log.v(TAG, " facebook runNativeCallback");
		// Both branches queue the same native call on the GL thread and differ only in the flag.
		if (flag){
			Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
				JniBridgeCtrl.facebookLoginStatus(true);
			});
		} else {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
				JniBridgeCtrl.facebookLoginStatus(false);
			});
		}
	}

	/*
	 * OnActivityResult
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, " facebook onActivityResult");
		// This forwarding is the only way login, share and game request results reach the
		// callbacks registered on mCallbackManager, so the activity must call it from its own
		// onActivityResult.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	
	public void FbShare(){
		// Shares ShareUrl with ShareCaption as the quote; the result goes to the share callback
		// registered in the constructor.
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(ShareUrl))
				.setQuote(ShareCaption)
				.build();
		m_shareDialog.show(content);
	}
	public void onClickFbShare(){
		performPublish(PendingAction.FACEBOOK_SHARE, canPresentShareDialog);
	}
	public void fbInviteFriends(String friendIds){
		// Ids are comma-separated: "12,34" gives the recipients 12 and 34. split drops trailing
		// empty parts, so only an input made of commas, such as ",,", gives length 0 and shows no
		// dialog.
		String[] strArray = friendIds.split(",");

		if (strArray.length > 0){
			List<String> strList = Arrays.asList(strArray);
			// The message names the app through the app_name string resource, and the data JSON
			// carries udid and actionType INVITE so the receiving side can tell invites from
			// gifts.
			String msg = "Come and join " + context.getString(R.string.app_name) + " with lots of fun and massive bonuses NOW!";
			AppActivity act = (AppActivity)sInstance.mActivity;
			String udid = act.jniGetUUID();
			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("udid", udid);
				jsonParam.put("actionType","INVITE");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The dialog is shown from the UI thread; the content is built there from values
			// captured above.
			sInstance.mActivity.runOnUiThread(()-> {
				GameRequestContent content = new GameRequestContent.Builder()
						.setTitle("Game Invitation")
						.setMessage(msg)
						.setData(jsonParam.toString())
						.setRecipients(strList)
						.build();
				mRequestDialog.show(content);
			});
		}

		// Registered even when no dialog was shown; it replaces the dialog's callback for later
		// requests too, until another method registers again.
		mRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				Log.i(TAG, "Game Request Result: " + result.toString());
				Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
					JniBridgeCtrl.facebookInviteFriendsStatus(true);
				});
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "Canceled");
				Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
					JniBridgeCtrl.facebookInviteFriendsStatus(false);
				});
			}

			@Override
			public void onError(FacebookException error) {
				Log.d(TAG, String.format("Error: %s", error.toString()));
				Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
					JniBridgeCtrl.facebookInviteFriendsStatus(false);
				});
			}
		});
	}

	public void fbSendGift(String itemType, String friendIds ){
		// Same recipient parsing as fbInviteFriends: "12,34" gives two recipients, and only commas
		// give none.
		String[] strArray = friendIds.split(",");

		if (strArray.length > 0){
			List<String> strList = Arrays.asList(strArray);
			String msg = "I sent you a gift in " + context.getString(R.string.app_name) + " , please get into game and receive it!";

			AppActivity act = (AppActivity) sInstance.mActivity;
			String udid = act.jniGetUUID();
			// Gift data adds itemType to udid and actionType SEND, so the receiver knows what was
			// sent.
			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("udid", udid);
				jsonParam.put("actionType","SEND");
				jsonParam.put("itemType",itemType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sInstance.mActivity.runOnUiThread(() -> {
				GameRequestContent content = new GameRequestContent.Builder()
						.setTitle("A Friend’s Gift")
						.setMessage(msg)
						.setData(jsonParam.toString())
						.setRecipients(strList)
						.build();
				mRequestDialog.show(content);
			});
		}

		// Gift results go to facebookSendGiftStatus; gameRequests later registers the invite
		// callback again before its own dialog.
		mRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				Log.i(TAG, "Game Request Result: " + result.toString());
				Log.d("###", "facebookSendGiftStatus success");
				Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
					JniBridgeCtrl.facebookSendGiftStatus(true);
				});
			}

			@Override
			public void onCancel() {
				Log.d("###", "Canceled");
				Log.d(TAG, "facebookSendGiftStatus Canceled");
				Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
					JniBridgeCtrl.facebookSendGiftStatus(false);
				});
			}

			@Override
			public void onError(FacebookException error) {
				Log.d(TAG, String.format("Error: %s", error.toString()));
				Log.d("###", "facebookSendGiftStatus onError");
				Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> {
					JniBridgeCtrl.facebookSendGiftStatus(false);
				});
			}
		});
	}

	/**
	 * Records an app link that opened the activity with host fb_link into the saved string
	 * facebookLinkReward. That string holds a JSON object keyed by the full link, each value being
	 * {"param":{query parameters}}. A link ending in ?id=5&type=coin adds
	 * {"param":{"id":"5","type":"coin"}} under that link.
	 */
	public void saveFaceBookLinkReward() {
		try {
			Intent intent = mActivity.getIntent();
			Uri uri = intent.getData();
			if (uri != null) {
				String appLinkData = uri.toString();
				String host = uri.getHost();
				if (host != null && host.equals("fb_link")) {
					String facebookLinkReward = Cocos2dxHelper.getStringForKey("facebookLinkReward", "");
					JSONObject facebookLinkRewardJson = null;
					JSONObject oneLink = null;
					// A missing or empty saved string starts a new object; otherwise an entry for
					// this exact link is looked up.
					if (facebookLinkReward == null || facebookLinkReward.isEmpty()) {
						facebookLinkRewardJson = new JSONObject();
					} else {
						facebookLinkRewardJson = new JSONObject(facebookLinkReward);
						oneLink = facebookLinkRewardJson.optJSONObject(appLinkData);
					}

					// A link already saved keeps its existing entry unchanged.
					if (oneLink == null) {
						oneLink = new JSONObject();
						JSONObject param = new JSONObject();
						Iterator<String> keys = uri.getQueryParameterNames().iterator();
						while (keys.hasNext()) {
							String key = keys.next();
							String value = uri.getQueryParameter(key);
							param.put(key, value);
						}

						oneLink.put("param", param);
					}

					facebookLinkRewardJson.put(appLinkData, oneLink);

					// Clearing the intent data keeps a later call from reading the same link
					// again.
					intent.setData(null);

					Cocos2dxHelper.setStringForKey("facebookLinkReward", facebookLinkRewardJson.toString());
				}

			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void facebookShare(final String url, int luaCallback){

		// Stored before showing, because the share callback reads it when the result arrives.
		m_shareLuaCallback = luaCallback;

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();
            m_shareDialog.show(content);
        } else {
            // When sharing is impossible, Lua is answered at once on the calling thread rather
            // than queued, and the handle is released here.
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback, "{\"succuess\":false}");
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
        }
    }

	public void fbGetEmail(AccessToken token){
		// Asks for id, name and email for the given token; only a response that contains email
		// reaches Lua, through the global saveFaceBookEmail on the GL thread.
		GraphRequest request = GraphRequest.newMeRequest(token,
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						Log.v("TAG","==================onCompleted ");
						// A failed request has no JSON body, so it ends in the catch below and is
						// only logged.
						try {
							Log.v("TAG","==================onCompleted json = " + response.getJSONObject().toString());
							if (response.getJSONObject().has("email")) {
								String strEmail = response.getJSONObject().getString("email");
								Log.v("TAG","==================onCompleted email = " + strEmail);
								((Cocos2dxActivity) mActivity).runOnGLThread(() -> {
									Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("saveFaceBookEmail", strEmail);
								});
							} else {
								Log.v("TAG","==================onCompleted no email ");
							}

						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

// We set parameters to the GraphRequest using a Bundle.
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email");
		request.setParameters(parameters);
// Initiate the GraphRequest to execute the request.
		request.executeAsync();
	}
	
	
}
