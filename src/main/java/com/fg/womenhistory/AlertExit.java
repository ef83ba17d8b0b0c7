/*
 * An exit dialog with three controls, wired in onCreate once the layout is set. One control only
 * dismisses the dialog. Another finishes the host activity and ends the process. The third opens
 * this app's store listing by package name. It first tries a market: link and falls back to a web
 * link when no app handles that scheme.
 */
package com.fg.womenhistory;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AlertExit extends Dialog {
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

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#86000000")));

        setContentView(R.layout.exit);

        // Closing here leaves the activity running.
        findViewById(R.id.textView15).setOnClickListener(v -> dismiss());

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                // System.exit stops the whole process right after finish(), so other activities in
                // it end as well.
                System.exit(0);
            }
        });

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listing is looked up by the running app's own package name, so it follows
                // whatever package id the build has.
                String packageName = activity.getPackageName();
                try {
                    // Throws ActivityNotFoundException when no installed app handles market:
                    // links, which sends control to the catch below.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e2) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }

            }
        });
    }




    /**
     * The activity is kept so the buttons can finish it and start intents from it.
     */
    public AlertExit(Activity activity) {
        super(activity, R.style.AppThemeAlert);
        this.activity = activity;
    }
}
