/*
 * Shows the image file named by the "path" extra, decoding it into a full bitmap for a single
 * ImageView.
 */
package com.sollatix.jbxg.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.sollatix.jbxg.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CaramerActivity01 extends Activity {

    private ImageView imageView;
    private String path;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caramer_activity01);
        imageView =  (ImageView)findViewById(R.id.imgVuiew);

            Bundle bundle = getIntent().getExtras();
         // The extras must hold "path". Nothing is opened until it is read.
         path = bundle.getString("path");

        File imgFile = new File(path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imgFile);
            // If the file can't be opened, the stack trace is printed and nothing is shown. Data
            // that can't be decoded yields a null bitmap and an empty view.
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            imageView.setImageBitmap(bitmap);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
