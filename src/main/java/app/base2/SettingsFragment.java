/*
 * Builds an Android settings screen of toggles, checkboxes and spinners, each read from and
 * written back to the default SharedPreferences. onCreate reads feature flags from the fragment
 * arguments. onCreateView then inflates the layout, binds the views to fields and runs a chain of
 * setup methods; most of them show or hide a row, select the stored value and attach a listener
 * that saves the user's change. Turning notifications on or off ties together a permission
 * request, onRequestPermissionsResult and a timed re-enable of the toggles. Static helpers such as
 * applyStoredSettings, applyNightMode, areNotifsEnabled and getImageFormat let other code read or
 * apply the same preference keys without creating the fragment.
 */
package app.base2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.obvotra.components.community.EditProfileActivity;

import app.dialog.CreditsDialog;
import app.dialog.CustomDialog;
import app.dialog.InputDialog;
import app.dialog.StringCallback;
import app.effects.InviteLinks;
import app.effects.Analytics;
import app.effects.PermissionHelper;
import app.effects.AppLauncher;
import app.image.GlideHelper;
import app.io.MemoryUtils;
import app.messaging.NotificationRegistrar;
import app.net.InternetUtils;
import app.net.ServerSelector;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;

public class SettingsFragment extends BaseProgressFragment
{
    /**
     * Stored verbatim under "theme_pref". applyNightMode compares against indices 0, 1 and 2, so
     * renaming or reordering entries changes which night mode a saved choice maps to. The spinner
     * positions in setupDarkTheme follow the same order.
     */
    static final String[] themeNames = new String[]{"System", "Dark", "Light"};
    /**
     * Drawables offered by the thumbnail picker for one package prefix. The "thumbImage"
     * preference stores a position into this array, so its length bounds any saved index that
     * restoreThumbnail and setThumbnail use.
     */
    private final int[] defaultThumbsZalrotix = new int[]{
            DrawableIds.default_random, DrawableIds.default_girl,
            DrawableIds.default_city, DrawableIds.default_parrot,
            DrawableIds.default_oldcar, DrawableIds.default_fruit, DrawableIds.default_rose
    };
    /**
     * Same role as the array above, for the other package prefix. Both arrays hold seven entries,
     * so a saved index from 0 to 6 is valid for either.
     */
    private final int[] defaultThumbsPainnt = new int[]{
            DrawableIds.default_random, DrawableIds.default_grapes,
            DrawableIds.default_cat, DrawableIds.default_dog,
            DrawableIds.default_stare, DrawableIds.default_flowers,
            DrawableIds.default_goldengate
    };
    /**
     * Run on the UI thread by registerForNotifs when no connection is found. It keeps the dialog
     * it shows in activeDialog so onPause can dismiss it.
     */
    protected Runnable registerFallback = new Runnable()
    {
        @Override
        public void run()
        {
            // The runnable may run after the fragment has detached; getActivity then returns null
            // and no dialog can be shown.
            if (getActivity() != null)
            {
                activeDialog = InternetUtils.showNoInternetDialog(getActivity());
            }
        }
    };
    private ToggleButton savePhotoToggle;
    private FrameLayout savePhotoContainer;
    private ToggleButton notificationsToggle;
    private FrameLayout notificationsContainer;
    private ToggleButton notifWhenDoneToggle;
    private FrameLayout notifWhenDoneContainer;
    private FrameLayout fullVersionContainer;
    private FrameLayout clearCacheContainer;
    private FrameLayout helpVideoContainer;
    private FrameLayout inviteContainer;
    private FrameLayout feedbackContainer;
    private FrameLayout likeUsContainer;
    private FrameLayout rateContainer;
    private TextView rateText;
    private FrameLayout policyContainer;
    /**
     * Inflated layout. onCreateView assigns it before any setup call, and setupDebugOptions and
     * onConfigurationChanged look views up from it.
     */
    private View rootView;
    private RelativeLayout thumbnailContainer;
    private FrameLayout tileSizeContainer;
    private FrameLayout darkThemeContainer;
    private ImageView frameDefaultImage;
    private FrameLayout hdContainer;
    private FrameLayout watermarkContainer;
    private FrameLayout imageFormatContainer;
    private FrameLayout offlineContainer;
    private FrameLayout appUsageContainer;
    private CheckBox hdCheckBox;
    private CheckBox watermarkCheckBox;
    private CheckBox appUsageCheckBox;
    private CheckBox offlineCheckBox;
    private Spinner imageFormatSpinner;
    private Spinner apiSpinner;
    private Spinner notifSpinner;
    private Spinner cdnSpinner;
    private Spinner thumbSizeSpinner;
    private Spinner tileSizeSpinner;
    private Spinner darkThemeSpinner;
    private Spinner assetsSpinner;
    private Spinner searchSpinner;
    private Spinner renderSpinner;
    private Spinner lbSpinner;
    /**
     * Captured in onCreateView and reused by onConfigurationChanged to read the current width.
     */
    private Display display;
    /**
     * Comes from the "full" argument. It decides whether the watermark row shows and, together
     * with subscribed, whether the HD row or the full-version row is hidden.
     */
    private boolean fullVersion;
    private boolean subscribed;
    private boolean hdEnabled;
    private boolean imageFormatEnabled;
    private boolean offlineEnabled;
    /**
     * Last no-internet dialog created by registerFallback; onPause dismisses it if it is set.
     */
    private CustomDialog activeDialog;
    /**
     * Defaults to true, so without arguments only fullVersion decides whether setupWatermark shows
     * the row.
     */
    private boolean showWatermark = true;
    private boolean hasFbPage;
    /**
     * Comes from the "tileSize" argument; setupTileSize hides its row while this is false.
     */
    private boolean tileSizeEnabled;

