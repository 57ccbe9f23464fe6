/*
 * Builds the options panel for an effect: one group view holds a control for each requested
 * parameter name. Each control starts from a field of the shared EffectOptions and writes back to
 * it. Intensity and alignment become enum pickers, color1 to color5 become color pickers, and
 * other names add nothing. Every change listener stores the new value in EffectOptions and, once
 * the EffectTaskManager reports initialized, calls startTask so the effect reruns with that value.
 * The group is added to the container last, and only when at least one parameter name was given.
 */
package com.zalrotix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.image.ImageUtils;
import app.util.AppUtils;

import io.zentevan.taskmanager.EffectTaskManager;

import java.util.List;

/**
 * Builder for the ZalroTix parameter panel. It uses the library's UI
 * factory methods for the controls and fills the intensity, alignment and
 * color parameters from EffectOptions.
 */
public abstract class ParamsLayoutHelper extends io.zentevan.taskmanager.ParamsLayoutHelper {

    /**
     * params holds parameter names as strings. Each element is cast to String in the loop, so an
     * element of any other type throws ClassCastException. width goes only to the enum controls;
     * the color controls do not take it.
     */
    public static void buildParamsLayout(final Activity activity, LinearLayout container,
            int width, List params, final EffectOptions options,
            final EffectTaskManager taskManager) {
        io.zentevan.taskmanager.ParamsLayoutHelper.ParamGroup group =
                new io.zentevan.taskmanager.ParamsLayoutHelper.ParamGroup(activity.getString(R.string.options), "");
        // create group here
        View groupLayout = io.zentevan.taskmanager.ParamsLayoutHelper.createGroupView(activity, group.header, group.footer, container);

        ViewGroup paramsLayout = (ViewGroup) groupLayout.findViewById(R.id.group_params_layout);
        // With no params, the inner layout is hidden and the method returns before
        // container.addView at the end, so this method adds no group.
        if (params.size() == 0) {
            paramsLayout.setVisibility(View.GONE);
            return;
        }

        // Controls are added in the order the names appear in params. A duplicate name adds one
        // more control bound to the same options field.
        for (String paramName : (List<String>) params) {
            View paramView = null;
            AppUtils.logDebug("paramsLayoutHelperSP", "param : " + paramName);

            switch (paramName) {
                case "intensity":
                    // The choices come from createQualityEnum, and the starting value is
                    // options.intensityMode, e.g. "Medium" as set by setFromDescriptor.
                    io.zentevan.taskmanager.OfflineEffect.Param.RangeEnum qualityValues = createQualityEnum(activity);
                    io.zentevan.taskmanager.OfflineEffect.Param qualityParam = new io.zentevan.taskmanager.OfflineEffect.Param("0", activity.getString(R.string.intensity),
                            "enum", "0", "", null, "", "", qualityValues, false);
                    qualityParam.value = options.intensityMode;
                        paramView = io.zentevan.taskmanager.ParamsLayoutHelper.createEnumParam(activity, width, container, qualityParam, new io.zentevan.taskmanager.ParamsLayoutHelper.ParamChangeListener() {
                        @Override
                        public void onParamChanged(String paramName, String paramValue) {
                            options.intensityMode = paramValue;

                            AppUtils.logDebug("online_addEffect", "online_addEffect: " + taskManager.initialized);
                            // Before the task manager is initialized, the new value is only stored
                            // in options and no task is started.
                            if (taskManager.initialized) {
                                taskManager.startTask();
                            }
                        }
                    }, qualityParam.disabled);

                break;

                case "alignment":
                    // Orientation is checked against the current photoPath each time the panel is
                    // built, so the alignment choices follow the photo; the result is also kept in
                    // alignmentCache.
                    options.alignmentCache = ImageUtils.isRotated90(options.photoPath);
                    io.zentevan.taskmanager.OfflineEffect.Param.RangeEnum alignmentValues = createAlignmentEnum(activity, options.alignmentCache);
                    io.zentevan.taskmanager.OfflineEffect.Param alignmentParam = new io.zentevan.taskmanager.OfflineEffect.Param("1", activity.getString(R.string.alignment),
                            "enum", "0", "", null, "", "", alignmentValues, false);
                    // After setFromDescriptor, options.alignment is "Center" for square effects
                    // and empty for the rest.
                    alignmentParam.value = options.alignment;
                    paramView = io.zentevan.taskmanager.ParamsLayoutHelper.createEnumParam(activity, width, container, alignmentParam, new io.zentevan.taskmanager.ParamsLayoutHelper.ParamChangeListener() {
                        @Override
                        public void onParamChanged(String paramName, String paramValue) {
                            options.alignment = paramValue;
                            AppUtils.logDebug("online_addEffect", "online_addEffect: " + taskManager.initialized);
                            if (taskManager.initialized) {
                                taskManager.startTask();
                            }
                        }
                    }, alignmentParam.disabled);
                    break;

                case "color1":
                    // An empty label is replaced by the localized color string plus the index and
                    // written back into options, so the descriptor's title is used only when it is
                    // non-empty.
                    if(options.color1Label.equals("")) options.color1Label = activity.getString(R.string.color) + " 1";
                        // Param ids are 0 for intensity, 1 for alignment and 2 to 6 for the five
                        // colors. The color Range has only empty bounds.
                        io.zentevan.taskmanager.OfflineEffect.Param color1Param = new io.zentevan.taskmanager.OfflineEffect.Param("2", options.color1Label,
                            "color", "0", "", null, "", "", new io.zentevan.taskmanager.OfflineEffect.Param.Range("", "", "", "", ""), false);
                        color1Param.value = options.color1Value;
                        paramView = io.zentevan.taskmanager.ParamsLayoutHelper.createColorParam(activity, container, color1Param, new io.zentevan.taskmanager.ParamsLayoutHelper.ParamChangeListener() {
                        @Override
                        public void onParamChanged(String paramName, String paramValue) {
                            options.color1Value = paramValue;
                            AppUtils.logDebug("online_addEffect", "online_addEffect: " + taskManager.initialized);
                            if (taskManager.initialized) {
                                taskManager.startTask();
                            }
                        }
                    }, color1Param.disabled);
                    break;
                // color2 to color5 repeat the color1 steps with their own value and label fields,
                // label index and ids 3 to 6.
                case "color2":
                        if(options.color2Label.equals("")) options.color2Label = activity.getString(R.string.color) + " 2";
                        io.zentevan.taskmanager.OfflineEffect.Param color2Param = new io.zentevan.taskmanager.OfflineEffect.Param("3", options.color2Label,
                                "color", "0", "", null, "", "", new io.zentevan.taskmanager.OfflineEffect.Param.Range("", "", "", "", ""), false);
                        color2Param.value = options.color2Value;
                        paramView = io.zentevan.taskmanager.ParamsLayoutHelper.createColorParam(activity, container, color2Param, new io.zentevan.taskmanager.ParamsLayoutHelper.ParamChangeListener() {
                        @Override
                        public void onParamChanged(String paramName, String paramValue) {
                            options.color2Value = paramValue;
                            AppUtils.logDebug("online_addEffect", "online_addEffect: " + taskManager.initialized);
                            if (taskManager.initialized) {
                                taskManager.startTask();
                            }
                        }
                    }, color2Param.disabled);
                    break;
                case "color3":
                    if(options.color3Label.equals("")) options.color3Label = activity.getString(R.string.color) + " 3";
                        io.zentevan.taskmanager.OfflineEffect.Param color3Param = new io.zentevan.taskmanager.OfflineEffect.Param("4", options.color3Label,
                                "color", "0", "", null, "", "", new io.zentevan.taskmanager.OfflineEffect.Param.Range("", "", "", "", ""), false);
                        color3Param.value = options.color3Value;
                        paramView = io.zentevan.taskmanager.ParamsLayoutHelper.createColorParam(activity, container, color3Param, new io.zentevan.taskmanager.ParamsLayoutHelper.ParamChangeListener() {
                        @Override
                        public void onParamChanged(String paramName, String paramValue) {
                            options.color3Value = paramValue;
                            AppUtils.logDebug("online_addEffect", "online_addEffect: " + taskManager.initialized);
                            if (taskManager.initialized) {
                                taskManager.startTask();
                            }
                        }
                    }, color3Param.disabled);
                    break;
                case "color4":
                    if(options.color4Label.equals("")) options.color4Label = activity.getString(R.string.color) + " 4";
                        io.zentevan.taskmanager.OfflineEffect.Param color4Param = new io.zentevan.taskmanager.OfflineEffect.Param("5", options.color4Label,
                                "color", "0", "", null, "", "", new io.zentevan.taskmanager.OfflineEffect.Param.Range("", "", "", "", ""), false);
                        color4Param.value = options.color4Value;
                        paramView = io.zentevan.taskmanager.ParamsLayoutHelper.createColorParam(activity, container, color4Param, new io.zentevan.taskmanager.ParamsLayoutHelper.ParamChangeListener() {
                        @Override
                        public void onParamChanged(String paramName, String paramValue) {
                            options.color4Value = paramValue;
                            AppUtils.logDebug("online_addEffect", "online_addEffect: " + taskManager.initialized);
                            if (taskManager.initialized) {
                                taskManager.startTask();
                            }
                        }
                    }, color4Param.disabled);
                    break;
                case "color5":
                        if(options.color5Label.equals("")) options.color5Label = activity.getString(R.string.color) + " 5";
                        io.zentevan.taskmanager.OfflineEffect.Param color5Param = new io.zentevan.taskmanager.OfflineEffect.Param("6", options.color5Label,
                                "color", "0", "", null, "", "", new io.zentevan.taskmanager.OfflineEffect.Param.Range("", "", "", "", ""), false);
                        color5Param.value = options.color5Value;
                        paramView = io.zentevan.taskmanager.ParamsLayoutHelper.createColorParam(activity, container, color5Param, new io.zentevan.taskmanager.ParamsLayoutHelper.ParamChangeListener() {
                        @Override
                        public void onParamChanged(String paramName, String paramValue) {
                            options.color5Value = paramValue;
                            AppUtils.logDebug("online_addEffect", "online_addEffect: " + taskManager.initialized);
                            if (taskManager.initialized) {
                                taskManager.startTask();
                            }
                        }
                    }, color5Param.disabled);
                    break;

                default:
                    break;
            }
            // An unknown name leaves paramView null, so nothing is added for it.
            if (paramView != null) {
                paramsLayout.addView(paramView);
            }
        }
        container.addView(groupLayout);
    }

}
