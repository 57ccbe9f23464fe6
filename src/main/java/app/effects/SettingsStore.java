package app.effects;

import java.io.File;

/**
 * Where a downloaded render result goes and what is learnt about it: the folder (getMaskPath) and
 * file name (getImagePath) to save into, then the result's URL, folder, name, file and readiness.
 */
public interface SettingsStore {
    String getMaskPath();

    String getImagePath();

    void setMaskPath(String maskPath);

    void setAreaPath(String areaPath);

    void setImagePath(String imagePath);

    void setEnabled(boolean enabled);

    void setAreaFile(File areaFile);
}
