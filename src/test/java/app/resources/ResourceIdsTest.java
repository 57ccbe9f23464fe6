/*
 * Builds a ProgressDialog2 from the StyleIds and StringResources IDs, then looks up its views
 * through ViewIds. This checks that these ID classes match the inflated layout: the text view
 * shows the message string and the cancel button starts hidden.
 */
package app.resources;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.ProgressDialog2;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void layoutIdsAndStringsMeetTheInflatedViews() {
        ProgressDialog2 dialog = new ProgressDialog2(RuntimeEnvironment.getApplication(),
                StyleIds.Theme_ProgressDialogStyle, StringResources.restore_favorites);
        TextView text = dialog.findViewById(ViewIds.text);
        assertEquals("Restoring favorites…", text.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(ViewIds.cancel_button).getVisibility());
    }
}
