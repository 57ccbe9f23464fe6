package com.zalrotix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.base.BaseActivity;

/**
 * The effect editor, opened with the effect set in EffectOptions (request 50): it starts with the
 * pick-photo dialog of that effect, which goes on to the result screen, and takes the results of
 * the screens the dialog opens (photo pickers, crop, mask painting).
 */
public class PreviewActivity extends BaseActivity {

    /** Request code of the mask painting started by startFingerPaint from the dialog. */
    static final int REQUEST_MASK = 12;

    private PickPhotoDialog pickDialog;

    /** Opens the mask painter on photo; with editing, the stored mask maskIndex is edited. */
    public static void startFingerPaint(Activity activity, String photo, int maskIndex, boolean editing, int requestCode) {
        Intent i = new Intent(activity, FingerPaint.class);
        i.putExtra("chosenPhoto", photo);
        i.putExtra("index", maskIndex);
        i.putExtra("searchMask", editing);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EffectOptions eo = EffectOptions.getInstance(this);
        pickDialog = new PickPhotoDialog(this, eo.photoPath, eo.photoId, true, null);
        pickDialog.setEffect(eo.effectId, eo.effectName, eo.effectDescription, false, false);
        pickDialog.setOnCancelListener(d -> finish());
        pickDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MASK) {
            if (resultCode == RESULT_OK && data != null) onMaskChanged(data.getIntExtra("index", -1));
        } else if (pickDialog != null) {
            if (app.dialog.PickPhotoDialog.isPickRequestCode(requestCode)) {
                pickDialog.handleActivityResult(requestCode, resultCode, data);
            } else {
                pickDialog.onPickResult(requestCode, resultCode, data);
                // A mask painted on the way to the result (request 3) goes on when FingerPaint says so.
                if (requestCode == 3 && resultCode == RESULT_OK && data != null && data.getBooleanExtra("go", false)) {
                    pickDialog.cancelProcess(false);
                }
            }
        }
    }

    /** The mask of the photo is now the stored mask maskIndex (-1: none). */
    public void onMaskChanged(int maskIndex) {
        EffectOptions.getInstance(this).photoId = maskIndex;
    }
}
