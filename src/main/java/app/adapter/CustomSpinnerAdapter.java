package app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The drawer's spinner rows: one text row per item, in the given layout.
 */
public class CustomSpinnerAdapter extends ArrayAdapter {
    public CustomSpinnerAdapter(Context context, int layout, ArrayList items) {
        super(context, layout, items);
    }
}
