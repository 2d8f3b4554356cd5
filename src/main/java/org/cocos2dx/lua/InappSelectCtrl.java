/*
 * Sends Lua-facing in-app purchase calls to the store chosen at start-up. Only the "google"
 * channel does any work, through GoogleIapHelper; "amazon" only records the choice and reports
 * billing as supported. initIapController must run first, because every method except onStart
 * reads mMarketSel.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class InappSelectCtrl
{
	private static Activity mActivity;
	
	private static String mMarketSel;
	private static GoogleIapHelper mGoogleIapHelper;

	
	/**
	 * Any channel other than the two listed leaves all fields unchanged; mActivity and the helper
	 * are set only for "google".
	 */
	static void initIapController(Activity activity, String channel) {
		
		if (channel.equals("google")) {
			mActivity = activity;
			mGoogleIapHelper = new GoogleIapHelper(activity);
            mMarketSel = "google";
		}else if (channel.equals("amazon")){
            mMarketSel = "amazon";
		}
    }
	
    /**
     * "amazon" always reports true, "google" asks the helper, and any other value gives false.
     */
    static boolean isBillingSupported() {
        
        if(mMarketSel.equals("google")) {
            return mGoogleIapHelper.isBillingSupported();
        }else if(mMarketSel.equals("amazon")) {
            return true;
        }
        
        return false;
    }
	
    /**
     * When billing is not ready, Lua gets error -2 through the global error callback instead of a
     * purchase attempt.
     */
    static void buyGoods(String itemID, String buyType, int nLuaCallBack) {

        if(mMarketSel.equals("google")) {

            if (isBillingSupported()) {
                GoogleIapHelper.buyGoods(itemID, buyType, nLuaCallBack);
            } else {
                GoogleIapHelper.runOnGLErrorMsg(mActivity, -2);
            }
        }
        else if(mMarketSel.equals("amazon")) {
        	
        }


    }
    
    /**
     * When billing is not ready, the request is dropped without any callback to Lua.
     */
    static void consumePurchase(String jsonConsumeSku) {
        if(mMarketSel.equals("google")) {
            if (isBillingSupported()) {
                mGoogleIapHelper.consumePurchase(jsonConsumeSku);
            }
        }
        else if(mMarketSel.equals("amazon")) {
        	
        }
    }
    
    /**
     * Like consumePurchase, a request made while billing is not ready is dropped silently.
     */
    static void onlyConsumePurchase(String jsonConsumeSku) {
        if(mMarketSel.equals("google")) {
            if (isBillingSupported()) {
                mGoogleIapHelper.onlyConsumePurchase(jsonConsumeSku);
            }
        }
        else if(mMarketSel.equals("amazon")) {
        	
        }
    }
    
    /**
     * When billing is not ready, the reply has the same form as GoogleIapHelper's -107 failure,
     * with errorCode "-110" as a string, so Lua can parse both the same way.
     */
    static void checkUncompleteTransactions(int nLuaCallBack) {

        if(mMarketSel.equals("google")) {

            if (isBillingSupported()) {
                GoogleIapHelper.checkUncompleteTransactions(nLuaCallBack);
            } else {
                final int errorCode = -110;
                ((Cocos2dxActivity) mActivity).runOnGLThread(()->{
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nLuaCallBack, "{\"hasOrder\":false,\"errorCode\":\""+errorCode+"\"}");
                });
            }

        }
        else if(mMarketSel.equals("amazon")) {
        	
        }
    }

    /**
     * The fallback mirrors checkUncompleteTransactions, but uses the hasPendingOrder key.
     */
    static void checkPendingTransactions(int nLuaCallBack) {

        if(mMarketSel.equals("google")) {

            if (isBillingSupported()) {
                GoogleIapHelper.checkPendingTransactions(nLuaCallBack);
            } else {
                final int errorCode = -110;
                ((Cocos2dxActivity) mActivity).runOnGLThread(()->{
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nLuaCallBack, "{\"hasPendingOrder\":false,\"errorCode\":\""+errorCode+"\"}");
                });
            }

        }
        else if(mMarketSel.equals("amazon")) {
        	
        }
    }

    static void removePendingTransactions(String sReceipt) {

        if(mMarketSel.equals("google")) {

            if (isBillingSupported()) {
                GoogleIapHelper.removePendingTransactions(sReceipt);
            }

        }
        else if(mMarketSel.equals("amazon")) {
        	
        }
    }
    
    static void onStart() {
    }
    
    static void onPause() {
        if(mMarketSel.equals("google")) {

        }
        else if(mMarketSel.equals("amazon")) {
        	
        }
    }
    
    /**
     * For "google", purchases are queried again once billing is connected.
     */
    static void onResume() {
        if(mMarketSel.equals("google")) {
            mGoogleIapHelper.onResume();
        }
        else if(mMarketSel.equals("amazon")) {
        	
        }
    }
    
    static void onDestroy() {
        if(mMarketSel.equals("google")) {
            mGoogleIapHelper.onDestroy();
        }
        else if(mMarketSel.equals("amazon")) {
        	
        }
    }
    
    /**
     * "amazon" returns true; "google" and every other value reach the helper, which returns false.
     */
    static boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if(mMarketSel.equals("google")) {
 
        }
        else if(mMarketSel.equals("amazon")) {
        	return true;
        }
        
        return mGoogleIapHelper.onActivityResult(requestCode, resultCode, data);
    }
}
