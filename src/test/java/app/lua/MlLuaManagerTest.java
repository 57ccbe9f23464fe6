/*
 * Checks MlLuaManager's update from the bundled asset script. Each case starts from an installed
 * script whose first line marks it as version 1.
 */
package app.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MlLuaManagerTest {

    @Test
    public void aNewerAssetScriptIsInstalledAndTheOldOneKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The version is read from the "--VERSION n" first line, as the next assert shows.
        Files.write(AppUtils.getLuaFile(context).toPath(), "--VERSION 1\nml = {}\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(1, MlLuaManager.getCurrentVersion(context));

        MlLuaManager.updateToAssetVersion(context);

        // After the update, the installed script reports version 2 and the bcp file holds the old
        // version-1 script.
        assertEquals(2, MlLuaManager.getCurrentVersion(context));
        assertTrue(new String(Files.readAllBytes(AppUtils.getLuaFile(context).toPath())).startsWith("--VERSION 2\n"));
        assertTrue(new String(Files.readAllBytes(AppUtils.getBcpFile(context).toPath())).startsWith("--VERSION 1\n"));
    }

    @Test
    public void anEffectNeedingTheBundledScriptVersionIsReadyAfterTheUpdate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Files.write(AppUtils.getLuaFile(context).toPath(), "--VERSION 1\nml = {}\n".getBytes(StandardCharsets.UTF_8));

        // ensureVersion answers true when version 2 is asked for and only version 1 is installed,
        // because the update supplies it.
        assertTrue(MlLuaManager.ensureVersion(context, 2));
    }
}