    /**
     * Shows the thumbnail row and builds a fresh list of thumbIds in a CustomDialog on each click.
     * Picking an item saves its position under "thumbImage", updates the preview image and closes
     * the dialog.
     */
    private void setupThumbnailPicker(final Activity activity, final int[] thumbIds)
    {
        thumbnailContainer.setVisibility(View.VISIBLE);
        thumbnailContainer.setOnClickListener(new View.OnClickListener()
        {
            // Kept on the click listener so the item listener, which is created later inside
            // onClick, can dismiss the dialog that shows it. Each click replaces it with a new
            // dialog.
            CustomDialog dialog;

            @Override
            public void onClick(View view)
            {
                ThumbnailAdapter adapter = new ThumbnailAdapter(activity, thumbIds);

                // prepare a gridview or listview add it to the dialog
                ListView listView = new ListView(activity);
                // The 250 dp height only gives the ListView layout params; fitListViewHeight
                // overwrites the height below.
                listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(activity, 250)));
                AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener()
                {

                    public void onItemClick(AdapterView parent, View view, int position, long id)
                    {
                        // Get the SharedPreferences.
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

                        // Open the Editor.
                        SharedPreferences.Editor editor = settings.edit();
                        // The position is an index into thumbIds. The same number is saved below,
                        // so restoreThumbnail later reloads the same drawable from the same array.
                        setThumbnail(position, thumbIds);
                        int preference = position;
                        // Create a new preference line.
                        editor.putInt("thumbImage", preference);
                        editor.apply();
                        if (dialog != null)
                        {
                            dialog.dismiss();
                            // Clearing the reference stops a second tap from dismissing a dialog
                            // that is already gone.
                            dialog = null;
                        }
                    }
                };
                listView.setOnItemClickListener(clickListener);
                listView.setAdapter(adapter);
                // Must run after setAdapter, because fitListViewHeight returns early when the
                // adapter is null.
                fitListViewHeight(listView);   //change listview dialog size due to wrap dialog content
                dialog = new CustomDialog(activity, getString(StringResources.thumb_default), listView, null, null, null, 1, null, 0);
                dialog.show();
            }
        });

    }

    /**
     * Lets other screens read the stored format. The "jpg" fallback applies only while the
     * "imageFormat" key has never been written, since setupImageFormat saves "JPG" or "PNG".
     */
    public static String getImageFormat(Context context)
    {
        // Restore the preferences.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return settings.getString("imageFormat", "jpg");
    }

    /**
     * Runs from onCreate, before onCreateView, so every setup method sees these flags. Without
     * arguments the fields keep their declared defaults.
     */
    private void readArguments()
    {
        Bundle args = getArguments();
        if (args != null)
        {
            fullVersion = args.getBoolean("full", false);
            showWatermark = args.getBoolean("show_watermark", true);
            subscribed = args.getBoolean("appSubscription", false);
            hdEnabled = args.getBoolean("HD", false);
            imageFormatEnabled = args.getBoolean("selectImageFormat", false);
            // Defaults to true, so the like-us row stays visible unless an argument turns it off.
            hasFbPage = args.getBoolean("hasFbPage", true);
            // Set to false whatever the arguments say, so setupOfflineMode takes its hiding
            // branch.
            offlineEnabled = false;
            tileSizeEnabled = args.getBoolean("tileSize", false);
        } // else no arguments
    }

    /**
     * Sets the list height to the sum of all item heights plus the dividers, so a dialog that
     * wraps its content can size itself to the list. For example, seven items of 100 px with 2 px
     * dividers give 700 + 2 * 6 = 712 px.
     */
    public static void fitListViewHeight(ListView listView)
    {
        Adapter adapter = listView.getAdapter();
        if (adapter == null)
        {
            return;
        }
        int totalHeight = 0;
        View listItem;
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // Each row is built without recycling. measure(0, 0) passes MeasureSpec.UNSPECIFIED
            // for both axes, so each row reports its natural height.
            listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider fewer than rows, because dividers only sit between neighbouring
        // rows.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        Log.i("height of listItem:", String.valueOf(totalHeight));
    }

    /**
     * Static, and works only on the preferences passed in; the stored flag follows isChecked
     * directly.
     */
    private static void saveNotifWhenDone(SharedPreferences settings, CompoundButton buttonView, final boolean isChecked)
    {
        SharedPreferences.Editor editor = settings.edit();

        if (isChecked)
        {
            editor.putBoolean("notif_when_done", true);
            AppUtils.logDebug("SettingsFragment", "notif_when_done enabled");
        }
        else
        {
            editor.putBoolean("notif_when_done", false);
            AppUtils.logDebug("SettingsFragment", "notif_when_done disabled");
        }
        editor.apply();
    }

    /**
     * Handles the main notifications toggle. Turning it on asks for the posting permission when it
     * is missing, with the answer arriving in onRequestPermissionsResult under code 442, or
     * registers at once. Turning it off unregisters, clears both notification flags and locks the
     * toggles for three seconds.
     */
    private void onNotifToggled(Activity activity, SharedPreferences settings, CompoundButton buttonView, final boolean isChecked)
    {
        // setChecked calls made by code, such as in registerForNotifs or
        // onRequestPermissionsResult, also reach this listener. Only a change the user pressed
        // gets past this check, so those programmatic resets cause no second registration or
        // unregistration.
        if (!buttonView.isPressed())
        {
            AppUtils.logDebug("SettingsFragment", "not pressed by user!");
            return;
        }

        SharedPreferences.Editor editor;
        AppUtils.logDebug("SettingsFragment", "checked: " + isChecked);

        if (isChecked)
        {
            if (!PermissionHelper.canPostNotifications(activity))
            {
                AppUtils.logDebug("SettingsFragment", "requestNotifsPermission launch");
                // 442 must match the request code checked in onRequestPermissionsResult. The
                // toggle stays checked until that callback decides what happens.
                PermissionHelper.requestNotificationPermission((AppCompatActivity) activity, 442);
            }
            else
            {
                registerForNotifs(activity, buttonView);
            }
        }
        else
        {
            NotificationRegistrar.removeCommunityAppInDevice(getActivity());
            NotificationRegistrar.unregister(activity, null);
            editor = settings.edit();
            editor.putBoolean("notifications_enabled", false);
            editor.putBoolean("notif_when_done", false);
            AppUtils.logDebug("SettingsFragment", "Notifications disabled");
            // setupNotifications compares this timestamp with the current time, so reopening the
            // screen within three seconds keeps the toggles disabled.
            editor.putLong("notification_disabled_time", System.currentTimeMillis());
            editor.apply();

            notificationsToggle.setEnabled(false);
            notificationsContainer.setEnabled(false);
            notifWhenDoneToggle.setEnabled(false);
            notifWhenDoneContainer.setEnabled(false);
            // The when-done toggle is disabled here and enableNotifsDelayed does not re-enable it;
            // only registerForNotifs does.
            notifWhenDoneToggle.setChecked(false);

            Toast.makeText(activity, StringResources.unregistering_notifications, Toast.LENGTH_LONG).show();

            // Re-enables only the main toggle and its row, after 3000 ms.
            enableNotifsDelayed();
        }
    }

    /**
     * Starts or stops analytics to match the checkbox and saves the choice under
     * "sendappusageoption". setupAppUsage reads that key back with a default of true.
     */
    private static void saveAppUsageOption(SharedPreferences settings, Application application, CompoundButton buttonView, final boolean isChecked)
    {
        SharedPreferences.Editor editor = settings.edit();

        if ( isChecked ) {
            Analytics.initAnalyticsIfNeeded(application);
        } else {
            Analytics.disableAnalytics(application);
        }

        editor.putBoolean("sendappusageoption", isChecked);
        editor.apply();
    }

    /**
     * Loads the saved "thumbImage" index into the preview. With no saved value, index 0 is used,
     * so the array's first drawable is shown.
     */
    private void restoreThumbnail(Context context, int[] thumbnails)
    {
        // Restore preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        int preference = settings.getInt("thumbImage", 0);
        setThumbnail(preference, thumbnails);
    }

    /**
     * Registers through NotificationRegistrar only when a connection is available, then unlocks
     * the when-done toggle. Offline, it shows the no-internet dialog and unchecks the passed
     * toggle; onNotifToggled ignores that uncheck because it is not a press.
     */
    private void registerForNotifs(final Activity activity, CompoundButton buttonView)
    {
        AppUtils.logDebug("SettingsFragment", "registerDeviceForNotifs");

        if (InternetUtils.isInternetAvailable(activity))
        {
            NotificationRegistrar.enableNotifications(activity);
            notifWhenDoneToggle.setEnabled(true);
            notifWhenDoneContainer.setEnabled(true);

            AppUtils.logDebug("SettingsFragment", "Notifications enabled");
        }
        else
        {
            // runOnUiThread runs the runnable at once when already on the UI thread and posts it
            // there from any other thread.
            activity.runOnUiThread(this.registerFallback);
            buttonView.setChecked(false);
        }
    }

    /**
     * Shows the always-HD checkbox only when the "HD" argument was true. onCreateView may still
     * hide the row afterwards through hideHd when the app is neither full nor subscribed.
     */
    private void setupHdOption(Context context)
    {
        if (hdEnabled)
        {
            hdContainer.setVisibility(View.VISIBLE);

            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

            // The box is set before the listener is attached, so restoring the saved value does
            // not write it back.
            if (settings.getBoolean("alwaysHD", false))
            {
                hdCheckBox.setChecked(true);
            }
            else
            {
                hdCheckBox.setChecked(false);
            }
            hdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("alwaysHD", isChecked);
                    editor.apply();
                }
            });
        }
        else
        {
            hdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The help video row appears only for one package-name prefix. Everywhere else it is hidden
     * and gets no click handler.
     */
    private void setupHelpVideo(Context context)
    {
        if (context.getPackageName().startsWith("com.photomontager"))
        {
            helpVideoContainer.setVisibility(View.VISIBLE);
            helpVideoContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // open URL
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=KWVhPfjGVpE"));
                    // Starts an ACTION_VIEW intent for the video address; the system picks the app
                    // that opens it.
                    startActivity(intent);

                }
            });
        }
        else
        {
            helpVideoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Offers JPG and PNG when the "selectImageFormat" argument was true. The picked label itself,
     * in upper case, is stored under "imageFormat".
     */
    private void setupImageFormat(Context context)
    {
        if (imageFormatEnabled)
        {
            imageFormatContainer.setVisibility(View.VISIBLE);

            final String[] formats = new String[]{"JPG", "PNG"};
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    LayoutIds.spinner, formats);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            imageFormatSpinner.setAdapter(dataAdapter);


            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

            String imageFormat = settings.getString("imageFormat", "JPG");
            int spinnerPosition = 0;
            // Only an exact "JPG" selects position 0. Any other stored string selects position 1,
            // which is PNG.
            if (imageFormat.equals(formats[0]))
            {
                spinnerPosition = 0;
            }
            else
            {
                spinnerPosition = 1;
            }
            imageFormatSpinner.setSelection(spinnerPosition);

            imageFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                {
                    // position indexes formats directly, so the adapter and this array must stay
                    // in the same order.
                    String format = formats[position];

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("imageFormat", format);
                    editor.apply();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView)
                {

                }
            });
        }
        else
        {
            imageFormatContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The row's visibility depends on whether InviteLinks recognises the package. The click
     * handler is attached in both cases and shares the localized invite title and text.
     */
    private void setupInvite(final Activity activity)
    {
        if (InviteLinks.isAppPackage(activity.getPackageName()) )
        {
            inviteContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            inviteContainer.setVisibility(View.GONE);
        }
        inviteContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InviteLinks.shareAppLink(activity,
                                         activity.getString(StringResources.invite_friends),
                                         activity.getString(StringResources.invitation_text));
            }
        });
    }

    /**
     * When the "hasFbPage" argument is false, the row is hidden and gets no handler. Otherwise a
     * tap opens the app store through AppLauncher.
     */
    private void setupLikeUs()
    {
        if (!hasFbPage)
        {
            likeUsContainer.setVisibility(View.GONE);
            return;
        }
        likeUsContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Looks up the fragment's activity at tap time rather than capturing it during
                // setup.
                AppLauncher.openAppStore(SettingsFragment.this.getActivity());
            }
        });
    }

    /**
     * Restores both notification toggles from preferences and attaches their listeners. The
     * when-done row is always hidden here, though its toggle state is still restored and saved.
     */
    private void setupNotifications(final Activity activity)
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        final SharedPreferences.Editor editor = settings.edit();
        long notificationDisabledTime = settings.getLong("notification_disabled_time", 0);
        // A disable within the last three seconds keeps the toggles locked. Example: notifications
        // were disabled at time T and the screen reopens at T + 1000 ms; 1000 < 3000, so the
        // toggles stay off until enableNotifsDelayed fires 3000 ms from now.
        if (System.currentTimeMillis() < notificationDisabledTime + 3000)
        {
            notificationsContainer.setEnabled(false);
            notificationsToggle.setEnabled(false);
            notifWhenDoneContainer.setEnabled(false);
            notifWhenDoneToggle.setEnabled(false);

            enableNotifsDelayed();
        }

        // With no saved choice, the toggle follows whether the notification permission is already
        // held.
        final boolean notifsEnabled = settings.getBoolean("notifications_enabled", NotificationRegistrar.hasNotificationPermission(activity));
        AppUtils.logDebug("SettingsFragment", "Notification Setting " + notifsEnabled);

        if (notifsEnabled)
        {
            notificationsToggle.setChecked(true);
        }

        notifWhenDoneContainer.setVisibility(View.GONE);

        // The when-done default is true only for one package prefix, and the toggle shows as
        // checked only while notifications themselves are enabled.
        if (settings.getBoolean("notif_when_done", activity.getPackageName().startsWith("io.zentevan.supervideo")) && notifsEnabled)
        {
            notifWhenDoneToggle.setChecked(true);
        }

        // Both listeners are attached after the setChecked calls above, so restoring state
        // triggers no saves and no registration.
        notifWhenDoneToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            saveNotifWhenDone(settings, buttonView, isChecked);
        });

        notificationsToggle.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            onNotifToggled(activity, settings, buttonView, isChecked);
        });
    }

    /**
     * Shows the offline checkbox only when offlineEnabled is true; the stored "offline_mode" value
     * defaults to true.
     */
    private void setupOfflineMode(Context context)
    {
        if (offlineEnabled)
        {
            offlineContainer.setVisibility(View.VISIBLE);

            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

            if (settings.getBoolean("offline_mode", true))
            {
                offlineCheckBox.setChecked(true);
            }
            else
            {
                offlineCheckBox.setChecked(false);
            }
            offlineCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("offline_mode", isChecked);
                    editor.apply();
                }
            });
        }
        else
        {
            offlineContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Maps six localized size labels to pixel sizes, stored as an int under "thumbSize": positions
     * 0 to 5 store 60, 80, 100, 160, 280 and 360.
     */
    private void setupThumbSize(FragmentActivity context)
    {
        final String[] thumbNames = new String[]{getString(StringResources.small), getString(StringResources.medium), getString(StringResources.normal),
                getString(StringResources.large), getString(StringResources.extra_large), getString(StringResources.giant)};
        // Internal keys that run parallel to thumbNames. The listener maps a position to its key,
        // then the key to a size.
        final String[] thumbVals = new String[]{"SMALL", "MEDIUM", "NORMAL", "LARGE", "EXTRA_LARGE", "GIANT"};
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                LayoutIds.spinner, thumbNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thumbSizeSpinner.setAdapter(dataAdapter);

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The default of 100 selects NORMAL at position 2, and a stored -1 also selects position
        // 2. A stored 160 selects position 3. A value matching none of the listed sizes leaves the
        // spinner's selection unchanged.
        int pref = settings.getInt("thumbSize", 100);
        if (pref == -1)
        {
            thumbSizeSpinner.setSelection(2);
        }
        else if (pref == 60)
        {
            thumbSizeSpinner.setSelection(0);
        }
        else if (pref == 80)
        {
            thumbSizeSpinner.setSelection(1);
        }
        else if (pref == 100)
        {
            thumbSizeSpinner.setSelection(2);
        }
        else if (pref == 160)
        {
            thumbSizeSpinner.setSelection(3);
        }
        else if (pref == 280)
        {
            thumbSizeSpinner.setSelection(4);
        }
        else if (pref == 360)
        {
            thumbSizeSpinner.setSelection(5);
        }

        thumbSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                String quality = thumbVals[position];

                // thumbVals and the adapter both have six entries, so every position matches one
                // branch below. For example, position 4 gives "EXTRA_LARGE" and stores 280.
                int val = -1;
                if (quality.equals(thumbVals[0]))
                {
                    val = 60;
                }
                else if (quality.equals(thumbVals[1]))
                {
                    val = 80;
                }
                else if (quality.equals(thumbVals[2]))
                {
                    val = 100;
                }
                else if (quality.equals(thumbVals[3]))
                {
                    val = 160;
                }
                else if (quality.equals(thumbVals[4]))
                {
                    val = 280;
                }
                else if (quality.equals(thumbVals[5]))
                {
                    val = 360;
                }

                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("thumbSize", val);
                editor.apply();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent)
            {
                // Another interface callback
            }
        });
    }

    /**
     * On API 29 (Q) and above, shows the theme spinner and selects the saved name. Each selection
     * saves the name and applies it through applyNightMode.
     */
    private void setupDarkTheme(FragmentActivity context)
    {
        if (!isDarkThemeSupported())
        {
            darkThemeContainer.setVisibility(View.GONE);
            return;
        }

        darkThemeContainer.setVisibility(View.VISIBLE);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                LayoutIds.spinner, themeNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        darkThemeSpinner.setAdapter(dataAdapter);

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // Saved names must match themeNames exactly, and "Light" is the default. An unknown string
        // leaves the spinner's selection unchanged.
        String pref = settings.getString("theme_pref", themeNames[2]);
        for (int i = 0; i < themeNames.length; i++)
        {
            String theme = themeNames[i];
            if (pref.equals(theme))
            {
                AppUtils.logDebug("SettingsFragment", "Selected theme " + i + " " + theme);
                darkThemeSpinner.setSelection(i);
            }
        }

        darkThemeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("theme_pref", themeNames[position]);
                editor.apply();

                // AppCompatDelegate may recreate running activities when the default night mode
                // actually changes.
                applyNightMode(context.getApplicationContext());
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent)
            {
                // Another interface callback
            }
        });
    }

    /**
     * Shared by the seven server spinners and shown only in debug mode. names and urls are
     * parallel arrays: the labels are shown, but the preference under key holds the URL, and the
     * saved selection is restored by matching that URL.
     */
    private void setupServerSpinner(final Context context, View itemView, Spinner spinner, final String serverType, final String[] names, final String[] urls, final String key, final String _default)
    {
        if (!AppConfig.debugMode)
        {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                LayoutIds.spinner, names);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // _default is both the fallback when nothing is saved and the value the chosen URL is
        // compared with below.
        String mode = settings.getString(key, _default);

        for (int i = 0; i < urls.length; i++)
        {
            String name = urls[i];
            if (mode.equals(name))
            {
                spinner.setSelection(i);
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                String url = urls[position];

                if (url.equals("http://custom"))
                {
                    AppUtils.logDebug("SettingsFragment", "Server custom!");
                    InputDialog.showInputDialog(getContext(), "Server address (without http://)",
                            new StringCallback()
                            {
                                @Override
                                public void apply(String text)
                                {
                                    ServerSelector.setServer("http://" + text, serverType, true);
                                }
                            });
                }
                else
                {
                    // The third argument is false only when the chosen URL equals _default, and
                    // true for any other URL.
                    if (url.equals(_default))
                    {
                        ServerSelector.setServer(url, serverType, false);
                    }
                    else
                    {
                        ServerSelector.setServer(url, serverType, true);
                    }

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(key, url);
                    editor.apply();
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent)
            {
                // Another interface callback
            }
        });
    }

    /**
     * Shown only when the "tileSize" argument was true. Every label in
     * MemoryUtils.GRID_SIZE_LABELS must parse as an integer, because both restoring the selection
     * and saving call Integer.parseInt.
     */
    private void setupTileSize(FragmentActivity context)
    {
        if (!tileSizeEnabled)
        {
            tileSizeContainer.setVisibility(View.GONE);
            return;
        }

        final String[] tileSizes = MemoryUtils.GRID_SIZE_LABELS;
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                LayoutIds.spinner, tileSizes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tileSizeSpinner.setAdapter(dataAdapter);

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // The saved size falls back to AppConfig.selectedIndex. The listener updates that field
        // too, so after a choice the in-memory value and the preference hold the same number.
        int pref = settings.getInt("tileSize", AppConfig.selectedIndex);

        for (int i = 0; i < tileSizes.length; i++)
        {
            int size = Integer.parseInt(tileSizes[i]);
            if (size == pref)
            {
                AppUtils.logDebug("SettingsFragment", "Selected tile size " + i + " " + size);
                tileSizeSpinner.setSelection(i);
            }
        }

        tileSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                int size = Integer.parseInt(tileSizes[position]);
                // Updates the shared AppConfig value at once, so other code sees the new size
                // without rereading preferences.
                AppConfig.selectedIndex = size;

                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("tileSize", size);
                editor.apply();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent)
            {
                // Another interface callback
            }
        });
    }

    /**
     * Runs only in debug mode. It reveals the debug rows and restores each checkbox from its
     * preference, falling back to the current AppConfig value. On change it writes both the
     * AppConfig field and the preference, which loadDebugSettings reads at startup.
     */
    private void setupDebugOptions()
    {
        if (!AppConfig.debugMode)
        {
            return;
        }

        final CheckBox checkBox = (CheckBox) rootView.findViewById(ViewIds.setting_checkbox_debug_server);
        rootView.findViewById(ViewIds.setting_debug_server).setVisibility(View.VISIBLE);

        if (readDebugFlag(getActivity(), "debug_server_pref", AppConfig.debugServer))
        {
            checkBox.setChecked(true);
        }
        else
        {
            checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AppConfig.debugServer = isChecked;
                saveDebugFlag(SettingsFragment.this.getActivity(), "debug_server_pref", isChecked);
            }
        });

        final CheckBox checkBox2 = (CheckBox) rootView.findViewById(ViewIds.setting_checkbox_debug_effid);
        rootView.findViewById(ViewIds.setting_debug_effid).setVisibility(View.VISIBLE);

        if (readDebugFlag(getActivity(), "debug_effid_pref", AppConfig.debugEffectId))
        {
            checkBox2.setChecked(true);
        }
        else
        {
            checkBox2.setChecked(false);
        }
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AppConfig.debugEffectId = isChecked;
                saveDebugFlag(SettingsFragment.this.getActivity(), "debug_effid_pref", isChecked);
            }
        });

        final CheckBox checkBoxNotif = (CheckBox) rootView.findViewById(ViewIds.setting_checkbox_debug_notif);
        rootView.findViewById(ViewIds.setting_debug_notif).setVisibility(View.VISIBLE);

        if (readDebugFlag(getActivity(), "debug_notif_pref", AppConfig.debugNotifications))
        {
            checkBoxNotif.setChecked(true);
        }
        else
        {
            checkBoxNotif.setChecked(false);
        }

        TextView aid = rootView.findViewById(ViewIds.setting_text_debug_notif_aid);
        aid.setText("Device AID = " + NotificationRegistrar.getAppInDeviceId(getContext()));

        checkBoxNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AppConfig.debugNotifications = isChecked;
                saveDebugFlag(SettingsFragment.this.getActivity(), "debug_notif_pref", isChecked);
            }
        });

        final CheckBox checkBoxDialog = (CheckBox) rootView.findViewById(ViewIds.setting_checkbox_debug_dialog);
        rootView.findViewById(ViewIds.setting_debug_dialog).setVisibility(View.VISIBLE);

        if (readDebugFlag(getActivity(), "debug_dialog_pref", AppConfig.debugDialogs))
        {
            checkBoxDialog.setChecked(true);
        }
        else
        {
            checkBoxDialog.setChecked(false);
        }

        checkBoxDialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AppConfig.debugDialogs = isChecked;
                saveDebugFlag(SettingsFragment.this.getActivity(), "debug_dialog_pref", isChecked);
            }
        });

        final CheckBox checkBoxOffline = (CheckBox) rootView.findViewById(ViewIds.setting_checkbox_debug_offline);
        rootView.findViewById(ViewIds.setting_debug_offline).setVisibility(View.VISIBLE);

        if (readDebugFlag(getActivity(), "debug_offline_pref", AppConfig.debugOffline))
        {
            checkBoxOffline.setChecked(true);
        }
        else
        {
            checkBoxOffline.setChecked(false);
        }
        checkBoxOffline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AppConfig.debugOffline = isChecked;
                saveDebugFlag(SettingsFragment.this.getActivity(), "debug_offline_pref", isChecked);
            }
        });

        final CheckBox checkBoxLog = (CheckBox) rootView.findViewById(ViewIds.setting_checkbox_debug_log);
        rootView.findViewById(ViewIds.setting_debug_log).setVisibility(View.VISIBLE);

        // Mirrors AppConfig.debugMode, which is true here because of the early return. It is not
        // saved to preferences, so unchecking it lasts only for the running process.
        if (AppConfig.debugMode)
        {
            checkBoxLog.setChecked(true);
        }
        else
        {
            checkBoxLog.setChecked(false);
        }
        checkBoxLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // With debugMode cleared, later calls to setupServerSpinner, setupDebugOptions and
                // loadDebugSettings take their early returns.
                AppConfig.debugMode = isChecked;
            }
        });

        final CheckBox checkBox3 = (CheckBox) rootView.findViewById(ViewIds.setting_checkbox_debug_mem);
        rootView.findViewById(ViewIds.setting_debug_mem).setVisibility(View.VISIBLE);

        if (readDebugFlag(getActivity(), "debug_mem_pref", AppConfig.debugMemory))
        {
            checkBox3.setChecked(true);
        }
        else
        {
            checkBox3.setChecked(false);
        }
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AppConfig.debugMemory = isChecked;
                saveDebugFlag(SettingsFragment.this.getActivity(), "debug_mem_pref", isChecked);
            }
        });

        final CheckBox checkBoxCommunity = (CheckBox) rootView.findViewById(ViewIds.setting_checkbox_debug_local_community);
        rootView.findViewById(ViewIds.setting_debug_local_community).setVisibility(View.VISIBLE);

        if (readDebugFlag(getActivity(), "debug_community_server_pref", AppConfig.debugCommunityServer))
        {
            checkBoxCommunity.setChecked(true);
        }
        else
        {
            checkBoxCommunity.setChecked(false);
        }

        checkBoxCommunity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AppConfig.debugCommunityServer = isChecked;
                saveDebugFlag(SettingsFragment.this.getActivity(), "debug_community_server_pref", isChecked);
            }
        });

        final CheckBox checkBox4 = (CheckBox) rootView.findViewById(ViewIds.setting_checkbox_debug_video);
        rootView.findViewById(ViewIds.setting_debug_video).setVisibility(View.VISIBLE);

        if (readDebugFlag(getActivity(), "debug_video_pref", AppConfig.debugVideo))
        {
            checkBox4.setChecked(true);
        }
        else
        {
            checkBox4.setChecked(false);
        }
        checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AppConfig.debugVideo = isChecked;
                saveDebugFlag(SettingsFragment.this.getActivity(), "debug_video_pref", isChecked);
            }
        });

        final View countryRow = rootView.findViewById(ViewIds.setting_debug_country);
        final TextView countryText = (TextView) rootView.findViewById(ViewIds.setting_text_debug_country);
        // Prefers the saved debug country code. A null or empty value falls back to the device's
        // country code from app.effects.AppUtils.
        String userCountryCode = ServerSelector.getPreference(getActivity(), "country_code_debug");
        if (userCountryCode == null || userCountryCode.equals(""))
        {
            userCountryCode = app.effects.AppUtils.getCountryCode(getContext());
        }
        countryText.setText(userCountryCode);

        // findViewById returns null when the layout has no such row, and then the row gets no
        // handler.
        if (countryRow != null)
        {
            countryRow.setVisibility(View.VISIBLE);

            countryRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    EditProfileActivity.createTextEditDialog
                    (
                        getActivity(),
                        countryText,
                        getString(StringResources.debug_country),
                        countryText.getText().toString(),
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Reads the edited value back from countryText when the dialog's
                                // Runnable runs, and stores it through ServerSelector.
                                ServerSelector.savePreference(getActivity(), "country_code_debug", countryText.getText().toString());
                            }
                        }
                    ).show();
                }
            });
        }
    }

    /**
     * The row's label is the localized verb and the app name joined by a space. A tap opens the
     * store details page built from AppConfig.MARKET_DETAILS_BASE plus the package_name string
     * resource.
     */
    private void setupRate(final Context context)
    {
        String app_name = context.getString(StringResources.app_name);
        String rate_verb = context.getString(StringResources.rate_verb);

        String rateTextTitle = rate_verb + " " + app_name;
        rateText.setText(rateTextTitle);
        rateContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // startActivity throws when no app handles the intent; the catch turns that into a
                // logged error instead of a crash.
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(AppConfig.MARKET_DETAILS_BASE + context.getString(StringResources.package_name)));
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    AppUtils.logError("market", "Error launching market app");
                }
            }
        });
    }

    /**
     * Shown only when getAppNameLower returns one of two names. The toggle starts checked when
     * "save_photo_always" is true, and each change rewrites the key with the new state.
     */
    private void setupSavePhoto(final FragmentActivity context)
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String appName = app.effects.AppUtils.getAppNameLower(context.getPackageName());
        if (!appName.equals("superbanner") && !appName.equals("pixanimator"))
        {
            savePhotoContainer.setVisibility(View.GONE);
            return;
        }
        savePhotoContainer.setVisibility(View.VISIBLE);
        if (settings.getBoolean("save_photo_always", false))
        {
            savePhotoToggle.setChecked(true);
        }

        savePhotoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SharedPreferences.Editor editor = null;
                if (isChecked)
                {
                    editor = settings.edit();
                    editor.putBoolean("save_photo_always", true);
                    AppUtils.logDebug("SettingsFragment", "save_photo_always enabled");
                    editor.apply();
                }
                else
                {
                    editor = settings.edit();
                    editor.putBoolean("save_photo_always", false);
                    AppUtils.logDebug("SettingsFragment", "save_photo_always disabled");
                    editor.apply();
                }
            }
        });
    }

    /**
     * Static so it can run at startup from applyStoredSettings as well as from the theme spinner.
     * Below API 29 it returns without touching the night mode. Otherwise "System" follows the
     * system setting, "Dark" forces night, and "Light" or any other stored string forces day.
     */
    public static void applyNightMode(Context context)
    {
        if (AppConfig.SDK_VERSION < Build.VERSION_CODES.Q)
        {
            return;
        }
        // Read preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        String pref = settings.getString("theme_pref", themeNames[2]);
        if (pref.equals(themeNames[0]))
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
        else if (pref.equals(themeNames[1]))
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        else
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Chooses the thumbnail array by package prefix, and other packages hide the row. onCreateView
     * repeats the same prefix test to restore the preview.
     */
    private void setupThumbnails(final Activity activity)
    {
        if (activity.getPackageName().startsWith("com.zalrotix"))
        {

            setupThumbnailPicker(activity, defaultThumbsZalrotix);
        }
        else if (activity.getPackageName().startsWith("io.zentevan.painnt"))
        {
            setupThumbnailPicker(activity, defaultThumbsPainnt);
        }
        else
        {
            thumbnailContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Visible only when the "full" argument was true and "show_watermark" was not false. The
     * "watermark" preference defaults to unchecked.
     */
    private void setupWatermark(Context context)
    {
        if (!fullVersion || !showWatermark)
        {
            watermarkContainer.setVisibility(View.GONE);
            return;
        }
        watermarkContainer.setVisibility(View.VISIBLE);

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        if (settings.getBoolean("watermark", false))
        {
            watermarkCheckBox.setChecked(true);
        }
        else
        {
            watermarkCheckBox.setChecked(false);
        }
        watermarkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("watermark", isChecked);
                editor.apply();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(LayoutIds.settings, container, false);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        // Phablets and landscape screens get 10% of the display width as side padding. A 1080 px
        // wide display gives Math.round(108.0f) = 108 px on each side.
        int width = AppUtils.getDisplayWidth(display);
        if (app.effects.AppUtils.isPhablet(getActivity()) || AppUtils.isLandscape(getActivity()))
        {
            int distance = Math.round(width * 0.1f);
            rootView.findViewById(ViewIds.settings_layout).setPadding(distance, 0, distance, 0);
        }

        // All of these fields must be bound before the setup calls below, which use them without
        // null checks.
        savePhotoToggle = (ToggleButton) rootView.findViewById(ViewIds.toggle_save_photo);
        savePhotoContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_save_photo);
        notificationsToggle = (ToggleButton) rootView.findViewById(ViewIds.toggle_notifications);
        notificationsContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_notifications);
        notifWhenDoneToggle = (ToggleButton) rootView.findViewById(ViewIds.toggle_notifications_when_done);
        notifWhenDoneContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_notifications_when_done);
        fullVersionContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_fullversion);
        clearCacheContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_clearcache);
        feedbackContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_sendfeedback);
        inviteContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_invitefriends);
        likeUsContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_likeus);
        rateText = (TextView) rootView.findViewById(ViewIds.text_rate);
        rateContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_rate);
        policyContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_policy);
        helpVideoContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_helpvideo);
        thumbnailContainer = (RelativeLayout) rootView.findViewById(ViewIds.setting_changethumbnail);
        frameDefaultImage = (ImageView) rootView.findViewById(ViewIds.frame_default);
        hdContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_hd);
        watermarkContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_watermark);
        imageFormatContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_imageformat);
        offlineContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_offline_mode);
        appUsageContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_send_app_usage);
        tileSizeContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_tile_size);
        darkThemeContainer = (FrameLayout) rootView.findViewById(ViewIds.setting_darktheme);
        hdCheckBox = (CheckBox) rootView.findViewById(ViewIds.setting_checkbox_hd);
        watermarkCheckBox = (CheckBox) rootView.findViewById(ViewIds.setting_checkbox_watermark);
        offlineCheckBox = (CheckBox) rootView.findViewById(ViewIds.setting_checkbox_offline_mode);
        appUsageCheckBox = (CheckBox) rootView.findViewById(ViewIds.setting_checkbox_send_app_usage);
        imageFormatSpinner = (Spinner) rootView.findViewById(ViewIds.spinner_imageformat);
        apiSpinner = rootView.findViewById(ViewIds.setting_spinner_api);
        lbSpinner = rootView.findViewById(ViewIds.setting_spinner_lb);
        assetsSpinner = rootView.findViewById(ViewIds.setting_spinner_assets);
        searchSpinner = rootView.findViewById(ViewIds.setting_spinner_search);
        renderSpinner = rootView.findViewById(ViewIds.setting_spinner_render);
        cdnSpinner = rootView.findViewById(ViewIds.setting_spinner_cdn);
        notifSpinner = rootView.findViewById(ViewIds.setting_spinner_notif);
        thumbSizeSpinner = rootView.findViewById(ViewIds.spinner_thumbSize);
        tileSizeSpinner = rootView.findViewById(ViewIds.spinner_tile_size);
        darkThemeSpinner = rootView.findViewById(ViewIds.spinner_darktheme);


        // Each setup call handles only its own row. The exception is the HD and full-version pair,
        // which the check after these calls can hide again.
        setupNotifications(getActivity());
        setupSavePhoto(getActivity());
        setupFeedback(getActivity());
        setupInvite(getActivity());
        setupRate(getActivity());
        setupLikeUs();
        setupFullVersion(getActivity());
        setupPolicy(getActivity());
        setupClearCache(getActivity());
        setupHelpVideo(getActivity());
        setupThumbnails(getActivity());
        setupHdOption(getActivity());
        setupWatermark(getActivity());
        setupImageFormat(getActivity());
        setupOfflineMode(getActivity());
        setupAppUsage(getActivity());
        setupLbSpinner(getActivity(), rootView);
        setupLocalApiSpinner(getActivity(), rootView);
        setupNotifSpinner(getActivity(), rootView);
        setupCdnSpinner(getActivity(), rootView);
        setupAssetsSpinner(getActivity(), rootView);
        setupSearchSpinner(getActivity(), rootView);
        setupRenderSpinner(getActivity(), rootView);
        setupThumbSize(getActivity());
        setupTileSize(getActivity());
        setupDarkTheme(getActivity());
        setupDebugOptions();
        // Restores the preview only for the two package prefixes whose picker setupThumbnails
        // enabled. It uses the same array, so the saved index maps to the same drawable.
        if (getActivity().getPackageName().startsWith("com.zalrotix"))
        {
            restoreThumbnail(getActivity(), defaultThumbsZalrotix);
        }
        else if (getActivity().getPackageName().startsWith("io.zentevan.painnt"))
        {
            restoreThumbnail(getActivity(), defaultThumbsPainnt);
        }
        // Runs after setupHdOption, so for a free, unsubscribed app the HD row ends hidden even
        // when the "HD" argument was true. Otherwise the full-version offer is hidden.
        if (!fullVersion && !subscribed)
        {
            hideHd();
        }
        else
        {
            hideFullVersion();
        }

        return rootView;
    }

    @Override
    public void onPause()
    {
        //close any pending dialog when the activity is paused
        if (activeDialog != null)
        {
            // Closes the no-internet dialog shown through registerFallback, if one was created.
            activeDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Reuses the display captured in onCreateView. Unlike onCreateView, it also resets the
        // padding to zero when the screen is neither a phablet nor landscape, which undoes earlier
        // padding after rotating back.
        int width = AppUtils.getDisplayWidth(display);
        if (app.effects.AppUtils.isPhablet(getActivity()) || AppUtils.isLandscape(getActivity()))
        {
            int distance = Math.round(width * 0.1f);
            rootView.findViewById(ViewIds.settings_layout).setPadding(distance, 0, distance, 0);
        }
        else
        {
            rootView.findViewById(ViewIds.settings_layout).setPadding(0, 0, 0, 0);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Feeds the picker list with one row per drawable in thumbs; both the item and its id equal
     * the position.
     */
    class ThumbnailAdapter extends BaseAdapter
    {
        private LayoutInflater inflater = null;
        private final int[] thumbs;

        public ThumbnailAdapter(Activity activity, int[] thumbs)
        {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.thumbs = thumbs;
        }

        public int getCount()
        {
            return thumbs.length;
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            View vi = convertView;
            ThumbnailViewHolder holder;
            // A new row is inflated with its caption hidden and its ImageView cached in the tag. A
            // recycled row reuses the cached ImageView, and only the image is reloaded.
            if (convertView == null)
            {
                vi = inflater.inflate(LayoutIds.settings_thumbitems, parent, false);
                holder = new ThumbnailViewHolder();
                holder.image = (ImageView) vi.findViewById(ViewIds.image);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                vi.findViewById(ViewIds.text).setVisibility(View.GONE);
                vi.setTag(holder);
            }
            else
            {
                holder = (ThumbnailViewHolder) vi.getTag();
            }
            // Passes the fragment itself to GlideHelper along with the drawable id for this
            // position.
            GlideHelper.loadResourceThumbFragment(SettingsFragment.this, thumbs[position], holder.image);
            return vi;
        }

        private class ThumbnailViewHolder
        {
            public ImageView image;
        }
    }

    /**
     * Static so loadDebugSettings can use it without a fragment. The caller's default, which the
     * shown callers take from the current AppConfig value, applies when the key is absent.
     */
    protected static boolean readDebugFlag(Context context, String key, boolean _default)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        return settings.getBoolean(key, _default);
    }

    /**
     * Counterpart of readDebugFlag. apply updates the in-memory preferences at once and writes to
     * disk in the background.
     */
    protected void saveDebugFlag(Context context, String key, boolean value)
    {
        // Create a new preference line.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(key, value);

        editor.apply();
    }

    private void hideFullVersion()
    {
        fullVersionContainer.setVisibility(View.GONE);
    }

    private void hideHd()
    {
        hdContainer.setVisibility(View.GONE);
    }

    private void setupClearCache(final Activity activity)
    {
        // The row is always visible; AppLauncher does the clearing and shows the cache_cleared
        // message.
        clearCacheContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppLauncher.clearCache(activity, activity.getString(StringResources.cache_cleared));
            }
        });
    }

    private void setupFeedback(final Context context)
    {
        feedbackContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppLauncher.sendFeedbackEmail(context,
                                              context.getString(StringResources.feedback),
                                              context.getString(StringResources.app_name),
                                              context.getString(StringResources.send_feedback)
                );
            }
        });
    }

    /**
     * Links to the store page of the package_name string with "full" appended directly, with no
     * separator. As in setupRate, a missing store app only logs an error.
     */
    private void setupFullVersion(final Context context)
    {
        fullVersionContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(AppConfig.MARKET_DETAILS_BASE + context.getString(StringResources.package_name) + "full"));
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    AppUtils.logError("market", "Error launching market app");
                }
            }
        });
    }

    /**
     * Each of the seven wrappers passes setupServerSpinner its row, spinner, ServerSelector type,
     * AppConfig name and URL arrays, preference key and default. loadDebugSettings restores the
     * same key, type and default at startup, so the two places must stay in step.
     */
    private void setupLocalApiSpinner(FragmentActivity context, View view)
    {
        setupServerSpinner(context, view.findViewById(ViewIds.setting_localAPI), apiSpinner, "API", AppConfig.API_NAMES, AppConfig.API_URLS, "server_api_pref", "get_api");
    }

    private void setupAssetsSpinner(FragmentActivity context, View view)
    {
        setupServerSpinner(context, view.findViewById(ViewIds.setting_server_assets), assetsSpinner,
                                "ASSETS", AppConfig.ASSETS_NAMES,
                                AppConfig.ASSETS_URLS, "server_assets_pref", "get_assets");
    }

    private void setupCdnSpinner(FragmentActivity context, View view)
    {
        setupServerSpinner(context, view.findViewById(ViewIds.setting_server_CDN), cdnSpinner, "CDN", AppConfig.CDN_NAMES,
                AppConfig.CDN_URLS, "server_cdn_pref", "get_cdn");
    }

    private void setupLbSpinner(FragmentActivity context, View view)
    {
        setupServerSpinner(context, view.findViewById(ViewIds.setting_server_lb), lbSpinner, "LB", AppConfig.LB_NAMES,
                AppConfig.LB_URLS, "server_lb_pref", "get_lb");
    }

    private void setupNotifSpinner(FragmentActivity context, View view)
    {
        setupServerSpinner(context, view.findViewById(ViewIds.setting_server_notif), notifSpinner, "NOTIF", AppConfig.NOTIF_NAMES,
                AppConfig.NOTIF_URLS, "server_notif_pref", "get_notif");
    }

    private void setupRenderSpinner(FragmentActivity context, View view)
    {
        setupServerSpinner(context, view.findViewById(ViewIds.setting_server_render), renderSpinner, "RENDER", AppConfig.RENDER_NAMES,
                AppConfig.RENDER_URLS, "server_render_pref", "get_render");
    }

    private void setupSearchSpinner(FragmentActivity context, View view)
    {
        setupServerSpinner(context, view.findViewById(ViewIds.setting_server_search), searchSpinner, "SEARCH", AppConfig.SEARCH_NAMES,
                AppConfig.SEARCH_URLS, "server_search_pref", "get_search");
    }

    /**
     * Returns without a listener when no activity is attached. One package prefix opens the
     * privacy policy through AppUtils; every other package shows CreditsDialog with three policy
     * paragraphs, the libraries note and a back label.
     */
    private void setupPolicy(final Activity activity)
    {
        if (activity == null)
        {
            return;
        }
        policyContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (activity.getPackageName().startsWith("io.zentevan.painnt"))
                {
                    AppUtils.openPrivacyPolicy(activity);
                }
                else
                {
                    CreditsDialog dialog = new CreditsDialog();
                    dialog.showCredits(activity, getString(StringResources.policy), getString(StringResources.policy_msg1) ,
                                       getString(StringResources.policy_msg2),
                                       getString(StringResources.policy_msg3),
                                       getString(StringResources.apps_use_libs),
                                       getString(StringResources.back)
                            );
                }
            }
        });
    }

    /**
     * n must be a valid index into thumbnails. Both callers pass either a list position or a saved
     * position taken from the same array.
     */
    final void setThumbnail(int n, int[] thumbnails)
    {
        GlideHelper.loadResourceThumbFragment(this, thumbnails[n], frameDefaultImage);
    }

    /**
     * Uses the same API 29 threshold as applyNightMode, read from AppConfig.SDK_VERSION.
     */
    private boolean isDarkThemeSupported()
    {
        return AppConfig.SDK_VERSION >= Build.VERSION_CODES.Q;
    }

    private void enableNotifsDelayed()
    {
        // A Handler created without a looper binds to the calling thread's looper. Both callers
        // run on the UI thread, so the toggles change there after 3000 ms, the same window that
        // setupNotifications checks.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // A failure while touching the views inside the posted callback is only logged
                // rather than thrown.
                try
                {
                    notificationsContainer.setEnabled(true);
                    notificationsToggle.setEnabled(true);
                }
                catch (Exception e)
                {
                    AppUtils.logError("Settings", "Handler failed to activate notification button");
                }
            }
        }, 3000);

    }

    /**
     * True only when the stored flag is set and posting is currently allowed; the flag defaults to
     * whether the permission is held. For example, a saved true with the permission later revoked
     * in system settings returns false.
     */
    public static boolean areNotifsEnabled(Context context)
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        boolean notifsEnabled = settings.getBoolean("notifications_enabled",  NotificationRegistrar.hasNotificationPermission(context));
        return notifsEnabled && PermissionHelper.canPostNotifications(context);
    }

    /**
     * Applies the stored choices at start: the theme, then the debug flags and servers.
     */
    public static void applyStoredSettings(Context context)
    {
        applyNightMode(context);
        loadDebugSettings(context);
    }

    /**
     * Does nothing unless debug mode is on. Each flag reads its preference with the current
     * AppConfig value as fallback, so an unsaved flag keeps its compiled default. Then each of the
     * seven servers is restored from the key, type and default that its spinner uses.
     */
    public static void loadDebugSettings(Context context)
    {
        if (!AppConfig.debugMode)
        {
            return;
        }

        AppConfig.debugServer = SettingsFragment.readDebugFlag(context, "debug_server_pref", AppConfig.debugServer);
        AppConfig.debugEffectId = SettingsFragment.readDebugFlag(context, "debug_effid_pref", AppConfig.debugEffectId);
        AppConfig.debugNotifications = SettingsFragment.readDebugFlag(context, "debug_notif_pref", AppConfig.debugNotifications);
        AppConfig.debugDialogs = SettingsFragment.readDebugFlag(context, "debug_dialog_pref", AppConfig.debugDialogs);
        AppConfig.debugOffline = SettingsFragment.readDebugFlag(context, "debug_offline_pref", AppConfig.debugOffline);
        AppConfig.debugVideo = SettingsFragment.readDebugFlag(context, "debug_video_pref", AppConfig.debugVideo);
        AppConfig.debugMemory = SettingsFragment.readDebugFlag(context, "debug_mem_pref", AppConfig.debugMemory);
        AppConfig.debugCommunityServer = SettingsFragment.readDebugFlag(context, "debug_community_server_pref", AppConfig.debugCommunityServer);

        ServerSelector.restoreServer(context, "server_api_pref", "API", "get_api");
        ServerSelector.restoreServer(context, "server_assets_pref", "ASSETS", "get_assets");
        ServerSelector.restoreServer(context, "server_lb_pref", "LB", "get_lb");
        ServerSelector.restoreServer(context, "server_render_pref", "RENDER", "get_render");
        ServerSelector.restoreServer(context, "server_cdn_pref", "CDN", "get_cdn");
        ServerSelector.restoreServer(context, "server_search_pref", "SEARCH", "get_search");
        ServerSelector.restoreServer(context, "server_notif_pref", "NOTIF", "get_notif");
    }

    /**
     * Answers the request made in onNotifToggled under code 442. The permission is rechecked
     * through PermissionHelper instead of being read from grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 442)
        {
            boolean isGranted = PermissionHelper.canPostNotifications(getContext());
            AppUtils.logDebug("SettingsFragment", "granted: " + isGranted);
            if (isGranted)
            {
                registerForNotifs(getActivity(), notificationsToggle);
            }
            else
            {
                AppUtils.logDebug("SettingsFragment", "setChecked: false");
                // Unchecking here is not a press, so onNotifToggled returns early and nothing is
                // unregistered.
                notificationsToggle.setChecked(false);

                // POST_NOTIFICATIONS exists from API 33 onward. After a denial,
                // shouldShowRequestPermissionRationale returning false means the system will not
                // show the prompt again, and only then is the rejected dialog shown.
                if (Build.VERSION.SDK_INT >= 33)
                {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.POST_NOTIFICATIONS);
                    AppUtils.logDebug("SettingsFragment", "showDialogNotifsDeclinedPermission " + showRationale);

                    if (!showRationale)
                    {
                        PermissionHelper.showNotificationRejectedDialog((AppCompatActivity) getActivity());
                    }
                }
            }
        }
    }

    /**
     * Hidden when Analytics has no ID for the application. Otherwise the box starts from
     * "sendappusageoption", which defaults to true, and each change goes through
     * saveAppUsageOption.
     */
    public void setupAppUsage(Context context) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final Application application = getActivity().getApplication();

        if (Analytics.getAnalyticsId(application) == null) {
            appUsageContainer.setVisibility(View.GONE);
            return;
        }
        appUsageContainer.setVisibility(View.VISIBLE);

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        appUsageCheckBox.setChecked(settings.getBoolean("sendappusageoption", true));

        appUsageCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            saveAppUsageOption(settings, application, buttonView, isChecked);
        });
    }
}
