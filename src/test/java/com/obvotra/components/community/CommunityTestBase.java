package com.obvotra.components.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.net.HttpResponse;
import app.net.HttpUtils;
import app.net.NameValue;
import com.zalrotix.Main;
import com.zalrotix.StandInApp;
import stubserver.StandInServer;

/** The community stand-in, the app pointed at it by the community server setting, fresh caches. */
abstract class CommunityTestBase {
    StandInServer server;
    Context context;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        if (Boolean.getBoolean("community.log")) { org.robolectric.shadows.ShadowLog.stream = System.out; app.util.AppConfig.DEBUG = true; }
        server = StandInServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // A community server discovered by an earlier test in this JVM would win over the setting.
        app.util.AppConfig.GET_COMMUNITY_ACTION = "get_community";
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear()
                .putString("community_server_pref", server.baseUrl()).commit();
        CommunityFragment.creationCache.clear();
        CommunityFragment.userCache.clear();
        ProfileFragment.ownProfile = null;
    }

    @After
    public void stopTheStandIn() {
        server.stop();
        // Server discovery (Main's start) keeps the servers it found in AppConfig: back to the settings.
        StandInApp.forgetDiscoveredServers();
    }

    /** From Splash to Main's home against the stand-in, then the drawer's Community entry. */
    Main openCommunityFromSplash() throws Exception {
        Main main = StandInApp.launchToHome(server);
        main.selectItem(main.getCommunityPos(), 0);
        waitFor(() -> main.currentFragment instanceof CommunityFragment && main.currentFragment.getView() != null);
        return main;
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Signs a seeded user in as LoginActivity does (form post, redirects with the cookie), then verifies the code. */
    void signIn(Activity activity, String username, String password) throws Exception {
        List<NameValue> form = new ArrayList<>();
        form.add(new NameValue("login_method", "zentevan"));
        form.add(new NameValue("username", username));
        form.add(new NameValue("password", password));
        form.add(new NameValue("client_id", CommunityFragment.CLIENT_ID));
        form.add(new NameValue("redirect_uri", CommunityFragment.REDIRECT_URI));
        form.add(new NameValue("response_type", "code"));
        HttpResponse res = HttpUtils.postForm(CommunityFragment.nativeSignInUrl(server.baseUrl()), form);
        java.util.LinkedHashMap<String, String> cookie = new java.util.LinkedHashMap<>();
        String location = null;
        for (Object h : res.getHeaders()) {
            NameValue nv = (NameValue) h;
            if (nv.getName().equalsIgnoreCase("Set-Cookie")) cookie.put("Cookie", nv.getValue());
            if (nv.getName().equalsIgnoreCase("Location")) location = nv.getValue();
        }
        res = HttpUtils.getResponse(location, cookie);
        for (Object h : res.getHeaders())
            if (((NameValue) h).getName().equalsIgnoreCase("Location")) location = ((NameValue) h).getValue();
        Intent result = new Intent().putExtra("code", location.substring(location.indexOf("code=") + 5));
        boolean[] done = {false};
        CommunityFragment.verifyAuthentication(activity, () -> done[0] = true, null, result);
        waitFor(() -> done[0]);
    }
}
