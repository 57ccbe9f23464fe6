/*
 * Tells the original-photo download to save as refilter_src.jpg in the app content directory, and
 * stores the resulting file path on the RefilterDialog. The other setters are no-ops.
 */
package app.dialog;

import java.io.File;

import app.effects.SettingsStore;
import app.image.ImageUtils;

/**
 * Supplies the download target and records the downloaded file path.
 */
class OriginalSourceListener  implements SettingsStore {
    final OriginalClickListener clickListener;

    OriginalSourceListener(OriginalClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setAreaFile(File sourceFile) {
        // OriginalProgressListener.onStart skips saving and opening while this path is still null.
        clickListener.dialog.sourcePath = sourceFile.getPath();
    }

    @Override
    public void setImagePath(String imagePath) {
    }

    @Override
    public String getImagePath() {
        return "refilter_src.jpg";
    }

    @Override
    public String getMaskPath() {
        return ImageUtils.getContentDir(clickListener.dialog.getContext());
    }

    @Override
    public void setMaskPath(String maskPath) {
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void setAreaPath(String maskPath) {
    }
}
