/*
 * Shows one row per color in the array passed in, tinting each row's image with that color and
 * titling it with a 1-based number. The constructor reads the "thems" preference once. The row
 * whose 0-based index, as a string, equals that value gets its title in its own color; every other
 * title is black. A later change to the preference shows only in a new adapter.
 */
package com.fg.womenhistory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fg.womenhistory.ktl_util.Article;

import java.util.ArrayList;

public class AdapterStyle extends BaseAdapter {
    /**
     * Static, so each new adapter overwrites the inflater that all instances share.
     */
    private static LayoutInflater inflater=null;
    private Activity activity;
    private ArrayList<Article> name;
    private  int[] colors;
    private Bitmap bm;
    private  String cur;
    private FirestoreDB firestoreDB;
    private PrefHelper prefHelper;
    private MyListener listenerRegistr;

    public AdapterStyle(Activity a, int[] list) {
        activity = a;
        colors = list;
        prefHelper = new PrefHelper();
        cur = prefHelper.getPreference("thems");
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The row count is the length of the colors array, and item and id are both just the position.
     */
    public int getCount() {
        return colors.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("DefaultLocale")
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Recycled rows are reused as they are, so every view set below must be reset on each
        // call.
        if(convertView==null)
            vi = inflater.inflate(R.layout.row_style, null);

        final ImageView image = vi.findViewById(R.id.imageView6);
        TextView title = vi.findViewById(R.id.textView26);

         image.setColorFilter(colors[position], PorterDuff.Mode.SRC_IN);

        title.setText(String.format("%d. Тема",position+1));
         // With cur "2", the third row, titled "3. Тема", is drawn in colors[2]. A null or
         // non-numeric cur matches no row.
         title.setTextColor(String.valueOf(position).equals(cur) ? colors[position] :  Color.parseColor("#000000"));


        return vi;
    }
}
