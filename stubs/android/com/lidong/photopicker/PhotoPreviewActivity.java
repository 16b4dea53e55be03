// Small working replacement for the photo picker library com.lidong.photopicker (served by no
// registry): shows the given photos one at a time, lets the user delete the shown one, and on
// back answers RESULT_OK with the remaining paths as the ArrayList<String> extra "preview_result".
package com.lidong.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows only the photo at the current position, with no swiping to the others. The library's
 * preview pages through all the photos.
 */
public class PhotoPreviewActivity extends Activity {

    public static final String EXTRA_PHOTOS = "extra_photos";
    public static final String EXTRA_CURRENT_ITEM = "extra_current_item";
    public static final String EXTRA_RESULT = "preview_result";

    private ArrayList<String> photos;
    private int current;
    private TextView indexText;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photos = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
        if (photos == null) {
            photos = new ArrayList<>();
        }
        current = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        indexText = new TextView(this);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Button deleteButton = new Button(this);
        deleteButton.setText("删除");
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!photos.isEmpty()) {
                    photos.remove(current);
                }
                if (photos.isEmpty()) {
                    onBackPressed();
                } else {
                    show(Math.min(current, photos.size() - 1));
                }
            }
        });
        root.addView(indexText);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(deleteButton);
        setContentView(root);
        show(Math.max(0, Math.min(current, photos.size() - 1)));
    }

    private void show(int position) {
        current = position;
        if (photos.isEmpty()) {
            return;
        }
        indexText.setText((position + 1) + "/" + photos.size());
        imageView.setImageBitmap(BitmapFactory.decodeFile(photos.get(position)));
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, photos));
        finish();
    }
}
