// Stand-in for the Google Play licensing library (LVL): keeps the last licence answer, hidden
// by the obfuscator, in the app's preferences; access is allowed only after a LICENSED answer.
package com.google.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerManagedPolicy implements Policy {
    private static final String PREFS = "com.google.android.vending.licensing.ServerManagedPolicy";
    private static final String KEY = "lastResponse";
    private final SharedPreferences prefs;
    private final Obfuscator obfuscator;

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.obfuscator = obfuscator;
    }

    @Override
    public void processServerResponse(int response) {
        prefs.edit().putString(KEY, obfuscator.obfuscate(Integer.toString(response), KEY)).apply();
    }

    @Override
    public boolean allowAccess() {
        try {
            String stored = prefs.getString(KEY, null);
            return stored != null && Integer.parseInt(obfuscator.unobfuscate(stored, KEY)) == LICENSED;
        } catch (ValidationException | NumberFormatException e) {
            return false;
        }
    }
}
