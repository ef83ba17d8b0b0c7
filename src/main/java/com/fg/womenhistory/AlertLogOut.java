/*
 * A log-out confirmation dialog over a translucent black background. One button only dismisses it.
 * The other passes the code 1 to the listener given at construction and does not dismiss the
 * dialog itself.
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

public class AlertLogOut extends Dialog {
    private static final String LOG_TAG = null;
    private Activity activity;
    private boolean isLoad = false;
    private ImageLoader imageLoader;
    private ImageView image;
    private TextView title;
    private TextView tvText;
    private float sizeText;
    private ArrayList<String> menu;
    private MyListener myListener;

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

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#86000000")));

        setContentView(R.layout.alert_logout);

        // This dismisses the dialog without calling the listener.
        findViewById(R.id.button6).setOnClickListener(v -> dismiss());

        // The dialog stays open after this call, so closing it is left to the listener.
        findViewById(R.id.button5).setOnClickListener(v -> myListener.onclick(1));
    }




    /**
     * The listener is stored without a check. If it is null, tapping button5 throws a
     * NullPointerException.
     */
    public AlertLogOut(Activity activity, MyListener myListener) {
        super(activity, R.style.AppThemeAlert);
        this.activity = activity;
        this.myListener = myListener;
    }
}
