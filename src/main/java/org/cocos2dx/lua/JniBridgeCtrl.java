/*
 * Connects native code with a Facebook plugin. The native methods are implemented in a loaded
 * native library; Java calls them to pass user data and to report login, logout, gift, invite,
 * purchase, consume and reward-video results. The package-private static methods forward Facebook
 * requests to the FacebookPlugin in mFBPlugin, which must be assigned before any of them except
 * jniFbLogOut runs.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.util.Log;

public class JniBridgeCtrl {
	private static String TAG = "JniBridgeCtrl";
	private static Context mContext;
	protected  static  FacebookPlugin mFBPlugin;

	public static native String getBase64EncodedPublicKey();

	public static native void setUserData(String userName, String userId, String userToken);
	public static native int getTime2CoinFull();
	public static native void facebookLoginStatus(boolean ok);
	public static native void facebookLogOutStatus(boolean ok);
	public static native void facebookSendGiftStatus(boolean ok);
	public static native void facebookInviteFriendsStatus(boolean ok);
	public static  native void sendIapString(String pPurchaseData, String pDeveloperPayload, String strOrderID);
	public static  native void ConsumeCallBack(boolean ok, String pPurchaseToken);
	public static  native void BuyStatus(boolean ok, String purchaseToken);
	public static  native void displayRewardVideoComplete(boolean complete);

	static void jniFbLoginOrInvite(){
		Log.v(TAG,"============" + FacebookPlugin.ShareUrl);
		mFBPlugin.login();
	}
	
	static boolean jniGetFacebookStatus(){
	    return  mFBPlugin.isLogin();
	}
	
	static void jniFbLogOut(){
		FacebookPlugin.logout(0);
	}
	
	/**
	 * The URL and caption are written to FacebookPlugin's static fields before onClickFbShare is
	 * called, and they stay there after it returns.
	 */
	static void jniFbShare(String shareImgUrl,String shareCaption){
	    FacebookPlugin.ShareUrl = shareImgUrl;
	    FacebookPlugin.ShareCaption = shareCaption;
		mFBPlugin.onClickFbShare();
	}
	
	static  void fbInviteFriends(String strFriendIDs){
		Log.v("####fbSendGift called",strFriendIDs);
		mFBPlugin.fbInviteFriends(strFriendIDs);
	}
	static  void fbSendGift(String fbFriendID, String giftData){
		Log.v("####fbSendGift called",giftData);
		Log.v("####fbSendGift called",fbFriendID);
		// FacebookPlugin.fbSendGift takes the gift data first and the friend ID second, which is
		// the reverse of this method's parameter order.
		mFBPlugin.fbSendGift(giftData,fbFriendID);
	}
}
