/*
 * Single-method interface through which code is handed a finished File.
 */
package app.image;

import java.io.File;

public interface FileCallback {

    void onFileReady(File file);

}
