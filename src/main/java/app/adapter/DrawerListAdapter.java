/*
 * Turns a list of DrawerEntry objects into the groups of an ExpandableListView for a navigation
 * drawer, while also passing the same list to its ArrayAdapter superclass. getGroupView inflates
 * or reuses a row and caches its subviews in a DrawerItemHolder tag. It then shows one of five row
 * forms (spinner, title, divider, space or plain item), testing the entry in that order. Plain
 * items without children show a count badge read from default SharedPreferences under
 * "<key>_count", or from Favorites for the "favs" key. Group and child ids are plain positions,
 * and the combined ids multiply the group id by 10000.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.effects.Favorites;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import app.util.AppConfig;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DrawerListAdapter extends ArrayAdapter
                               implements ExpandableListAdapter {
    
    /**
     * Default shared preferences, looked up in the constructor and again in getGroupView if still
     * null; every badge count except favorites is read from here.
     */
    private SharedPreferences prefs;
    /**
     * Layout inflated for each group row; it must contain every view id that getGroupView casts
     * into the holder, or the casts or later calls fail.
     */
    private final int layoutResourceId;
    /**
     * Application context taken from the caller's context; used for resources, drawables,
     * preferences and the spinner toast.
     */
    private final Context appContext;

    /**
     * Raw list shared with the ArrayAdapter superclass; a group position indexes straight into it,
     * and each element is cast to DrawerEntry.
     */
    private final List items;

    /**
     * The superclass and the fields both receive the application context, so the adapter keeps no
     * reference to the context passed in.
     */
    public DrawerListAdapter(Context context, int layoutResourceId, List items,
                             String[] faceDetectTexts) {
        super(context.getApplicationContext(), layoutResourceId, items);
        this.appContext = context.getApplicationContext();
        this.items = items;
        this.layoutResourceId = layoutResourceId;
        prefs = PreferenceManager.getDefaultSharedPreferences(
                appContext.getApplicationContext());
    }

    /**
     * Null entries and entries without a key are skipped. For each entry keyed "favs",
     * getGroupView runs with a null convertView, so a fresh row is inflated and bound; the parent
     * must be an ExpandableListView because getGroupView casts it.
     */
    public void expandFavorites(ExpandableListView expandableListView) {
        for (int i = 0; i < items.size(); i++) {
            DrawerEntry category = (DrawerEntry) items.get(i);
            if (category != null && category.getKey() != null &&
                    category.getKey().equals("favs")) {
                getGroupView(i, false, null, expandableListView);
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group has no children list; otherwise the list is indexed
        // directly, so an out-of-range childPosition throws.
        if (((DrawerEntry) items.get(groupPosition)).getChildren() == null) {
            return null;
        }
        return ((DrawerEntry) items.get(groupPosition)).getChildren().get(childPosition);
    }

    /**
     * Unique only within one group; getCombinedChildId folds in the group id.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        getChild(groupPosition, childPosition);

        // A recycled child row is reused as it is; only its background color is set again below.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), LayoutIds.expandlist_child_item, null);
        }
        // Uses the single-argument Resources.getColor, which ignores the theme.
        convertView.findViewById(ViewIds.expandlist_child_item)
                   .setBackgroundColor(
                           appContext.getResources().getColor(ColorRes.drawer_child_color));

        TextView category_name_item = (TextView) convertView.findViewById(ViewIds.tvChild);
        return convertView;
    }

    /**
     * A null children list counts as zero, so such a group has nothing to expand.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList children =
                ((DrawerEntry) items
                        .get(groupPosition))
                        .getChildren();

        if (children == null) {
            return 0;
        }
        return children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    /**
     * The position doubles as the id; getCombinedGroupId scales it by 10000.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        
        // Re-reads the default preferences if the field is null, before any badge count is read
        // from it.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(
                    appContext.getApplicationContext());
        }

        DrawerItemHolder drawerHolder;
        // Holder pattern: subviews are looked up once when a row is inflated and kept in the tag.
        // A recycled row is assumed to come from this method, otherwise the tag cast at the else
        // branch fails.
        if(convertView == null) {
            drawerHolder = new DrawerItemHolder();
            convertView = View.inflate(parent.getContext(), layoutResourceId, null);

            drawerHolder.itemView = (View) convertView
                    .findViewById(ViewIds.custom_drawer_item);
            drawerHolder.nameText = (TextView) convertView
                    .findViewById(ViewIds.drawer_itemName);
            drawerHolder.iconView = (ImageView) convertView
                    .findViewById(ViewIds.drawer_icon);

            drawerHolder.spinner = (Spinner) convertView
                    .findViewById(ViewIds.drawerSpinner);

            // Both holder fields point to the same TextView: title is used for visibility and
            // titleText for the text.
            drawerHolder.title = drawerHolder.titleText = (TextView) convertView
                    .findViewById(ViewIds.drawerTitle);
            drawerHolder.dividerView = convertView
                    .findViewById(ViewIds.drawerTitle_divider);
            drawerHolder.spaceView = convertView.findViewById(ViewIds.space);
            drawerHolder.expandIcon = (ImageView) convertView
                    .findViewById(ViewIds.drawer_icon_expand);
            drawerHolder.newsText = (TextView) convertView
                    .findViewById(ViewIds.drawer_icon_news);
            drawerHolder.communityNewsText = (TextView) convertView
                    .findViewById(ViewIds.drawer_community_news);
            drawerHolder.itemLayout = (FrameLayout) convertView
                    .findViewById(ViewIds.itemLayout);
            drawerHolder.spinnerLayout = (LinearLayout) convertView
                    .findViewById(ViewIds.spinnerLayout);

            convertView.setTag(drawerHolder);

        } else {
            drawerHolder = (DrawerItemHolder)convertView.getTag();
        }

        final DrawerEntry dItem = (DrawerEntry) this.getGroup(groupPosition);

        // A recycled row may have been disabled by the title, divider or space branch, so every
        // bind first enables it again.
        drawerHolder.itemView.setEnabled(true);
        // The order of the checks decides the row form: an entry that is both a spinner and a
        // title shows as a spinner, and a titled divider shows as a title. Every branch sets all
        // five sections' visibility so no state leaks from a recycled row.
        if(dItem.isSpinner()){

            drawerHolder.spaceView.setVisibility(View.GONE);
            drawerHolder.dividerView.setVisibility(View.GONE);
            drawerHolder.title.setVisibility(View.GONE);
            drawerHolder.itemLayout.setVisibility(View.GONE);
            drawerHolder.spinnerLayout.setVisibility(View.VISIBLE);

            // Each bind builds a new adapter over a new empty list and a new listener, replacing
            // whatever the recycled spinner had.
            ArrayList spinnerNavItems = new ArrayList();
            CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(appContext,
                    LayoutIds.custom_spinner_item,
                    spinnerNavItems);

            drawerHolder.spinner.setAdapter(spinnerAdapter);
            drawerHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(
                        AdapterView<?> adapterView, View view, int position, long id) {
                    Toast.makeText(appContext, "User Changed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } else if(dItem.getTitle() != null){
            drawerHolder.spaceView.setVisibility(View.GONE);
            drawerHolder.dividerView.setVisibility(View.GONE);
            drawerHolder.title.setVisibility(View.VISIBLE);
            drawerHolder.itemLayout.setVisibility(View.GONE);
            drawerHolder.spinnerLayout.setVisibility(View.GONE);
            drawerHolder.titleText.setText(dItem.getTitle());

            /* Titles are not selectable in the drawer list */
            drawerHolder.itemView.setEnabled(false);

        } else if(dItem.isDivider()){
            drawerHolder.spaceView.setVisibility(View.GONE);
            drawerHolder.dividerView.setVisibility(View.VISIBLE);
            drawerHolder.title.setVisibility(View.GONE);
            drawerHolder.itemLayout.setVisibility(View.GONE);
            drawerHolder.spinnerLayout.setVisibility(View.GONE);
            // Dividers, like titles and spaces, are disabled so they cannot be picked.
            drawerHolder.itemView.setEnabled(false);

            // A zero divider background means none was set for the entry, so the shared title
            // divider color is used instead.
            if (dItem.getDividerBackground() != 0) {
                drawerHolder.dividerView.setBackgroundResource(dItem.getDividerBackground());
            } else {
                drawerHolder.dividerView.setBackgroundResource(ColorRes.drawer_title_divider);
            }
        } else if(dItem.isSpace()){
            drawerHolder.spaceView.setVisibility(View.VISIBLE);
            drawerHolder.dividerView.setVisibility(View.GONE);
            drawerHolder.title.setVisibility(View.GONE);
            drawerHolder.itemLayout.setVisibility(View.GONE);
            drawerHolder.spinnerLayout.setVisibility(View.GONE);
            drawerHolder.itemView.setEnabled(false);
        } else {
            AppUtils.logDebug("ExpandListAdapter", "groupPosition: " + groupPosition);
            drawerHolder.spaceView.setVisibility(View.GONE);
            drawerHolder.dividerView.setVisibility(View.GONE);
            drawerHolder.title.setVisibility(View.GONE);
            drawerHolder.spinnerLayout.setVisibility(View.GONE);
            // Plain item: only the item section stays visible.
            drawerHolder.itemLayout.setVisibility(View.VISIBLE);

            drawerHolder.nameText.setText(dItem.getName());

            /* -10000 marks an item without icon */
            if(dItem.getIconId() != -10000){
                drawerHolder.iconView.setVisibility(View.VISIBLE);
                drawerHolder.iconView.setImageDrawable(
                       ContextCompat.getDrawable(appContext,
                               dItem.getIconId()));
                // With an icon the name has no left padding; without one, 12 dp converted to
                // pixels by AppUtils.dpToPx keeps the text off the edge.
                drawerHolder.nameText.setPadding(0, 0, 0, 0);
            } else{
                drawerHolder.iconView.setVisibility(View.GONE);
                drawerHolder.nameText.setPadding(AppUtils.dpToPx(appContext, 12), 0, 0, 0);
            }

            // Only childless items show badges; items with children show the expand icon instead.
            // INVISIBLE keeps the icon's space, so names stay aligned.
            if(dItem.getChildren() == null) {
                drawerHolder.expandIcon.setVisibility(View.INVISIBLE);

                AppUtils.logSilent("ExpandListAdapter", "" + groupPosition);
                // Guards the index; an out-of-range position hides both badges in the else branch
                // below.
                if (items.size() > groupPosition && groupPosition >= 0) {
                    // The key must be non-null here because id.equals is called on it.
                    String id = ((DrawerEntry) items.get(groupPosition)).getKey();

                    int newCount;
                    // Example: key "free" reads the int "free_count", defaulting to 0 when
                    // missing.
                    if (id.equals("favs")) {
                        newCount = Favorites.getFavsCount(getContext());
                    } else {
                        newCount = prefs.getInt(id + "_count", 0);
                    }
                    AppUtils.logSilent("ExpandListItem",
                            "count = " + newCount + ", groupPosition:" + groupPosition);

                    // Only a positive count shows the badge; zero or a negative count hides it.
                    if (newCount > 0) {

                        SpannableString ss = new SpannableString(Integer.toString(newCount));

                        drawerHolder.newsText.setVisibility(View.VISIBLE);
                        drawerHolder.newsText.setBackgroundResource(ColorRes.transparent);
                        drawerHolder.newsText.setTextColor(
                                appContext.getResources().getColor(
                                        ColorRes.list_count_number_color));

                        drawerHolder.newsText.setText(ss);

                        // For "nonfree" a positive "premium_count" makes the badge bold, 16 sp and
                        // the selected color; "free" does the same based on "news_count"; any
                        // other key gets 14 sp.
                        if (id.equals("nonfree")) {
                            int newPremiumCount = prefs.getInt("premium_count", 0);
                            if (newPremiumCount > 0) {
                                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                drawerHolder.newsText.setTextSize(16);
                                drawerHolder.newsText.setTextColor(
                                        appContext.getResources().getColor(
                                                ColorRes.selected_count_number_color));
                            } else {
                                drawerHolder.newsText.setTextSize(14);
                                ss.removeSpan(1);
                            }
                        } else if (id.equals("free")) {
                            int newPremiumCount = prefs.getInt("news_count", 0);
                            if (newPremiumCount > 0) {
                                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                drawerHolder.newsText.setTextSize(16);
                                drawerHolder.newsText.setTextColor(
                                        appContext.getResources().getColor(
                                                ColorRes.selected_count_number_color));
                            } else {
                                drawerHolder.newsText.setTextSize(14);
                                ss.removeSpan(1);
                            }
                        } else {
                            drawerHolder.newsText.setTextSize(14);
                        }

                    } else {
                        drawerHolder.newsText.setVisibility(View.INVISIBLE);
                    }

                    // Only the "community" item shows the second badge, driven by "activity_count"
                    // and independent of the main count.
                    if (id.equals("community")) {
                        int communityCount = prefs.getInt("activity_count", 0);
                        if (communityCount > 0) {

                            SpannableString ss = new SpannableString(
                                    Integer.toString(communityCount));

                            drawerHolder.communityNewsText.setVisibility(View.VISIBLE);
                            drawerHolder.communityNewsText.setBackgroundResource(
                                    ColorRes.transparent);
                            drawerHolder.communityNewsText.setTextColor(
                                    appContext.getResources().getColor(
                                            ColorRes.list_count_number_color));
                            drawerHolder.communityNewsText.setText(ss);

                        } else {
                            drawerHolder.communityNewsText.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    drawerHolder.newsText.setVisibility(View.INVISIBLE);
                    drawerHolder.communityNewsText.setVisibility(View.INVISIBLE);
                }

            } else {
                // Expandable groups hide both badges and show the expand or collapse drawable,
                // chosen from isExpanded.
                drawerHolder.expandIcon.setVisibility(View.VISIBLE);
                drawerHolder.newsText.setVisibility(View.INVISIBLE);
                drawerHolder.communityNewsText.setVisibility(View.INVISIBLE);
                if(!isExpanded){
                    drawerHolder.expandIcon.setBackgroundResource(
                            DrawableIds.ic_action_expand);
                } else{
                    drawerHolder.expandIcon.setBackgroundResource(
                            DrawableIds.ic_action_collapse);
                }
            }
        }

        // Runs after every branch, so it overrides the badge color chosen above: newsText always
        // ends with either the selected or the normal count color. The parent must be an
        // ExpandableListView for this cast.
        if (((ExpandableListView)parent).isItemChecked(groupPosition)) {
            // setBackground only exists from API 16, so older versions use the older
            // setBackgroundDrawable.
            if (AppConfig.SDK_VERSION < 16) {
                convertView.setBackgroundDrawable(new ColorDrawable(
                        appContext.getResources().getColor(ColorRes.drawer_selected)));
            } else {
                convertView.setBackground(new ColorDrawable(
                        appContext.getResources().getColor(ColorRes.drawer_selected)));
            }
            drawerHolder.newsText.setTextColor(
                    appContext.getResources().getColor(
                            ColorRes.selected_count_number_color));
        } else {
            // Clears the background so a recycled row does not keep the selected color.
            if (AppConfig.SDK_VERSION < 16) {
                convertView.setBackgroundDrawable(null);
            } else {
                convertView.setBackground(null);
            }
            drawerHolder.newsText.setTextColor(
                    appContext.getResources().getColor(
                            ColorRes.list_count_number_color));
        }

        return convertView;
    }

    /**
     * Every child row can be selected.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Example: group 3, child 7 gives 30007; ids stay distinct across groups only while child ids
     * are below 10000.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
            return 10000 * groupId + childId;
    }

    /**
     * Example: group 3 gives 30000.
     */
    @Override
    public long getCombinedGroupId(long groupId) {
            return 10000 * groupId;
    }

    /**
     * No action is taken when a group collapses or expands.
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    /**
     * Caches the subviews of one group row; stored as that row's tag by getGroupView.
     */
    private static class DrawerItemHolder {
        View itemView;
        TextView titleText;
        TextView title;
        TextView nameText;
        ImageView iconView;
        ImageView expandIcon;
        TextView newsText, communityNewsText;
        View dividerView, spaceView;
        Spinner spinner;
        LinearLayout spinnerLayout;
        FrameLayout itemLayout;
    }
}
