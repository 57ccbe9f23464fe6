/*
 * Builds the editor panel for an effect's parameters. generateLayout walks the effect's params and
 * creates a row view for each one by its type: seek bars, a switch, a spinner, text fields, a
 * color swatch, point editors or a thumbnail. It then files the rows into ParamGroup buckets,
 * which become titled sections in the output layout. The state they share is each
 * OfflineEffect.Param: every editor writes the new value into param.value as a string and then
 * reports it through ParamChangeListener.onParamChanged(name, value). Numeric rows pair a SeekBar
 * with a tappable value label that opens showEditDialog; a confirmed entry is range-checked and
 * fed back by rebinding the seek bar through the Int/Float click, input and value listener
 * classes. Row widths are computed by toggleExpand and updateEnumSize from the width handed to
 * generateLayout, not measured.
 */
package io.zentevan.taskmanager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.snackbar.Snackbar;

import app.dialog.ColorPickerDialog;
import app.image.GlideHelper;
import app.resources2.ColorResources;
import app.resources.DimenRes;
import app.resources2.DrawableRes;
import app.resources.LayoutIds;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract holder of static helpers and nested listener types; it keeps no instance state of its
 * own.
 */
public abstract class ParamsLayoutHelper {

    /**
     * Thumbnail row. The title comes from a fixed string resource rather than param.name. The
     * image is param.value loaded through GlideHelper, or a default frame drawable when value is
     * null. Tapping the row changes nothing here; it passes the param's name and current value to
     * the listener, which decides what follows.
     */
    protected static ViewGroup createThumbParam(Activity activity, LinearLayout layoutParams, final OfflineEffect.Param param,
                                                final ParamChangeListener listener, boolean isLocked) {
        if (activity == null)
            return null;
        final ViewGroup layoutItem = inflateLayout(activity, LayoutIds.input_photo_option, layoutParams);

        String paramTitle = activity.getResources().getString(StringIds.chooseframe);
        setupTitle(layoutItem, paramTitle, "");

        ImageView imageView = layoutItem.findViewById(ViewIds.photo_thumb);
        if (param.value == null) {
            GlideHelper.loadResourceThumb(activity, DrawableRes.drawer_frame, imageView);
        } else {
            GlideHelper.loadThumbForActivity(activity, param.value, imageView, DrawableRes.drawer_frame);
        }
        AppUtils.logDebug("paramsLayoutHelper", "setting image to image thumb");

        layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onParamChanged(param.name, param.value);
            }
        });
        return layoutItem;
    }

    /**
     * Builds a three-option RangeEnum. Its display labels are localized when a context is given
     * and English otherwise, while the stored values stay the fixed English keys, so saved
     * settings do not depend on locale. The default is values[2]: "Bottom" for the vertical set,
     * "Right" when horizontal is true.
     */
    public static OfflineEffect.Param.RangeEnum createAlignmentEnum(Context context, boolean horizontal) {
        String[] entries;
        String[] values;

        String[] entriesDefault =new String[]{ "Top","Center","Bottom"};
        String[] entriesHorizontal = new String[]{"Left","Center","Right"};
        String[] valuesDefault =    new String[]{ "Top","Center","Bottom"};
        String[] valuesHorizontal = new String[]{"Left","Center","Right"};
        // With a context, the localized horizontal labels replace entriesHorizontal, so both the
        // vertical and the horizontal choice below read localized strings.
        if (context != null) {
            entries = new String[]{context.getString(StringIds.top), context.getString(StringIds.center), context.getString(StringIds.bottom)};
            entriesHorizontal =  new String[]{context.getString(StringIds.left), context.getString(StringIds.center), context.getString(StringIds.right)};
            if (horizontal) {
                entries = entriesHorizontal;
            }
        } else {
            entries = entriesDefault;
            if (horizontal) {
                entries = entriesHorizontal;
            }
        }
        // Values are chosen only by horizontal, whichever label branch ran above, so labels and
        // values line up index by index: entries[1] is always the label shown for value "Center".
        values = horizontal ? valuesHorizontal : valuesDefault;
        // RangeEnum takes the default first, then the label list, then the value list;
        // createEnumParam later reads labels from rangeEnum.min and values from rangeEnum.max.
        return new OfflineEffect.Param.RangeEnum(values[2], new ArrayList<>(Arrays.asList(entries)),
                new ArrayList<>(Arrays.asList(values)), "", "");
    }

    /**
     * Returns the first group whose header equals the given one. When none matches, it falls back
     * to the last group in the list, which buildGroupList always makes "DEBUG". The list must be
     * non-empty, since get(size - 1) on an empty list throws, and every element must be a
     * ParamGroup because of the cast.
     */
    private static ParamGroup findGroup(List groupViews, String header) {
        for (Object o : groupViews) {
            ParamGroup group = (ParamGroup) o;

            if (group.header.equals(header))
                return group;
        }
        return (ParamGroup) groupViews.get(groupViews.size() - 1);
    }

    /**
     * Five-level quality choice with localized labels when a context exists and fixed English
     * values; the default value is "Medium", at index 2.
     */
    public static OfflineEffect.Param.RangeEnum createQualityEnum(Context context) {
        String[] entries = new String[]{"Lowest", "Low", "Medium", "High", "Highest"};
        if (context != null) {
            entries = new String[]{context.getString(StringIds.lowest)
                    , context.getString(StringIds.low)
                    , context.getString(StringIds.medium)
                    , context.getString(StringIds.high)
                    , context.getString(StringIds.highest)};
        }
        String[] values = new String[]{"Lowest", "Low", "Medium", "High", "Highest"};
        return new OfflineEffect.Param.RangeEnum("Medium", new ArrayList<>(Arrays.asList(entries)),
                new ArrayList<>(Arrays.asList(values)), "", "");
    }

    /**
     * Inclusive range check for a typed float. A missing or unparsable min falls back to 0 and max
     * to 2, so with range {min "0.5", max absent} the value 1.5 passes and 2.5 fails. These
     * fallbacks are separate from the ones bindFloatSeekBar uses to size the bar.
     */
    static boolean isFloatInRange(OfflineEffect.Param.Range range, float v2) {
        float max;
        float min;
        min = AppUtils.parseFloatOrDefault(range.min, 0f);
        max = AppUtils.parseFloatOrDefault(range.max, 2f);
        return min <= v2 && v2 <= max;
    }

    /**
     * Integer counterpart: the bounds are parsed as ints, defaulting to 0 and 10, and compared
     * inclusively. With bounds "1" and "8", the values 1 and 8 pass and 9 fails.
     */
    static boolean isIntInRange(OfflineEffect.Param.Range range, int v2) {
        float max;
        float min;
        min = AppUtils.parseIntOrDefault(range.min, 0);
        max = AppUtils.parseIntOrDefault(range.max, 10);
        return min <= v2 && v2 <= max;
    }


    /**
     * Inflates a row with the parent's layout params but without attaching it (attachToRoot
     * false); the row is added to the screen later through a ParamGroup. Returns null when the
     * activity is null, and the cast requires the layout's root to be a ViewGroup.
     */
    public static ViewGroup inflateLayout(Activity context, int resId, ViewGroup parent) {
        ViewGroup layoutItem = null;
        if (context != null) {
            LayoutInflater layoutInflater = context.getLayoutInflater();
            layoutItem = (ViewGroup) layoutInflater.inflate(resId, parent, false);
        }
        return layoutItem;
    }

    /**
     * Applies the theme to the activity before inflating, so the SwitchCompat picks up the style's
     * attributes. setTheme changes the activity's own theme, so later inflations from the same
     * activity also see it. An inflation failure is logged and yields null, the same as a null
     * activity.
     */
    public static ViewGroup inflateSwitchLayout(Activity context, int resId, ViewGroup parent, int theme) {
        ViewGroup layoutItem = null;
        if (context != null) {
            context.setTheme(theme);
            LayoutInflater layoutInflater = context.getLayoutInflater();
            try {
                layoutItem = (ViewGroup) layoutInflater.inflate(resId, parent, false);
            } catch (Exception exc) {
                AppUtils.logErrorWithThrowable("paramsLayoutHelper", "Error inflating the switch compat ", exc);
            }
        }
        return layoutItem;
    }

    /**
     * Unlocked: stores "1" or "0" in param.value and notifies the listener. Locked: flips the
     * switch straight back to its previous state, so param.value stays as it was, and shows a
     * snackbar whose action runs onLockedClick.
     */
    private static void onSwitchChecked(boolean isLocked, OfflineEffect.Param param, ParamChangeListener listener, SwitchCompat switchRoot, Activity activity, CompoundButton buttonView, boolean isChecked) {
        AppUtils.logDebug("paramsLayoutHelper", "onCheckedChanged CompoundButton: " + buttonView);
        if (!isLocked) {
            String s = isChecked ? "1" : "0";
            param.value = s;
            listener.onParamChanged(param.name, s);
        } else {
            // Undoing the toggle keeps the visible state in step with param.value, which this
            // branch never writes.
            buttonView.setChecked(!isChecked);
            Snackbar.make(switchRoot, StringIds.lock_fullversion, Snackbar.LENGTH_LONG)
                    .setAction(StringIds.info, v -> onLockedClick(activity, v)).show();
        }
    }

    /**
     * Routes three events of one EditText to the same TextListener: every text change after it is
     * applied, every editor action, and loss of focus. The listener can therefore see the same
     * text several times, for example once per keystroke and again on blur, so every TextListener
     * here must tolerate repeats.
     */
    private static void bindTextListener(EditText editText, TextListener listener)
    {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable e) {
                // Fires for each edit made after binding; the setText calls the creators make
                // before binding do not reach it.
                listener.onTextChanged2(e.toString());
            }
        });
        editText.setOnEditorActionListener((view, actionId, event) -> onEditorAction(listener, view, actionId, event));
        editText.setOnFocusChangeListener((view, hasFocus) -> onEditorFocusChanged(listener, view, hasFocus));

    }

    /**
     * Store, then notify: param.value is updated before the listener runs, so a listener that
     * reads the param sees the new string.
     */
    private static void setParamValue(OfflineEffect.Param param, ParamChangeListener listener, String value)
    {
        param.value = value;
        listener.onParamChanged(param.name, value);
    }
    /**
     * Replaces the first field of an "x-y" value and keeps the second: "5-7" with input "9"
     * becomes "9-7". split with limit -1 keeps empty fields, so "5-" still yields two elements;
     * param.value must already contain a dash for values[1] to exist.
     */
    private static void updatePointX(OfflineEffect.Param param, ParamChangeListener listener, String value)
    {
        String[] values = param.value.split("-", -1);
        param.value = value + "-" + values[1];
        listener.onParamChanged(param.name, param.value);
    }

    /**
     * Same scheme for the second field: "5-7" with input "3" becomes "5-3".
     */
    private static void updatePointY(OfflineEffect.Param param, ParamChangeListener listener, String value)
    {
        String[] values = param.value.split("-", -1);
        param.value = values[0] + "-" + value;
        listener.onParamChanged(param.name, param.value);
    }

    /**
     * Wires the expand button and sets the starting state. Hiding option_titles first makes the
     * following toggleExpand take its collapse branch. That branch shows the titles again, sizes
     * titles, bar and button for the collapsed layout and hides current_value. So every numeric
     * row starts collapsed, whatever visibility its XML declares.
     */
    private static void bindExpandToggle(Activity activity, int width, ViewGroup layoutParam,
                                         View seekbarExpand) {
        View.OnClickListener expandClick = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             ParamsLayoutHelper.toggleExpand(activity, width, layoutParam);
         }
        };
        seekbarExpand.setOnClickListener(expandClick);
        layoutParam.findViewById(ViewIds.option_titles).setVisibility(View.GONE);
        toggleExpand(activity, width, layoutParam);
    }

    /**
     * Maps a float range onto an integer SeekBar by working in hundredths: bounds, increment and
     * value are multiplied by 100 and rounded, and progress counts increments above min. It runs
     * once when the row is created and again after each confirmed dialog entry, resetting max and
     * progress and replacing the bar's listener each time. Live moves update the label and
     * valueListener; the ParamChangeListener hears only the value at the end of a drag, and only
     * if the position changed.
     */
    static void bindFloatSeekBar(View seekBar, String stringMin, String stringMax,
                                 String stringIncrement, String valueText,
                                 ValueListener valueListener,
                                 ParamChangeListener listener) {
        TextView textView = seekBar.findViewById(ViewIds.current_value);
        textView.setText(valueText);
        // The name reported to the listener is read back from the title view that setupTitle
        // filled, so setupTitle must run before this binding.
        String name = ((TextView) seekBar.findViewById(ViewIds.param_title)).getText().toString();

        // An unparsable current value falls back to 0.5. Missing bounds fall back to half a unit
        // either side of the value, so value "2" with no bounds gives a range of 1.5 to 2.5.
        float value = AppUtils.parseFloatOrDefault(valueText, 0.5f);
        int progress;

        float minf = AppUtils.parseFloatOrDefault(stringMin, value - 0.5f) * 100f;
        float maxf = AppUtils.parseFloatOrDefault(stringMax, value + 0.5f) * 100f;
        // Without an increment, steps are 0.1, which is 10 hundredths.
        float incrementf = AppUtils.parseFloatOrDefault(stringIncrement, 0.1f) * 100f;

        int min = Math.round(minf);
        int max = Math.round(maxf);
        int increment = Math.round(incrementf);

        // max becomes the number of steps. Example: min "0", max "1" and increment "0.1" give 0,
        // 100 and 10, so max = 10; value "0.5" then gives progress (50 - 0) / 10 = 5. Integer
        // division truncates values that fall between steps. The increment must round to at least
        // one hundredth, since it is used as a divisor.
        max = (max - min) / increment;

        progress = Math.round(value * 100f);
        progress -= min;
        progress /= increment;
        int finalProgress = progress;
        int finalMax = max;
        // A one-element array keeps the same loop shape as bindIntSeekBar; only param_seekbar is
        // bound.
        SeekBar[] seekbars = new SeekBar[]{
                seekBar.findViewById(ViewIds.param_seekbar)
        };
        for (SeekBar seekbar : seekbars) {
            // setMax and setProgress run before the new listener is set. On the first binding they
            // notify no one; on a rebind, the listener already on the bar sees these changes.
            seekbar.setMax(finalMax);
            seekbar.setProgress(finalProgress);
            SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
                // Progress when the touch began; onStopTrackingTouch compares against it, so a tap
                // that leaves the thumb in place reports nothing.
                public int progressBefore;

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Inverse of the mapping above: progress 5 with increment 10 and min 0 gives
                    // 50, then 0.5.
                    float value = (float) (progress * increment) + (float) min;
                    value /= 100f;
                    AppUtils.logDebug("paramsLayoutHelper", "progress changed " + value);
                    textView.setText(Float.toString(value));
                    // Runs for every progress change, programmatic ones included, so the label and
                    // valueListener follow the bar continuously.
                    valueListener.onValueChanged(Float.toString(value));                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    progressBefore = seekBar.getProgress();
                    AppUtils.logDebug("paramsLayoutHelper", "progress before " + progressBefore);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress();
                    float value = (float) (progress * increment) + (float) min;
                    value /= 100f;
                    if (progressBefore != progress) {
                        // The value is derived again from the final progress and sent as a string,
                        // for example "0.5".
                        listener.onParamChanged(name, value + "");
                        AppUtils.logDebug("paramsLayoutHelper", "progress after " + value);
                    }
                }
            };
            seekbar.setOnSeekBarChangeListener(seekBarChangeListener);
        }

    }
    /**
     * Integer version of bindFloatSeekBar without the hundredths scaling: progress counts
     * increments above min. An unparsable value defaults to 5, missing bounds to value ±5, and a
     * missing increment to 1.
     */
    static void bindIntSeekBar(View seekBar, String stringMin, String stringMax,
                               String stringIncrement, String valueText,
                               ValueListener valueListener,
                               ParamChangeListener listener) {
        TextView textView = seekBar.findViewById(ViewIds.current_value);
        textView.setText(valueText);

        int value;
        int progress;

        String name = ((TextView) seekBar.findViewById(ViewIds.param_title)).getText().toString();
        value = AppUtils.parseIntOrDefault(valueText, 5);
        int min = AppUtils.parseIntOrDefault(stringMin, value - 5);
        int max = AppUtils.parseIntOrDefault(stringMax, value + 5);
        int increment = AppUtils.parseIntOrDefault(stringIncrement, 1);
        AppUtils.logDebug("paramsLayoutHelper", "seekbar string " + stringMin + "..." + stringMax + " +" + stringIncrement + " value: " + valueText);
        AppUtils.logDebug("paramsLayoutHelper", "seekbar int " + min + "..." + max + " +" + increment + " value: " + value);
        // Step count: min "0", max "20" and increment "2" give max 10. Value "6" maps to progress
        // 3, and value "7" also maps to 3 by truncation, so moving the bar reports only min plus
        // whole increments. The increment must be nonzero, since it is a divisor.
        max = (max - min) / increment;

        progress = value;
        progress -= min;
        progress /= increment;
        int finalProgress = progress;
        int finalMax = max;
        SeekBar[] seekbars = new SeekBar[]{
                seekBar.findViewById(ViewIds.param_seekbar)
        };
        for (SeekBar seekbar : seekbars) {
            {
                seekbar.setMax(finalMax);
                seekbar.setProgress(finalProgress);
                SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
                    int progressBefore;

                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress 3 with increment 2 and min 0 shows 6.
                        int value = (progress * increment) + min;
                        AppUtils.logDebug("paramsLayoutHelper", "progress changed " + value);
                        textView.setText(Integer.toString(value));
                        valueListener.onValueChanged(Integer.toString(value));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        progressBefore = seekBar.getProgress();
                        AppUtils.logDebug("paramsLayoutHelper", "progress before " + progressBefore);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Only a drag that ends on a different step notifies the
                        // ParamChangeListener; moves through onProgressChanged reach only
                        // valueListener.
                        int progress = seekBar.getProgress();
                        int value = (progress * increment) + min;
                        if (progressBefore != progress) {
                            listener.onParamChanged(name, value + "");
                            AppUtils.logDebug("paramsLayoutHelper", "progress after " + value);
                        }
                    }
                };
                seekbar.setOnSeekBarChangeListener(seekBarChangeListener);
            }
        }
    }


    /**
     * Tints a locked switch's thumb and track with fixed colors. Both state rows get the same
     * color, so checked and unchecked look alike. getColor with a theme argument exists from M on;
     * older releases use the single-argument form.
     */
    private static void tintSwitch(Context context, SwitchCompat param_switch) {
        final int colorControlNormalAndActivated;
        int colorForegroundAndAccent;
        int currentapiVersion = AppConfig.SDK_VERSION;
        if (currentapiVersion >= Build.VERSION_CODES.M)
        colorControlNormalAndActivated = context.getResources().getColor(ColorResources.blackgrid_text_color, null);
        else
        colorControlNormalAndActivated = context.getResources().getColor(ColorResources.blackgrid_text_color);
        if (currentapiVersion >= Build.VERSION_CODES.M)
            colorForegroundAndAccent = context.getResources().getColor(ColorResources.transp_grid_text_color, null);
        else
            colorForegroundAndAccent = context.getResources().getColor(ColorResources.transp_grid_text_color);

        final int[][] compareStates = new int[][] {
                new int[] { -android.R.attr.state_checked },
                new int[] { android.R.attr.state_checked }
        };
        final int[] parameterColors = new int[] {
                colorControlNormalAndActivated,
                colorControlNormalAndActivated,
        };
        final int[] trackColors = new int[] {
                colorForegroundAndAccent,
                colorForegroundAndAccent,
        };
        // Tint lists are applied only from API 16 on; the highlight color below is set on every
        // version.
        if (currentapiVersion >= 16) {
            DrawableCompat.setTintList(
                    DrawableCompat.wrap(param_switch.getThumbDrawable()),
                    new ColorStateList(compareStates, parameterColors)
            );
            DrawableCompat.setTintList(
                    DrawableCompat.wrap(param_switch.getTrackDrawable()),
                    new ColorStateList(compareStates, trackColors)
            );
        }
        param_switch.setHighlightColor(colorControlNormalAndActivated);

    }
    /**
     * Action handler of the locked-switch snackbar; it forwards the activity to onLockedInfo.
     */
    private static void onLockedClick(Activity activity, View v)
    {
        onLockedInfo(activity);
    }

    private static void onLockedInfo(Activity activity)
    {
    }

    /**
     * Fills a row's title and footer and adds title interactions. A null item is ignored. The
     * footer must be non-null: an empty footer hides the footer view, and any other text is shown
     * in it.
     */
    public static void setupTitle(View item, final String name, String footer) {
        if (item != null) {
            TextView titleTextView = item.findViewById(ViewIds.param_title);
            titleTextView.setText(name);
            AppUtils.logDebug("paramsLayoutHelper", "set title click listener to " + titleTextView);
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click shows a toast only when the first title line is ellipsized,
                    // revealing the full name that did not fit; an untruncated title ignores
                    // clicks. getLayout is read at click time, after the view has been laid out.
                    AppUtils.logDebug("paramsLayoutHelper", "click of " + view + " name " + name + " ellipsis " + titleTextView.getLayout().getEllipsisCount(0));
                    if (titleTextView.getLayout().getEllipsisCount(0) > 0) {
                        AppUtils.logDebug("paramsLayoutHelper", "long click of " + view + " name " + name);
                        if (view != null && view.getContext() != null)
                            Toast.makeText(view.getContext(), name, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            titleTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns false, so the view treats the long click as not consumed after
                    // asking for the context menu.
                    v.showContextMenu();
                    return false;
                }
            });
            if (!footer.equals("")) {
                ((TextView) item.findViewById(ViewIds.param_footer)).setText(footer);
            } else {
                item.findViewById(ViewIds.param_footer).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens a modal entry prefilled with stringValue and shows the min and max strings beside it.
     * inputTypeStr picks the keyboard: "integer" allows a sign, "float" a decimal point, and
     * anything else gives plain text. The entry goes to inputListener as raw text, and only on OK,
     * so parsing and range checks are the listener's job; Cancel discards it. Both buttons hide
     * the soft keyboard.
     */
    public static void showEditDialog(Activity activity, String title, String stringMin, String stringMax, String stringValue,
                                      String inputTypeStr, final InputListener inputListener) {
        final String value = stringValue;
        final Activity act = activity;
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(title);
        final View dialogEditView = activity.getLayoutInflater().inflate(LayoutIds.dialog_edit_view, null, false);
        ((TextView) dialogEditView.findViewById(ViewIds.text_min_value)).setText(stringMin);
        ((TextView) dialogEditView.findViewById(ViewIds.text_max_value)).setText(stringMax);
        EditText editText = dialogEditView.findViewById(ViewIds.edit_value);
        if (inputTypeStr.equals("integer")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        else if (inputTypeStr.equals("float")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        editText.setText(value);
        int currentapiVersion = AppConfig.SDK_VERSION;
        // From Lollipop on, selection, long press and the text-selection action mode are turned
        // off. onCreateActionMode returns false, so the mode never starts and no cut, copy or
        // paste bar appears.
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setTextIsSelectable(false);
            editText.setLongClickable(false);
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode actionMode,
                                                  Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode actionMode,
                                                   MenuItem menuItem) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode actionMode) {
                }

                @Override
                public boolean onPrepareActionMode(ActionMode actionMode,
                                                   Menu menu) {
                    return false;
                }
            });
        }

        alert.setView(dialogEditView);
        alert.setPositiveButton(activity.getString(StringIds.ok_normal), (dialog, which) -> onPositiveInput(editText, inputListener, act, dialog, which));
        alert.setNegativeButton(activity.getString(StringIds.cancel), (dialog, whichButton) -> onNegativeInput(editText, act, dialog, whichButton));
        alert.show();
    }


    /**
     * Reads the text before clearing focus, sets it back unchanged afterwards, then hands it to
     * the listener and hides the keyboard using the editor's window token. The AlertDialog
     * dismisses itself after the positive button.
     */
    private static void onPositiveInput(EditText editText, InputListener inputListener, Activity act, DialogInterface dialog, int whichButton) {
        String inputText = editText.getText().toString();
        editText.clearFocus();
        editText.setText(inputText);
        inputListener.onInputConfirmed(inputText);
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Cancels the dialog, then clears focus and hides the keyboard the same way as the positive
     * path, without calling any listener.
     */
    private static void onNegativeInput(EditText editText, Activity act, DialogInterface dialog, int whichButton) {
        dialog.cancel();
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Reports the text when the editor loses focus, so a value typed without pressing an action
     * key still reaches the param. The view must be an EditText because of the cast.
     */
    private static void onEditorFocusChanged(TextListener listener, View view, boolean hasFocus) {
        if (!hasFocus) {
                    EditText textView = (EditText) view;
                    listener.onTextChanged2(textView.getText().toString());
        }
    }

    /**
     * Every editor action reports the current text, whether it is a back-key release or an IME
     * action, which arrives with a null event; the two branches differ only in their log line.
     * Returning false keeps the default handling of the action in place.
     */
    private static boolean onEditorAction(TextListener listener, TextView view, int actionId, KeyEvent event) {
        // event is null for actions sent by the soft keyboard
        if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            EditText textView = (EditText) view;
            listener.onTextChanged2(textView.getText().toString());
            AppUtils.logDebug("paramsLayoutHelper", "set back param " + textView.getText().toString());
        }
        else {
            EditText textView = (EditText) view;
            listener.onTextChanged2(textView.getText().toString());
            AppUtils.logDebug("paramsLayoutHelper", "set editor param " + textView.getText().toString());
        }
        return false;
    }

    /**
     * Shows the parsed color as a flat drawable. An empty value leaves whatever image the layout
     * provides, and the value must be non-null.
     */
    private static void setColorPreview(String value, ImageView param_color) {
        if (!value.equals("")) {
            param_color.setImageDrawable(new ColorDrawable(AppUtils.parseHexColor(value)));
        }
    }

    /**
     * Inflates a section frame with no parent. An empty header or footer hides that text view;
     * both must be non-null. The section's rows go into group_params_layout, which generateLayout
     * fills. A null context yields null.
     */
    public static ViewGroup createGroupView(Context context, String header, String footer,
                                             ViewGroup layoutParams) {
        ViewGroup layoutItem = null;
        if (context != null) {
            layoutItem = (ViewGroup) View.inflate(context, LayoutIds.group_title_and_footer, null);

            if (!header.equals("")) {
                TextView titleTextView = layoutItem.findViewById(ViewIds.group_title);
                titleTextView.setText(header);
            } else {
                layoutItem.findViewById(ViewIds.group_title).setVisibility(View.GONE);
            }

            if (!footer.equals("")) {
                TextView footerTextView = layoutItem.findViewById(ViewIds.group_footer);
                footerTextView.setText(footer);
            } else {
                layoutItem.findViewById(ViewIds.group_footer).setVisibility(View.GONE);
            }
        }
        return layoutItem;
    }

    /**
     * Splits the row width between the title column and the spinner. The spinner gets 160dp, and
     * the titles get what remains after a further 40dp margin. For example, if width is 1080 px
     * and those dp amounts convert to 480 and 120 px, the titles get 480 px. The spinner sits
     * vertically centered on the right at the preview-height dimension.
     */
    private static void updateEnumSize(Context context, int width, ViewGroup layoutParam)
    {
        View light_enum_titles = layoutParam.findViewById(ViewIds.option_titles);
        View spinner = layoutParam.findViewById(ViewIds.param_spinner_enum);

        float spinnerWidth = AppUtils.dpToPx(context, 160);
        float titlesWidth = width - spinnerWidth - AppUtils.dpToPx(context, 40);
        float height = context.getResources().getDimension(DimenRes.height_options_preview);

        AppUtils.logDebug("paramsLayoutHelper", "update enum size param to " + titlesWidth + "-" + spinnerWidth +
                " of " + width + " available");
        // The layout param classes used here require a FrameLayout parent for the titles column
        // and the spinner, and a LinearLayout parent for the title text.
        light_enum_titles.setLayoutParams(new FrameLayout.LayoutParams((int) titlesWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) light_enum_titles.findViewById(ViewIds.param_title)).setLayoutParams(new LinearLayout.LayoutParams((int) titlesWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout.LayoutParams spinnerLayoutParams;
        spinnerLayoutParams = new FrameLayout.LayoutParams((int) spinnerWidth, (int) height);
        spinnerLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        spinner.setLayoutParams(spinnerLayoutParams);
    }

    /**
     * Switches a seek bar row between two layouts, deciding by whether option_titles is visible.
     * Visible means collapsed, and the call expands: the titles hide, the button shows the
     * collapse icon, and the bar gets the width left after the value label (35dp), the button
     * (30dp) and a device-size margin (80dp tablet, 60dp phablet, 40dp otherwise). Otherwise it
     * collapses: the titles show, the bar is fixed at 150dp, the titles take the rest minus 40dp,
     * and the value label hides.
     */
    private static void toggleExpand(Context context, int width, View layoutParam) {
        if (context != null) {
            View light_seekbar_titles = layoutParam.findViewById(ViewIds.option_titles);
            View light_seekbar_expand = layoutParam.findViewById(ViewIds.expand_seekbar);
            SeekBar light_seekbar = (SeekBar) layoutParam.findViewById(ViewIds.param_seekbar);
            TextView current_value = (TextView) layoutParam.findViewById(ViewIds.current_value);
            View light_seekbar_expand_image = layoutParam.findViewById(ViewIds.expand_seekbar_image);
            if (light_seekbar_titles.getVisibility() == View.VISIBLE) {
                light_seekbar_titles.setVisibility(View.GONE);
                light_seekbar_expand_image.setBackgroundResource(DrawableRes.param_collapse);

                float current_value_width = AppUtils.dpToPx(context, 35);
                float light_seekbar_expand_width = AppUtils.dpToPx(context, 30);
                float light_seekbar_width = width;
                // Example: a width of 1080 px with a 105 px label, a 90 px button and a 120 px
                // margin leaves 765 px for the bar.
                light_seekbar_width -= (current_value_width + light_seekbar_expand_width);

                float expandWidth;
                if (app.effects.AppUtils.isTablet(context))
                    expandWidth = AppUtils.dpToPx(context, 80);
                else if (app.effects.AppUtils.isPhablet(context)) {
                    expandWidth = AppUtils.dpToPx(context, 60);
                } else
                    expandWidth = AppUtils.dpToPx(context, 40);
                light_seekbar_width -= expandWidth;

                float height = context.getResources().getDimension(DimenRes.height_options_preview);

                AppUtils.logDebug("paramsLayoutHelper", "expand param to " + current_value_width + "-" + light_seekbar_width + "-" + light_seekbar_expand_width +
                        " of " + width + " available");
                current_value.setLayoutParams(new LinearLayout.LayoutParams((int) current_value_width, (int) height));
                light_seekbar.setLayoutParams(new LinearLayout.LayoutParams((int) light_seekbar_width, ViewGroup.LayoutParams.WRAP_CONTENT));
                light_seekbar_expand.setLayoutParams(new LinearLayout.LayoutParams((int) light_seekbar_expand_width, (int) height));
                AppUtils.logDebug("paramsLayoutHelper", "enabled!!!");
                current_value.setVisibility(View.VISIBLE);
            } else {
                light_seekbar_titles.setVisibility(View.VISIBLE);
                light_seekbar_expand_image.setBackgroundResource(DrawableRes.param_expand);
                float light_seekbar_expand_width = AppUtils.dpToPx(context, 30);
                float light_seekbar_width = AppUtils.dpToPx(context, 150);
                // Collapsed example: a width of 1080 px with a 90 px button, a 450 px bar and a
                // 120 px margin leaves 420 px for the titles.
                float titlesWidth = width - (light_seekbar_expand_width + light_seekbar_width) - AppUtils.dpToPx(context, 40);
                float height = context.getResources().getDimension(DimenRes.height_options_preview);

                AppUtils.logDebug("paramsLayoutHelper", "collapse param to " + titlesWidth + "-" + light_seekbar_width + "-" + light_seekbar_expand_width +
                        " of " + width + " available");
                light_seekbar_titles.setLayoutParams(new FrameLayout.LayoutParams((int) titlesWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                ((TextView) light_seekbar_titles.findViewById(ViewIds.param_title)).setLayoutParams(new LinearLayout.LayoutParams((int) titlesWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                light_seekbar.setLayoutParams(new LinearLayout.LayoutParams((int) light_seekbar_width, ViewGroup.LayoutParams.WRAP_CONTENT));
                light_seekbar_expand.setLayoutParams(new LinearLayout.LayoutParams((int) light_seekbar_expand_width, (int) height));
                current_value.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A param is shown only if its required version is not above AppConfig.BUILD_NUMBER. A missing
     * or unparsable version parses to 0, so it passes whenever BUILD_NUMBER is 0 or more.
     */
    private static boolean isVersionSupported(OfflineEffect.Param param)
    {
        boolean supported = false;
        int cv_ver = AppUtils.parseIntOrDefault(param.getCvVer(), 0);
        AppUtils.logSilent("paramsLayoutHelper", "param " + param.paramId + " cv version " + param.getCvVer() + " " + cv_ver + " current cv " + AppConfig.BUILD_NUMBER);
        if (cv_ver <= AppConfig.BUILD_NUMBER)
        {
            supported = true;
        }
        return supported;
    }

    /**
     * Places a row in the group whose declared id list contains paramId, at that id's index, so
     * rows follow the group's declared order rather than the order of offlineEffect.params; the
     * first matching group wins. Rows listed in no group go to DEBUG when display is "none" and to
     * OTHER OPTIONS otherwise. A null view, as from a failed inflation, is dropped.
     */
    private static void addToGroup(int paramId, ViewGroup view, OfflineEffect.Group[] groups, List groupViews, String display) {
        if (view != null) {
            for (OfflineEffect.Group group2 : groups) {
                // The lookup happens before the ids are scanned. A group that buildGroupList
                // skipped for having no params resolves to the DEBUG fallback, but it has no ids
                // to match, so nothing is inserted through it.
                ParamGroup tempParamGroup = findGroup(groupViews, group2.header);
                for (int t = 0; group2.params != null && t < group2.params.length; t++) {
                    if (paramId == group2.params[t]) {
                        AppUtils.logDebug("paramsLayoutHelper", "Adding param " + paramId + " " + view + " to group " + group2.header + " in pos " + t);
                        // Example: group params {4, 9, 2} and paramId 9 put the row at index 1,
                        // replacing that slot's null placeholder.
                        tempParamGroup.insertView(view, t);
                        return;
                    }
                }
            }
            if (display.equals("none"))
                findGroup(groupViews, "DEBUG").addView(view);
            else
                findGroup(groupViews, "OTHER OPTIONS").addView(view);

        }
    }

    /**
     * Receives every committed edit as the param's display name and its new value as a string; for
     * bool params the value is "1" or "0".
     */
    public interface ParamChangeListener {
        void onParamChanged(String name, String value);
    }


    /**
     * Live value from a seek bar while it moves, delivered before the move is committed.
     */
    public interface ValueListener {
        void onValueChanged(String value);
    }

    /**
     * Receives the raw text confirmed in showEditDialog.
     */
    interface InputListener {
        void onInputConfirmed(String value);
    }

    /**
     * Receives an editor's text after a change, an editor action or a loss of focus.
     */
    public interface TextListener {
        void onTextChanged2(String value);
    }

    /**
     * Collects the rows of one section in display order. A group built with a size starts with
     * that many null placeholders, one per declared param id, so rows can be placed by index in
     * any order; the variable-size form only appends.
     */
    public static class ParamGroup {
        public String header;
        public String footer;

        /**
         * Holds ViewGroup rows and null placeholders; generateLayout skips the nulls when it
         * builds the section.
         */
        List views;

        public ParamGroup(String header, String footer, int size) {
            AppUtils.logDebug("paramsLayoutHelper", "Created group " + header + " with size " + size);
            views = new ArrayList<ViewGroup>(size);
            for (int i = 0; i < size; i++) {
                views.add(null);
            }

            this.header = header;
            this.footer = footer;
        }

        public ParamGroup(String header, String footer) {
            AppUtils.logDebug("paramsLayoutHelper", "Created group " + header + " with variable size");
            views = new LinkedList<ViewGroup>();
            this.header = header;
            this.footer = footer;
        }

        public void addView(ViewGroup viewGroup) {
            views.add(viewGroup);
        }

        /**
         * Fills slot t. A null placeholder there is removed first, so the list keeps its length.
         * If the slot already holds a view, or t equals the size, the new view is inserted and
         * later entries shift right. A t above the size throws IndexOutOfBoundsException.
         */
        public void insertView(ViewGroup view, int t) {
            if (t < views.size() && views.get(t) == null)
                views.remove(t);
            views.add(t, view);
            AppUtils.logDebug("paramsLayoutHelper", "Temp param group Views order " + Arrays.toString(views.toArray()));

        }
    }

    /**
     * Entry point. The groups are prepared first so every created row has a target. Each param is
     * then filtered, turned into a row by its type and filed with addToGroup. Finally the groups
     * are emitted in list order as sections appended after whatever children outputElement already
     * has.
     */
    public static void generateLayout(Activity activity, LinearLayout outputElement, int width,
                                      OfflineEffect offlineEffect, ParamChangeListener listener, int styleId) {
        if (offlineEffect == null || activity == null)
            return;
        LinearLayout layoutParams = outputElement;

        List groupViews = buildGroupList(offlineEffect.groups);

        AppUtils.logDebug("paramsLayoutHelper", "Generate effect layout in " + layoutParams + " width " + width);
        for (OfflineEffect.Param param: offlineEffect.params)
        {
            AppUtils.logDebug("paramsLayoutHelper", "param type: " + param.type + " display: " + param.display);
            // Hidden params (display "none") are built only in debug mode; params that need a
            // newer version are skipped in every mode.
            if (!param.display.equals("none") || AppConfig.debugMode) {
                if (!isVersionSupported(param))
                    continue;
                ViewGroup paramView = null;
                // Any type not listed below falls to the plain text editor built by
                // createDebugParam.
                switch (param.type) {
                    case "integer":
                        paramView = createIntParam(activity, width, layoutParams, param, listener, param.disabled);
                    break;
                    case "float":
                        paramView = createFloatParam(activity, width, layoutParams, param, listener, param.disabled);
                    break;
                    case "string":
                        paramView = createStringParam(activity, layoutParams, param, param.disabled);
                    break;
                    case "bool":
                        paramView = createSwitchParam(activity, layoutParams, param, listener, param.disabled, styleId);
                    break;
                    case "enum":
                        paramView = createEnumParam(activity, width, layoutParams, param, listener, param.disabled);
                    break;
                    case "color":
                        paramView = createColorParam(activity, layoutParams, param, listener, param.disabled);
                    break;
                    case "position":
                        paramView = createPositionParam(activity, layoutParams, param, listener, param.disabled);
                    break;
                    case "line":
                        paramView = createLineParam(activity, layoutParams, param, listener, param.disabled);
                    break;
                    case "thumb":
                        paramView = createThumbParam(activity, layoutParams, param, listener, param.disabled);
                    break;
                    default:
                        paramView = createDebugParam(activity, layoutParams, param, listener, param.disabled);
                }
                // An unparsable paramId becomes -1, which matches no declared id, so the row lands
                // in OTHER OPTIONS or DEBUG.
                addToGroup(AppUtils.parseIntOrDefault(param.paramId, -1), paramView, offlineEffect.groups, groupViews, param.display);
            }
        }
        for (Object group : groupViews) {

            AppUtils.logDebug("paramsLayoutHelper", "group " + ((ParamGroup) group).header);
            // The two catch-all groups appear only in debug mode. Declared groups always have a
            // nonzero size because of their placeholders, so each one produces a section even when
            // all its slots stayed null.
            boolean isExtra = ((ParamGroup) group).header.equals("DEBUG") || ((ParamGroup) group).header.equals("OTHER OPTIONS");
            if (((ParamGroup) group).views.size() > 0 && (!isExtra || AppConfig.debugMode)) {
                View groupView = createGroupView(activity,
                        ((ParamGroup) group).header, ((ParamGroup) group).footer, outputElement);
                ViewGroup layout = groupView.findViewById(ViewIds.group_params_layout);
                for (Object o : ((ParamGroup) group).views) {
                    ViewGroup layoutViewGroup = (ViewGroup) o;
                    // Null entries are placeholders for params that were filtered out or never
                    // created.
                    if (layoutViewGroup != null)
                        layout.addView(layoutViewGroup);
                }
                AppUtils.logDebug("paramsLayoutHelper", "Group add " + groupView + " to " + outputElement);
                outputElement.addView(groupView);
            }
        }
    }

    /**
     * Creates one fixed-size ParamGroup for each declared group that lists at least one param id,
     * in declaration order, then OTHER OPTIONS and DEBUG last, in that order; findGroup's fallback
     * depends on DEBUG being last. groups must be non-null.
     */
    private static List buildGroupList(OfflineEffect.Group[] groups) {
        List groupViews = new LinkedList();
        for (OfflineEffect.Group group : groups) {
            if (group.params == null || group.params.length <= 0)
                continue;
            groupViews.add(new ParamGroup(group.header, group.footer, group.params.length));
        }
        groupViews.add(new ParamGroup("OTHER OPTIONS", ""));
        groupViews.add(new ParamGroup("DEBUG", ""));
        return groupViews;
    }


    /**
     * Shows param.value in param_string. No change listener is bound here, so nothing in this row
     * writes to the param or notifies.
     */
    private static ViewGroup createStringParam(Activity activity, LinearLayout layoutParams, final OfflineEffect.Param param, boolean isLocked) {
        if (activity == null)
            return null;
        final ViewGroup layoutItem = inflateLayout(activity, LayoutIds.option_string, layoutParams);
        setupTitle(layoutItem, param.name, param.description);

        TextView editText = layoutItem.findViewById(ViewIds.param_string);;

        editText.setText(param.value);
        return layoutItem;
    }

    /**
     * Boolean row inflated with the given style. A locked switch is tinted with fixed colors and
     * shows the lock marker, and onSwitchChecked turns any locked toggle back. The switch is
     * checked only when param.value equals "1", so any other string shows unchecked. setChecked
     * runs before the listener is attached, so the initial state is not reported.
     */
    protected static ViewGroup createSwitchParam(Activity activity, LinearLayout layoutParams, final OfflineEffect.Param param,
                                              final ParamChangeListener listener, boolean isLocked, int styleId) {
        if (activity == null)
            return null;
        final ViewGroup layoutItem = inflateSwitchLayout(activity, LayoutIds.option_switch, layoutParams, styleId);

        setupTitle(layoutItem, param.name, param.description);
        SwitchCompat counterSwitch = layoutItem.findViewById(ViewIds.param_switch);
        AppUtils.logDebug("paramsLayoutHelper", "param_switch  " + counterSwitch);
        if (counterSwitch != null) {
            AppUtils.logDebug("paramsLayoutHelper", "param_value: " + param.value);
            if (isLocked) {
                tintSwitch(activity, counterSwitch);
                layoutItem.findViewById(ViewIds.locked_switch).setVisibility(View.VISIBLE);
            }
            counterSwitch.setChecked(param.value.equals("1"));
            counterSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChecked(isLocked, param, listener, counterSwitch, activity, buttonView, isChecked));
        }
        return layoutItem;
    }

    /**
     * Color row: the swatch shows param.value, and tapping it opens ColorPickerDialog seeded with
     * the color parsed from param.value at tap time.
     */
    public static ViewGroup createColorParam(Activity activity, LinearLayout layoutParams, final OfflineEffect.Param param,
                                             final ParamChangeListener listener, boolean isLocked) {
        if (activity == null)
            return null;
        final ViewGroup layoutItem = inflateLayout(activity, LayoutIds.option_color, layoutParams);
        setupTitle(layoutItem, param.name, param.description);
        setColorPreview(param.value, layoutItem.findViewById(ViewIds.param_color));
        // value is captured when the row is built and used only for the old-color log in
        // applyColor; later picks do not update it.
        final String value = param.value;
        final OfflineEffect.Param param1 = param;
        layoutItem.findViewById(ViewIds.param_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(activity,
                        color -> applyColor(param1, value, layoutItem, listener, color),
                        AppUtils.parseHexColor(param.value));
                colorPickerDialog.show();
            }

            // Stores the picked color as alpha hex, repaints the swatch and then notifies, so the
            // preview and the param agree before the listener runs.
            private static void applyColor(OfflineEffect.Param param, String oldColor, ViewGroup layoutItem, ParamChangeListener listener, int color) {
                param.value = AppUtils.toAlphaHex(color);
                AppUtils.logDebug("paramsLayoutHelper", "changed color " + param.value + " old color " + oldColor);
                setColorPreview(param.value, layoutItem.findViewById(ViewIds.param_color));
                listener.onParamChanged(param.name, param.value);
            }

         });
        return layoutItem;
    }

    /**
     * Generic text editor for hidden or unknown-type params. The footer shows the enum label list,
     * or "type: min...max" for other types. The edit field is filled with the default and then
     * overwritten with the current value. Every text event stores the raw string in param.value
     * and notifies, with no parsing or range check.
     */
    private static ViewGroup createDebugParam(Activity activity, LinearLayout layoutParams, final OfflineEffect.Param param,
                                              final ParamChangeListener listener, boolean isLocked) {
        if (activity == null)
            return null;
        final ViewGroup layoutItem = inflateLayout(activity, LayoutIds.option_debug, layoutParams);

        TextView titleTextView = layoutItem.findViewById(ViewIds.param_title);
        TextView footerTextView;
        titleTextView.setText(param.name);
        // An enum param must have rangeEnum set, and any other type must have range set, for these
        // reads to succeed.
        if (param.type.equals("enum")) {
            footerTextView = layoutItem.findViewById(ViewIds.param_footer);
            footerTextView.setText(param.rangeEnum.min.toString());
            ((EditText) layoutItem.findViewById(ViewIds.param_edit)).setText(param.rangeEnum.defaultt);
        } else {
            footerTextView = layoutItem.findViewById(ViewIds.param_footer);
            footerTextView.setText(param.type + ": " + param.range.min + "..." + param.range.max);
            ((EditText) layoutItem.findViewById(ViewIds.param_edit)).setText(param.getDefault());
        }
        EditText editText = layoutItem.findViewById(ViewIds.param_edit);
        editText.setText(param.value);
        bindTextListener(editText, value -> setParamValue(param, listener, value));
        return layoutItem;
    }

    /**
     * Spinner row: labels come from rangeEnum.min and stored values from rangeEnum.max, matched by
     * index, so both lists must have the same length and order. The row is tagged with paramId.
     */
    public static ViewGroup createEnumParam(Activity activity, int width, LinearLayout layoutParams, final OfflineEffect.Param param,
                                            final ParamChangeListener listener, boolean isLocked) {
        if (activity == null)
            return null;
        final ViewGroup layoutItem = inflateLayout(activity, LayoutIds.option_enum, layoutParams);

        Log.d("paramsLayoutHelper", "generateViewEnum: " + param.paramId  + " " + param.name);
        layoutItem.setTag(param.paramId);
        setupTitle(layoutItem, param.name, param.description);

        Spinner spinner = (Spinner) layoutItem.findViewById(ViewIds.param_spinner_enum);
        int enumSize = param.rangeEnum.max.size();
        final String[] enumValues  = new String[enumSize];
        param.rangeEnum.max.toArray(enumValues);
        String[] enumEntries = new String[param.rangeEnum.min.size()];
        param.rangeEnum.min.toArray(enumEntries);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                activity, LayoutIds.spinner, enumEntries);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Selects the entry whose value equals param.value; with duplicates the last match wins,
        // and with no match the spinner stays at position 0. Passing false skips the animation for
        // this initial selection.
        for (int itemId = 0; itemId < enumSize; itemId++) {
            String value = enumValues[itemId];
            if (param.value.equals(value)) {
                spinner.setSelection(itemId, false);
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int id, long arg3) {
                // The selected position indexes the value array, so choosing the label for
                // "Center" stores "Center" and reports it.
                param.value = enumValues[id];
                listener.onParamChanged(param.name, param.value);
            }


            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        updateEnumSize(activity, width, layoutItem);

        return layoutItem;
    }

    /**
     * Float row: the seek bar writes each live value into param.value and commits through the
     * listener at the end of a drag. Tapping the value label opens a typed-entry dialog through
     * FloatClickListener. bindExpandToggle sizes the row and leaves it collapsed.
     */
    protected static ViewGroup createFloatParam(Activity activity, int width, LinearLayout layoutParams, final OfflineEffect.Param param,
                                                final ParamChangeListener listener, boolean isLocked) {
        if (activity == null)
            return null;
        final ViewGroup layoutItem = inflateLayout(activity, LayoutIds.option_seekbar, layoutParams);
        setupTitle(layoutItem, param.name, param.description);
        OfflineEffect.Param.Range range = param.range;
        bindFloatSeekBar(layoutItem, range.min, range.max, range.increment, param.value, new ValueListener() {
            @Override
            public void onValueChanged(String value) {
                param.value = value;
            }
        }, listener);
        bindExpandToggle(activity, width, layoutItem, layoutItem.findViewById(ViewIds.expand_seekbar));
        TextView currentValue = (TextView) layoutItem.findViewById(ViewIds.current_value);
        AppUtils.logDebug("paramsLayoutHelper", "setting float click listener " + param.name);
        currentValue.setClickable(true);
        currentValue.setOnClickListener(new FloatClickListener(param, activity, layoutItem, listener));
        return layoutItem;
    }

    /**
     * Integer row built the same way as createFloatParam, using bindIntSeekBar and
     * IntClickListener.
     */
    protected static ViewGroup createIntParam(Activity activity, int width, LinearLayout layoutParams, final OfflineEffect.Param param,
                                              final ParamChangeListener listener, boolean isLocked) {
        if (activity == null)
            return null;
        final ViewGroup layoutItem = inflateLayout(activity, LayoutIds.option_seekbar, layoutParams);
        setupTitle(layoutItem, param.name, param.description);
        OfflineEffect.Param.Range range = param.range;
        bindIntSeekBar(layoutItem, range.min, range.max, range.increment, param.value, new ValueListener() {
            @Override
            public void onValueChanged(String value) {
                param.value = String.valueOf(value);
            }
        }, listener);
        bindExpandToggle(activity, width, layoutItem, layoutItem.findViewById(ViewIds.expand_seekbar));
        TextView currentValue = (TextView) layoutItem.findViewById(ViewIds.current_value);
        AppUtils.logDebug("paramsLayoutHelper", "setting int click listener, " + param.name);
        currentValue.setClickable(true);
        currentValue.setOnClickListener(new IntClickListener(param, activity, layoutItem, listener));
        return layoutItem;
    }

    /**
     * Four-number row for a value of the form "x0-y0-x1-y1". Each field rewrites only its own
     * position and then notifies: with "10-20-30-40", typing 25 into y0 yields "10-25-30-40". Each
     * field rebuilds from the current param.value, so edits to different fields do not overwrite
     * one another.
     */
    private static ViewGroup createLineParam(Activity activity, LinearLayout layoutParams, final OfflineEffect.Param param,
                                              final ParamChangeListener listener, boolean isLocked) {
        if (activity == null)
            return null;
        final ViewGroup layoutItem = inflateLayout(activity, LayoutIds.option_line, layoutParams);

        setupTitle(layoutItem, param.name, param.description);

        // This initial split has no limit, so trailing empty fields are dropped; param.value must
        // hold four parts for points[3] to exist.
        String[] points = param.value.split("-");

        EditText editTextX0 = layoutItem.findViewById(ViewIds.param_edit_x0);;

        editTextX0.setText(points[0]);
        bindTextListener(editTextX0, new TextListener() {
            @Override
            public void onTextChanged2(String value) {
                // Limit -1 keeps empty parts, so clearing y0 leaves "10--30-40", and later edits
                // still find four parts.
                String[] points = param.value.split("-", -1);
                param.value = value + "-"+ points[1] + "-" + points[2] + "-" + points[3];
                listener.onParamChanged(param.name, param.value);
            }
        });

        EditText editTextY0 = layoutItem.findViewById(ViewIds.param_edit_y0);;

        editTextY0.setText(points[1]);
        bindTextListener(editTextY0, new TextListener() {
            @Override
            public void onTextChanged2(String value) {
                String[] points = param.value.split("-", -1);
                param.value = points[0] + "-" + value + "-" + points[2] + "-" + points[3];
                listener.onParamChanged(param.name, param.value);
            }
        });

        EditText editTextX1 = layoutItem.findViewById(ViewIds.param_edit_x1);;
        editTextX1.setText(points[2]);
        bindTextListener(editTextX1, new TextListener() {
            @Override
            public void onTextChanged2(String value) {
                String[] points = param.value.split("-", -1);
                param.value = points[0] + "-" + points[1] + "-" + value + "-" + points[3];
                listener.onParamChanged(param.name, param.value);
            }
        });

        EditText editTextY1 = layoutItem.findViewById(ViewIds.param_edit_y1);;
        editTextY1.setText(points[3]);
        bindTextListener(editTextY1, new TextListener() {
            @Override
            public void onTextChanged2(String value) {
                String[] points = param.value.split("-", -1);
                param.value = points[0] + "-" + points[1] + "-" + points[2] + "-" + value;
                listener.onParamChanged(param.name, param.value);
            }
        });

        return layoutItem;
    }

    /**
     * Two-number row for an "x-y" value; each field updates its half through updatePointX or
     * updatePointY.
     */
    private static ViewGroup createPositionParam(Activity activity, LinearLayout layoutParams, final OfflineEffect.Param param,
                                            final ParamChangeListener listener, boolean isLocked) {
        if (activity == null)
            return null;
        final ViewGroup layoutItem = inflateLayout(activity, LayoutIds.option_position, layoutParams);

        setupTitle(layoutItem, param.name, param.description);

        String[] points = param.value.split("-");
        EditText editTextX = layoutItem.findViewById(ViewIds.param_edit_x);;

        editTextX.setText(points[0]);
        bindTextListener(editTextX, value -> updatePointX(param, listener, value));

        EditText editTextY = layoutItem.findViewById(ViewIds.param_edit_y);

        editTextY.setText(points[1]);
        bindTextListener(editTextY, value -> updatePointY(param, listener, value));
        return layoutItem;
    }


    /**
     * Tap handler for an integer row's value label. It keeps the row, param, activity and listener
     * so the input and value listeners can reach them through it. The dialog starts from
     * param.value parsed as an int, or 0 if parsing fails.
     */
    static class IntClickListener implements View.OnClickListener {
        final Activity activity;
        final ViewGroup group;
        final OfflineEffect.Param param;
        final ParamChangeListener listener;

        IntClickListener(OfflineEffect.Param param, Activity activity, ViewGroup layoutItem, ParamChangeListener listener) {
            this.param = param;
            this.activity = activity;
            this.group = layoutItem;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            int value = AppUtils.parseIntOrDefault(param.value, 0);
            AppUtils.logDebug("paramsLayoutHelper", "int click listener, " + param.name);
            // The min and max strings are shown in the dialog as they are; range checking happens
            // only after the entry is confirmed.
            showEditDialog(activity, param.name, param.range.min, param.range.max, Integer.toString(value), "integer", new IntInputListener(this, value));
        }
    }

    /**
     * Handles a confirmed integer entry; text that does not parse falls back to the value the
     * dialog opened with. An in-range value is stored, and the seek bar is rebound from it, which
     * moves the thumb and label and swaps in IntValueListener. An out-of-range entry shows a toast
     * and changes nothing; for example, range 0..10 rejects "12".
     */
    static class IntInputListener implements InputListener {
        final IntClickListener clickListener;
        final int defaultValue;

        IntInputListener(IntClickListener intClickListener, int value) {
            clickListener = intClickListener;
            defaultValue = value;
        }

        @Override
        public void onInputConfirmed(String value2) {
            int value = AppUtils.parseIntOrDefault(value2, defaultValue);
            if (isIntInRange(clickListener.param.range, value)) {
                clickListener.param.value = Integer.toString(value);
                ValueListener valueListener = new IntValueListener(this);
                // After this rebind, moves of the bar go through IntValueListener instead of the
                // listener that createIntParam first attached.
                bindIntSeekBar(clickListener.group, clickListener.param.range.min, clickListener.param.range.max, clickListener.param.range.increment, clickListener.param.value, valueListener, clickListener.listener);
            } else {
                Toast.makeText(clickListener.activity, StringIds.invalid_value, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Live listener installed after a dialog entry. Unlike the first binding, each progress change
     * both stores the value and notifies the ParamChangeListener at once, in addition to the
     * end-of-drag notification.
     */
    static class IntValueListener implements ValueListener {
        final IntInputListener inputListener;

        IntValueListener(IntInputListener intInputListener) {
            inputListener = intInputListener;
        }

        @Override
        public void onValueChanged(String value) {
            inputListener.clickListener.param.value = value;
            inputListener.clickListener.listener.onParamChanged(inputListener.clickListener.param.name, inputListener.clickListener.param.value);
        }

    }
    /**
     * Float counterpart of IntClickListener; the dialog starts from param.value parsed as a float,
     * or 0.0 on failure, and uses the decimal keyboard.
     */
    static class FloatClickListener implements View.OnClickListener {
        final Activity activity;
        final OfflineEffect.Param param;
        final ParamChangeListener listener;
        final ViewGroup group;

        FloatClickListener(OfflineEffect.Param param, Activity activity, ViewGroup layoutItem, ParamChangeListener listener) {
            this.param = param;
            this.activity = activity;
            this.group = layoutItem;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            float value = AppUtils.parseFloatOrDefault(param.value, 0f);
            AppUtils.logDebug("paramsLayoutHelper", "float click listener, " + param.name);
            showEditDialog(activity, param.name, param.range.min, param.range.max, Float.toString(value), "float", new FloatInputListener(this, value));
        }
    }

    /**
     * Float counterpart of IntInputListener: it parses with the opening value as fallback, checks
     * inclusively against the range (default 0 to 2), then stores with Float.toString and rebinds
     * the bar, or shows a toast when out of range. Example: range 0..1 with increment 0.1 and
     * entry "0.25" stores "0.25", while the thumb lands on step 2 (0.2), since progress truncates
     * to whole increments.
     */
    static class FloatInputListener implements InputListener {
        final FloatClickListener clickListener;
        final float defaultValue;

        FloatInputListener(FloatClickListener floatClickListener, float value) {
            clickListener = floatClickListener;
            defaultValue = value;
        }

        @Override
        public void onInputConfirmed(String value2) {
            float value = AppUtils.parseFloatOrDefault(value2, defaultValue);
            if (isFloatInRange(clickListener.param.range, value)) {
                clickListener.param.value = Float.toString(value);
                ValueListener valueListener = new FloatValueListener(this);
                bindFloatSeekBar(clickListener.group, clickListener.param.range.min, clickListener.param.range.max, clickListener.param.range.increment, clickListener.param.value, valueListener, clickListener.listener);
            } else {
                Toast.makeText(clickListener.activity, StringIds.invalid_value, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Float counterpart of IntValueListener: after a dialog entry it stores the value and notifies
     * on every progress change.
     */
    static class FloatValueListener implements ValueListener {
        final FloatInputListener inputListener;

        FloatValueListener(FloatInputListener floatInputListener) {
            inputListener = floatInputListener;
        }

        @Override
        public void onValueChanged(String value) {
            inputListener.clickListener.param.value = value;
            inputListener.clickListener
                    .listener.onParamChanged(inputListener.clickListener.param.name, inputListener.clickListener.param.value);
        }

    }
}
