package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Locally stored configuration tables: each table is a private preferences file of key/value rows.
 */
public final class RemoteConfig {
    private RemoteConfig() {}

    /** Writes the rows of values into table (keyColumn and valueColumn name its two columns). */
    public static void saveValues(Context context, Map<String, String> values, String table, String keyColumn, String valueColumn) {
        SharedPreferences.Editor editor = context.getSharedPreferences(table, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> row : values.entrySet()) {
            editor.putString(row.getKey(), row.getValue());
        }
        editor.apply();
    }
}
