/*
 * Activity base whose onLicenseValid the license check calls when access is granted.
 */
package app.license;

import app.base.BaseActivity;

public abstract class BaseLicenseActivity extends BaseActivity {
    public abstract void onLicenseValid();
}
