/*
 * Checks Facebook logins, shares, game requests and the launch link reward, started either from
 * native code through JniBridgeCtrl or from Lua through FacebookPlugin. Each dialog opens as an
 * activity started for a result. started reads the next one, and answer feeds a result back
 * through the activity's onActivityResult, after which idle delivers what the plugin queued. Tests
 * that sign in log out at the end, because the current AccessToken is static and would otherwise
 * carry into the next test.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Facebook from native code through JniBridgeCtrl and from Lua through FacebookPlugin. */
public class FacebookTest extends GameTestBase {
    /**
     * Used both as every test's launch data and as the key under which the reward is stored.
     */
    private static final String LINK = "jackpotmaster://fb_link?reward=coins&amount=5000";

    @Override
    protected Intent launchIntent() {
        return super.launchIntent().setData(Uri.parse(LINK));
    }

    /** The activity the Facebook stand-in started, checked to be the one for `action`. */
    private Intent started(String action) {
        // Takes the next activity started for a result and fails unless its action matches, so
        // each call uses up one started dialog.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** The user answers the activity started for `action`; the result comes back as on a phone. */
    private void answer(String action, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started(action), resultCode, data);
        idle();
    }

    /**
     * Extras the login result carries: user id, token, name, email and a one-friend list as JSON
     * text.
     */
    private static Intent account(String userId, String token) {
        return new Intent().putExtra("user_id", userId).putExtra("token", token).putExtra("name", "Ann Lee")
                .putExtra("email", "ann@example.com").putExtra("friends", "[{\"id\":\"20\",\"name\":\"Bo\"}]");
    }

