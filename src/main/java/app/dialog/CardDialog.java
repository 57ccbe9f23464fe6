/*
 * Shows a list of text actions as a popup beside a tapped view and runs the one chosen. Every card
 * is cast to TextAction. onClick fills the list from the cards' texts, notifies the owning
 * activity, which must implement DialogHost, and shows the dialog next to the tapped view. Tapping
 * row n performs card n, since the rows are built in card order.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

import app.resources.ViewIds;
import app.resources.LayoutIds;
import app.resources.StyleIds;

public class CardDialog extends Dialog implements View.OnClickListener {

    private final ListView listView;
    private final List cards;

    public CardDialog(final Activity activity, List cards) {
        super(activity, StyleIds.CardDialogTheme);
        this.setOwnerActivity(activity);
        this.cards = cards;
        // Window features must be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.card_dialog);
        listView = findViewById(ViewIds.card_list);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(cards, parent, view, position, id));
    }

    private void onItemClicked(List cards, AdapterView<?> parent, View view, int position, long id) {
        AppUtils.log("CardDialog", "Entro on Item Click, " + position);
        // The popup is dismissed before the action runs.
        dismiss();
        ((TextAction) cards.get(position)).perform();
    }

    @Override
    public void onClick(View v) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < cards.size(); i++) {
            list.add(((TextAction) cards.get(i)).getText());
        }
        //first, get and initialize an ArrayAdapter
        ArrayAdapter<String> itemsAdapter =
                new ArrayAdapter<String>(v.getContext(), LayoutIds.list_item, list);
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();

        ((DialogHost) this.getOwnerActivity()).onDialogAttached(this);
        int[] location = new int[2];
        location[0] = 0;
        location[1] = 0;
        v.getLocationOnScreen(location);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.TOP | Gravity.LEFT;
        // An anchor at screen position (100, 500) gives x 140 and y 430, measured from the
        // top-left corner.
        p.x = location[0] + 40;
        p.y = location[1] - 70;
        this.show();
    }

    public interface DialogHost {
        void onDialogAttached(Dialog d);

    }
}
