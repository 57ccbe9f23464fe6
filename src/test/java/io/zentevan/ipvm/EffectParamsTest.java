/*
 * Checks OfflineEffectParser and OfflineEffect.generateParams. A JSON effect is parsed
 * asynchronously, delivered through a callback, and turned into the name and value arrays that a
 * ParamList holds. A null result is the case the test names call rendering online: an effect with
 * no script, or JSON that cannot be read.
 */
package io.zentevan.ipvm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.zentevan.taskmanager.OfflineEffect;
import io.zentevan.taskmanager.OfflineEffectParser;

@RunWith(RobolectricTestRunner.class)
public class EffectParamsTest {

    /**
     * One float, one color and one enum parameter; the enum's range lists labels under "min" and
     * values under "max", and both resource sets name a file called wood.png.
     */
    static final String OFFLINE = "{\"cv_ver\":\"200\",\"lua_ver\":\"1\","
            + "\"resources\":{\"tex\":\"http://127.0.0.1/fx/wood.png\"},\"resources_ssd\":{},"
            + "\"resources_sd\":{\"tex\":\"http://127.0.0.1/fx/sd/wood.png\"},\"resources_md\":{},\"resources_hd\":{},"
            + "\"sources\":{\"userPhoto\":{\"Src\":\"photo.jpg\",\"Mask\":\"\",\"HasMask\":\"0\"}},"
            + "\"script_lua\":\"f = loadfile('ml.lua') f() ml.cartoon()\",\"params\":["
            + "{\"paramId\":\"1\",\"name\":\"Strength\",\"type\":\"float\",\"values\":{\"strength\":\"0.5\"},"
            + "\"range\":{\"min\":\"0\",\"max\":\"1\",\"increment\":\"0.1\",\"default\":\"0.5\"}},"
            + "{\"paramId\":\"2\",\"name\":\"Tint\",\"type\":\"color\",\"values\":{\"r\":\"255\",\"g\":\"128\",\"b\":\"0\"}},"
            + "{\"paramId\":\"3\",\"name\":\"Style\",\"type\":\"enum\",\"values\":{\"style\":\"soft\"},"
            + "\"range\":{\"min\":[\"Soft\",\"Hard\"],\"max\":[\"soft\",\"hard\"]}}]}";

    /**
     * A plain Activity is built only to give parseAsync a context; the flag, not the result,
     * records that the callback ran, because null is a valid answer.
     */
    static OfflineEffect parse(String json) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<OfflineEffect> parsed = new AtomicReference<>();
        boolean[] answered = {false};
        new OfflineEffectParser().parseAsync(activity, json, effect -> {
            parsed.set(effect);
            answered[0] = true;
        });
        // Up to 500 rounds, each advancing the main looper by 10 ms and sleeping 10 ms, so a parse
        // that never answers fails after at least 5 s of real time.
        for (int i = 0; i < 500 && !answered[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(answered[0]);
        return parsed.get();
    }

    @Test
    public void offlineJsonGivesTheEngineItsParams() {
        OfflineEffect effect = parse(OFFLINE);
        assertEquals(Arrays.asList("soft", "hard"), effect.params[2].rangeEnum.max);
        // The folder "/fx" becomes the "path" string "/fx/" and the prefix of each resource path.
        effect.effect_folder = new File("/fx");

        // md quality on the full image picks the sd resources
        ParamList pl = effect.generateParams("md", true, "all", 700, 2);

        assertEquals(Arrays.asList("userPhoto"), pl.userPhotoNames);
        assertEquals(Arrays.asList("/fx/wood.png"), pl.res_paths);
        // Traced: the strings are path "/fx/", output_resolution "sd", area_param "all" and style
        // "soft". The ints are the mask flag 0, frames 1, split_grid_size 2 (from the last
        // argument), then the color's 255, 128 and 0; the only float is strength 0.5.
        assertArrayEquals(new String[]{"path", "output_resolution", "area_param", "style"}, pl.getStringNames());
        assertArrayEquals(new String[]{"/fx/", "sd", "all", "soft"}, pl.getStringResources());
        assertArrayEquals(new String[]{"userPhotoHasMask", "frames", "split_grid_size", "r", "g", "b"}, pl.getIntNames());
        assertArrayEquals(new int[]{0, 1, 2, 255, 128, 0}, pl.getIntResources());
        assertArrayEquals(new float[]{0.5f}, pl.getFloatResources(), 0f);
    }

    @Test
    public void anEffectWithoutScriptIsRenderedOnline() {
        assertNull(parse(OFFLINE.replace("f = loadfile('ml.lua') f() ml.cartoon()", "")));
    }

    @Test
    public void aTruncatedEffectIsRenderedOnline() {
        // Cutting the text in half leaves JSON that cannot be parsed, which must also give null
        // rather than an exception.
        assertNull(parse(OFFLINE.substring(0, OFFLINE.length() / 2)));
    }
}
