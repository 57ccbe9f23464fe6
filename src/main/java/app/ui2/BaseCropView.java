package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obvotra.components.activities.CropActivity;

import app.dialog.PickPhotoDialog;
import app.resources.ViewIds;

/**
 * Base implementation of an instance of {@link PickPhotoDialog} for cropping an
 * image.
 */
public abstract class BaseCropView
extends PickPhotoDialog
{

    /**
     * Base constructor; hides the current input view if present.
     * @param owner the owner activity
     * @param pick_kind the kind of pick passed to {@link PickPhotoDialog}
     */
    public BaseCropView(Activity owner, int pick_kind)
    {
        super(owner, null, pick_kind);
        // Looked up after super() returns; the view is optional, and when absent nothing is
        // hidden.
        View view = findViewById(ViewIds.current_input_view);
        if (view != null)
        {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The empty overrides and null returns leave the effect and pick hooks inert; subclasses
     * override what they need.
     */
    @Override
    public String getMaskUrl()
    {
        return null;
    }

    @Override
    public void initControls()
    {

    }

    @Override
    protected int getPickKind()
    {
        // Always 0, whatever pick_kind the constructor passed to the superclass.
        return 0;
    }

    @Override
    protected void showPreviewEffect()
    {

    }

    @Override
    protected void showDescription()
    {

    }

    @Override
    protected void cancelProcess(boolean wait)
    {

    }

    @Override
    public void prepareEffect()
    {

    }

    @Override
    protected Intent createCropIntent()
    {
        // Crop requests start CropActivity from the owner activity.
        return new Intent(this.getOwnerActivity(), CropActivity.class);
    }

    @Override
    public void onPickResult(int resultCode, int status, Intent data)
    {

    }

    @Override
    public void prepareSelection()
    {

    }

    @Override
    public String getEffectThumbUrl(String s)
    {
        return null;
    }

}