    private void logIn() {
        JniBridgeCtrl.jniFbLoginOrInvite();
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, account("10", "tok-10"));
    }

    @Test
    public void loginWhileTheGameIsInTheBackgroundReachesNativeAndLua() {
        JniBridgeCtrl.jniFbLoginOrInvite();
        Intent login = started(LoginManager.ACTION_LOGIN);
        // The game goes to the background while the login screen is up.
        controller.pause().stop().restart();
        // As on a phone, the result comes in just before onResume.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, account("10", "tok-10"));
        controller.resume();
        idle();
        // Native code gets name, user id and token in one call, then login status true, and the
        // email goes to Lua.
        assertEquals("Ann Lee 10 tok-10", nativeSide("setUserData"));
        assertEquals("true", nativeSide("facebookLoginStatus"));
        assertEquals("ann@example.com", lua("saveFaceBookEmail"));
        JniBridgeCtrl.jniFbLogOut();
        idle();
    }

    @Test
    public void savedSignInReachesNativeOnTheNextStart() {
        controller.pause().stop().destroy();
        // A token saved before the activity is built is reported to native code on setup, without
        // any login call.
        AccessToken.setCurrentAccessToken(new AccessToken("tok-12", "12", Set.of("public_profile"), account("12", "tok-12").getExtras()));
        controller = Robolectric.buildActivity(AppActivity.class, launchIntent()).setup();
        idle();
        assertEquals("Ann Lee 12 tok-12", nativeSide("setUserData"));
        assertEquals("true", nativeSide("facebookLoginStatus"));
        JniBridgeCtrl.jniFbLogOut();
        idle();
    }

    @Test
    public void loginCancelledOrFailedReportsFalse() {
        JniBridgeCtrl.jniFbLoginOrInvite();
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        // A cancel and an error result each give only a false login status, and nothing is signed
        // in afterwards.
        assertEquals(List.of("facebookLoginStatus false"), ShadowJniBridgeCtrl.calls);
        ShadowJniBridgeCtrl.calls.clear();
        JniBridgeCtrl.jniFbLoginOrInvite();
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        assertEquals(List.of("facebookLoginStatus false"), ShadowJniBridgeCtrl.calls);
        assertFalse(JniBridgeCtrl.jniGetFacebookStatus());
    }

    @Test
    public void emptyUserIdLogsOut() {
        JniBridgeCtrl.jniFbLoginOrInvite();
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, account("", "tok-11"));
        // A login answered with an empty user id reports no user data and leaves the player logged
        // out.
        assertNull(nativeSide("setUserData"));
        assertFalse(JniBridgeCtrl.jniGetFacebookStatus());
    }

    @Test
    public void statusAndLogout() {
        assertFalse(JniBridgeCtrl.jniGetFacebookStatus());
        logIn();
        assertTrue(JniBridgeCtrl.jniGetFacebookStatus());
        JniBridgeCtrl.jniFbLogOut();
        idle();
        // Logout is reported as the string false under facebookLogOutStatus.
        assertEquals("false", nativeSide("facebookLogOutStatus"));
        assertFalse(JniBridgeCtrl.jniGetFacebookStatus());
    }

    @Test
    public void nativeShareSharesTheLinkWithItsCaption() {
        JniBridgeCtrl.jniFbShare("https://example.com/win.png", "I won!");
        Intent share = started(ShareDialog.ACTION_SHARE);
        // The native share passes its image link as the link and its text as the quote.
        assertEquals("https://example.com/win.png", share.getStringExtra("link"));
        assertEquals("I won!", share.getStringExtra("quote"));
    }

    @Test
    public void luaShareCallsBackOnce() {
        FacebookPlugin.facebookShare("https://example.com/a", 31);
        shadowOf(activity).receiveResult(started(ShareDialog.ACTION_SHARE), Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        // The callback runs only after idle, and its id is then released through a release call
        // carrying the same id. A cancel gives succuess false.
        assertNull("Lua hears the result on the GL thread only", lua(31));
        idle();
        assertEquals("{\"succuess\":true}", lua(31));
        assertEquals("31", lua("release"));
        FacebookPlugin.facebookShare("https://example.com/b", 32);
        answer(ShareDialog.ACTION_SHARE, Activity.RESULT_CANCELED, null);
        assertEquals("{\"succuess\":false}", lua(32));
    }

    @Test
    public void inviteFriendsSendsAGameRequestToEach() throws Exception {
        JniBridgeCtrl.fbInviteFriends("a,b");
        Intent request = started(GameRequestDialog.ACTION_GAME_REQUEST);
        // The comma-separated ids become separate recipients, and the request data carries INVITE
        // and this install's id from jniGetUUID.
        assertEquals(List.of("a", "b"), request.getStringArrayListExtra("to"));
        JSONObject data = new JSONObject(request.getStringExtra("data"));
        assertEquals("INVITE", data.getString("actionType"));
        assertEquals(activity.jniGetUUID(), data.getString("udid"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("request", "r1"));
        idle();
        assertEquals("true", nativeSide("facebookInviteFriendsStatus"));
    }

    @Test
    public void sendGiftSendsTheGiftToTheFriend() throws Exception {
        JniBridgeCtrl.fbSendGift("friend7", "goldBox");
        Intent request = started(GameRequestDialog.ACTION_GAME_REQUEST);
        assertEquals(List.of("friend7"), request.getStringArrayListExtra("to"));
        JSONObject data = new JSONObject(request.getStringExtra("data"));
        // A gift is a SEND request carrying the item type, and a cancel is reported to native code
        // as false.
        assertEquals("SEND", data.getString("actionType"));
        assertEquals("goldBox", data.getString("itemType"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("false", nativeSide("facebookSendGiftStatus"));
    }

    @Test
    public void friendListNeedsASignedInAccount() throws Exception {
        FacebookPlugin.getFriendList(41);
        idle();
        JSONObject reply = new JSONObject(lua(41));
        assertFalse(reply.getBoolean("flag"));
        // Without a signed-in account the reply has flag false and errorCode 190. After logIn it
        // carries the friends from the login result.
        assertEquals(190, reply.getInt("errorCode"));
        logIn();
        FacebookPlugin.getFriendList(42);
        idle();
        reply = new JSONObject(lua(42));
        assertTrue(reply.getBoolean("flag"));
        assertEquals("Bo", reply.getJSONObject("friendList").getJSONArray("data").getJSONObject(0).getString("name"));
        JniBridgeCtrl.jniFbLogOut();
        idle();
    }

    @Test
    public void gameRequestsAndAppInviteShowTheirDialogs() {
        JniBridgeCtrl.fbSendGift("friend7", "goldBox");
        // The gift dialog is answered first, so that started below finds the request dialog from
        // gameRequests.
        answer(GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_OK, new Intent().putExtra("request", "r0"));
        FacebookPlugin.gameRequests(51);
        Intent request = started(GameRequestDialog.ACTION_GAME_REQUEST);
        assertEquals("This is Request Message", request.getStringExtra("message"));
        ShadowJniBridgeCtrl.calls.clear();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("request", "r1"));
        idle();
        // The result of gameRequests is reported to native code as the invite status, and as
        // nothing else.
        assertEquals(List.of("facebookInviteFriendsStatus true"), ShadowJniBridgeCtrl.calls);
        JniBridgeCtrl.mFBPlugin.FBInvite("", "");
        // With empty arguments FBInvite opens the app invite dialog with its fixed app link.
        assertEquals("https://fb.me/YOUR_APP_LINK_ID", started(AppInviteDialog.ACTION_APP_INVITE).getStringExtra("app_link_url"));
    }

    @Test
    public void launchLinkIsStoredOnceAndKept() throws Exception {
        JSONObject stored = new JSONObject(Cocos2dxHelper.getStringForKey("facebookLinkReward", ""));
        assertEquals("5000", stored.getJSONObject(LINK).getJSONObject("param").getString("amount"));
        // Saving the link also clears it from the launch intent.
        assertNull(activity.getIntent().getData());
        String kept = stored.put(LINK, new JSONObject().put("param", new JSONObject().put("claimed", "yes"))).toString();
        Cocos2dxHelper.setStringForKey("facebookLinkReward", kept);
        activity.getIntent().setData(Uri.parse(LINK));
        // With the link set again and an entry already stored under it, saving leaves the stored
        // JSON unchanged.
        JniBridgeCtrl.mFBPlugin.saveFaceBookLinkReward();
        assertEquals(kept, Cocos2dxHelper.getStringForKey("facebookLinkReward", ""));
    }
}
