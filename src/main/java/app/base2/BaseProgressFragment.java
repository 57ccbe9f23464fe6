/*
 * Abstract fragment base that gives empty defaults for the progress background callbacks, so
 * subclasses override only the ones they need. It keeps one enabled flag, written by setEnabled
 * and read by getEnabled. When destroyed, it removes itself from the application's progress
 * registry, but only if the config flag for progress listeners is on.
 */
package app.base2;

import android.content.Context;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import app.base.Stats;

import app.progress.ProgressRegistry;

import app.util.AppConfig;

import com.obvotra.components.activities.MLApplication;

import io.zentevan.opengl.ProgressBackgroundInterface;

import java.util.List;

public abstract class BaseProgressFragment extends Fragment implements ProgressBackgroundInterface {

    /**
     * Starts false; only setEnabled changes it.
     */
    private boolean enabled = false;

    /**
     * Calls Stats.report, then returns false so that the list counts as not handled unless a
     * subclass overrides this.
     */
    public boolean handleList(List l) {
        Stats.report();
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled  = enabled;
    };

    public void updateMenu(Menu menu, boolean visible) {}

    public void showMessage(Context context, String tag) {

    }
    @Override
    public void onCreateProcess(boolean a) {};

    public void onBusyChanged(boolean a) {};

    @Override
    public void onError(int id, String message) {};

    @Override
    public void onCancel() {}

    @Override
    public void onStartProcess() {}

    @Override
    public void onProgress(boolean active, int progress) {}

    @Override
    public void onDone(String output, String localFile) {}

    @Override
    public void onUploaded(String url, int time) {}

    public void refresh() {

    }

    /** Opens the effect effid; only the home screen does. */
    public void performParser(Context context, String effid) {}

    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detach this fragment from the application's progress listeners
        if (AppConfig.progressListenersEnabled) {
            ProgressRegistry registry = MLApplication.getProgressRegistry(getActivity());
            // The lookup may return null, so unregister runs only when a registry exists.
            if (registry != null) {
                registry.unregister(this);
            }
        }
    }
}
