package com.zalrotix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    @Test
    public void oldFavoritesOpensTheEditor() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("favorites", Context.MODE_PRIVATE).edit().putString("favorites", "12,34").commit();
        Intent start = new Intent(ctx, Favorites.class).putExtra("chosenPhoto", "/sdcard/photo.jpg");
        Favorites favorites = Robolectric.buildActivity(Favorites.class, start).setup().get();

        GridView grid = favorites.findViewById(R.id.gridview);
        grid.performItemClick(null, 1, 1);

        Intent next = shadowOf(favorites).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("34", next.getStringExtra("chosenEffect"));
        assertEquals("/sdcard/photo.jpg", next.getStringExtra("chosenPhoto"));
    }
}
