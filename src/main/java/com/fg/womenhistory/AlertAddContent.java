/*
 * A dialog in the AppThemeAlert style that shows the addcontent layout over a translucent black
 * window background. It attaches no click listeners, so any controls in the layout do nothing from
 * here.
 */
package com.fg.womenhistory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AlertAddContent extends Dialog {
    private static final String LOG_TAG = null;
    private Activity activity;
    private boolean isLoad = false;
    private ImageLoader imageLoader;
    private ImageView image;
    private TextView title;
    private TextView tvText;
    private float sizeText;
    private ArrayList<String> menu;

    SQLiteDatabase db;
    SQLiteDatabase dbart;
    SQLHelp help;
    TextView text_cv;
    TextView title_cv;
    ImageView image_cv;
    float text_size;
    String st;
    Intent intent;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window background is replaced, so the layout sits on a tinted full-window backdrop
        // rather than the theme's default background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#86000000")));

        setContentView(R.layout.addcontent);
    }




    /**
     * Keeps the activity that owns the dialog, and applies the alert style through the superclass.
     */
    public AlertAddContent(Activity activity) {
        super(activity, R.style.AppThemeAlert);
        this.activity = activity;
    }
}
