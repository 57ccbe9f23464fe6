package com.zalrotix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.lua.TaskCallback;
import io.zentevan.taskmanager.OfflineEffectParser;
import purchase.PurchaseState;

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
        pickDialog.setEffect(eo.effectId, eo.effectName, eo.effectDescription, true, false);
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

    /**
     * The options panel (Options on the pick dialog): the effect's intensity, alignment and
     * colours as EffectOptions holds them; a change is kept for the render that Go starts and, for
     * an offline effect, renders a new preview at the top of the panel.
     */
    public void showOptions() {
        EffectOptions eo = EffectOptions.getInstance(this);
        List<String> params = new ArrayList<>();
        if (!eo.intensityMode.equals("")) params.add("intensity");
        if (eo.effectType.equals("square")) params.add("alignment");
        String[] colours = {eo.color1Value, eo.color2Value, eo.color3Value, eo.color4Value, eo.color5Value};
        for (int i = 0; i < colours.length; i++) {
            if (!colours[i].equals("")) params.add("color" + (i + 1));
        }
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        panel.addView(preview);
        EffectTaskManagerSP taskManager = new EffectTaskManagerSP(this, new TaskCallback() {
            public void onStart2() { }
            public void onResult(Bitmap result) { }
            public void onProgress(float progress) { }
            public void onCancel() { }
            /** The task manager hands the finished preview's path over through onError. */
            public void onError(String path) { preview.setImageBitmap(BitmapFactory.decodeFile(path)); }
            public void onBytes(long recvd, long total) { }
            public void onStatus(int status) { }
        }, eo.effectId, eo.category, eo.strength,
                eo.effectType, eo.selectionType, Build.SUPPORTED_ABIS[0], !PurchaseState.unlocked);
        // An offline effect is made ready (initializeEffect), so a changed option renders a new preview.
        if (!eo.defaultExtra.equals("")) {
            new OfflineEffectParser().parseAsync(this, eo.defaultExtra, oe -> {
                taskManager.setEffect(oe);
                taskManager.initializeEffect();
            });
        }
        taskManager.setSourcePath(eo.photoPath);
        ParamsLayoutHelper.buildParamsLayout(this, panel, getResources().getDisplayMetrics().widthPixels, params, eo, taskManager);
        new AlertDialog.Builder(this).setView(panel)
                .setPositiveButton(R.string.use_effect, (d, w) -> pickDialog.cancelProcess(false))
                .show();
    }

    /**
     * The mask of the photo is now the stored mask maskIndex (-1: none). The dialog closes on a
     * mask's edit or removal; it opens again, with that mask, as this screen's content.
     */
    public void onMaskChanged(int maskIndex) {
        EffectOptions.getInstance(this).photoId = maskIndex;
        getWindow().getDecorView().post(() -> {
            if (!isFinishing() && !pickDialog.isShowing()) pickDialog.show();
        });
    }
}
