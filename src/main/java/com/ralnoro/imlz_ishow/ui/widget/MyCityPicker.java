/*
 * A bottom dialog with three lists for province, city and district, read once from the asset into
 * a tree of Area. selected holds the chosen index at each level, and areas(level) walks that tree
 * down through the choices above it, so each list shows the places under the current choices. fill
 * sets a level to its first place and refills every level below it; a click in a list does the
 * same for the levels under it. OK reads the three choices and hands their names and the district
 * code to the listener.
 */
package com.ralnoro.imlz_ishow.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ralnoro.imlz_ishow.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A province / city / district picker shown at the bottom of the screen, one list per level. The
 * places come from the asset city_data.json. OK reports province, city, district and the
 * district's code.
 */
public class MyCityPicker {
    private static final String DATA_FILE = "city_data.json";
    /** How many times a cyclic list repeats its places, so it can be scrolled round either way. */
    private static final int CYCLES = 1000;

    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);
    }

    /** A province, city or district of the data file, with the places under it. */
    public static class Area {
        public String name;
        public String code;
        public List<Area> sub = new ArrayList<>();

        @Override
        public String toString() {
            return name;
        }
    }

    public static class Builder {
        private final Context context;
        private int textSize = 18;
        private int textColor = Color.BLACK;
        /**
         * One cyclic flag per level: province, city, district.
         */
        private final boolean[] cyclic = new boolean[3];
        private int visibleItemsCount = 5;
        private int itemPadding = 5;

        public Builder(Context context) {
            this.context = context;
        }

        /** In sp. */
        public Builder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            this.cyclic[0] = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            this.cyclic[1] = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            this.cyclic[2] = cyclic;
            return this;
        }

        public Builder visibleItemsCount(int count) {
            this.visibleItemsCount = count;
            return this;
        }

        /** In dp, around each item. */
        public Builder itemPadding(int padding) {
            this.itemPadding = padding;
            return this;
        }

        public MyCityPicker build() {
            return new MyCityPicker(this);
        }
    }

    private final Builder b;
    private final Dialog dialog;
    private final List<Area> provinces;
    private final ListView[] columns = new ListView[3];
    /** The selected place of each level, as an index into its list. */
    private final int[] selected = new int[3];
    private OnCityItemClickListener listener;

    private MyCityPicker(Builder builder) {
        b = builder;
        try (InputStream in = b.context.getAssets().open(DATA_FILE)) {
            // fastjson maps each JSON object's name, code and sub fields onto Area.
            provinces = JSON.parseObject(in, new TypeReference<List<Area>>() {}.getType());
        } catch (IOException e) {
            // A missing or unreadable asset makes the constructor, and so build, throw.
            throw new IllegalStateException("Cannot read " + DATA_FILE, e);
        }
        dialog = new Dialog(b.context, R.style.CustomDialog);
        dialog.setContentView(R.layout.city_picker_dialog);
        // Bottom gravity and full width make the dialog sit along the screen's lower edge.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        columns[0] = (ListView) dialog.findViewById(R.id.city_picker_province);
        columns[1] = (ListView) dialog.findViewById(R.id.city_picker_city);
        columns[2] = (ListView) dialog.findViewById(R.id.city_picker_district);
        for (int i = 0; i < 3; i++) {
            final int level = i;
            columns[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The modulo maps a cyclic row back to a place index: row 17002 of a 34-place
                    // list is place 2.
                    selected[level] = position % areas(level).size();
                    if (level < 2) {
                        // A new choice here invalidates the levels below, so they are refilled
                        // from their first place.
                        fill(level + 1);
                    }
                }
            });
        }
        dialog.findViewById(R.id.city_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.city_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // areas(1) and areas(2) depend on selected[0] and selected[1], so these read the
                // lists of the current choices.
                Area province = areas(0).get(selected[0]);
                Area city = areas(1).get(selected[1]);
                Area district = areas(2).get(selected[2]);
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(province.name, city.name, district.name, district.code);
                }
            }
        });
        fill(0);
    }

    public void show() {
        dialog.show();
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    /** The places of a level under the places selected above it. */
    private List<Area> areas(int level) {
        // Each step goes into the sub list of the place chosen at the level above; level 0 returns
        // the provinces.
        List<Area> list = provinces;
        for (int i = 0; i < level; i++) {
            list = list.get(selected[i]).sub;
        }
        return list;
    }

    /**
     * Shows the places of a level with the first one selected, in the middle of a list
     * visibleItemsCount rows high, then refills the levels under it.
     */
    private void fill(int level) {
        // The recursive fill of the next level calls areas, which walks through this index, so
        // resetting it first makes the lower lists show the first place's children.
        selected[level] = 0;
        Column column = new Column(areas(level), b.cyclic[level]);
        ListView list = columns[level];
        list.setAdapter(column);
        // One row is built and measured only to learn its height.
        View row = column.getView(0, null, list);
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The list's height is visibleItemsCount rows: 5 rows of 40 px give 200 px.
        list.getLayoutParams().height = row.getMeasuredHeight() * b.visibleItemsCount;
        // A cyclic list starts at the copy of the first place nearest the middle: 3 places give
        // 3000 rows and a start of 1500 / 3 * 3 = 1500; a plain list starts at 0.
        int start = b.cyclic[level] ? column.getCount() / 2 / areas(level).size() * areas(level).size() : 0;
        list.setItemChecked(start, true);
        // Puts the start row visibleItemsCount / 2 rows down from the top, the middle row: with 5
        // rows, two rows sit above it.
        list.setSelectionFromTop(start, row.getMeasuredHeight() * (b.visibleItemsCount / 2));
        if (level < 2) {
            fill(level + 1);
        }
    }

    /** One level's places in the builder's text size, colour and padding; a cyclic one repeats. */
    private class Column extends ArrayAdapter<Area> {
        private final boolean cyclic;

        Column(List<Area> areas, boolean cyclic) {
            super(b.context, android.R.layout.simple_list_item_single_choice, areas);
            this.cyclic = cyclic;
        }

        @Override
        public int getCount() {
            // A cyclic count is CYCLES times the places, so 3 places give 3000 rows.
            return cyclic ? super.getCount() * CYCLES : super.getCount();
        }

        @Override
        public Area getItem(int position) {
            // ArrayAdapter's getView shows getItem's text, so row 1501 of 3 places shows place 1.
            return super.getItem(position % super.getCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            // itemPadding is in dp and is turned into pixels here on each call.
            int padding = (int) (b.itemPadding * getContext().getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            // setTextSize with one argument takes sp.
            view.setTextSize(b.textSize);
            view.setTextColor(b.textColor);
            return view;
        }
    }
}
