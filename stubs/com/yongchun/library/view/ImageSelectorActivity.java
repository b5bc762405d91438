// Stand-in for the ImageSelector library's com.yongchun.library.view.ImageSelectorActivity (not served by any
// registry). The camera is a device: startForCamera writes one placeholder photo instead.
package com.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralnoro.imlz_ishow.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the images (or videos) on shared storage, lets the user tick up to a maximum and returns their
 * absolute paths as the ArrayList extra "outputList", with request code 66 (pick) or 67 (camera).
 */
public class ImageSelectorActivity extends Activity {
    private static final List<String> IMAGE_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov");

    private final ArrayList<String> files = new ArrayList<String>();
    private ListView list;
    private int max;

    /**
     * Mode (single/multiple), camera tile, preview and crop are not offered: the user ticks up to max.
     */
    public static void startForImages(Activity activity, int max, int mode, boolean isShow, boolean isPreview, boolean isCrop) {
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class).putExtra("max", max), 66);
    }

    public static void startForVideos(Activity activity, int max, int mode) {
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class)
                .putExtra("max", max).putExtra("video", true), 66);
    }

    public static void startForCamera(Activity activity, boolean flag) {
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class).putExtra("camera", true), 67);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("camera", false)) {
            takePhoto();
            return;
        }
        setContentView(R.layout.stub_image_selector);
        max = getIntent().getIntExtra("max", 1);
        collect(Environment.getExternalStorageDirectory(), getIntent().getBooleanExtra("video", false) ? VIDEO_EXT : IMAGE_EXT);
        Collections.sort(files, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(new File(b).lastModified(), new File(a).lastModified());
            }
        });
        list = (ListView) findViewById(R.id.stub_picker_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, files));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.getCheckedItemCount() > max) {
                    list.setItemChecked(position, false);
                }
            }
        });
        findViewById(R.id.stub_picker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> picked = new ArrayList<String>();
                for (int i = 0; i < files.size(); i++) {
                    if (list.isItemChecked(i)) {
                        picked.add(files.get(i));
                    }
                }
                finishWith(picked);
            }
        });
    }

    /**
     * Adds the files under dir, at any depth, whose extension is in ext.
     */
    private void collect(File dir, List<String> ext) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            String n = f.getName().toLowerCase();
            if (f.isDirectory()) {
                collect(f, ext);
            } else if (ext.contains(n.substring(n.lastIndexOf('.') + 1))) {
                files.add(f.getAbsolutePath());
            }
        }
    }

    /**
     * Writes a solid grey 640x480 JPEG into the shared DCIM/Camera folder and returns it.
     */
    private void takePhoto() {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        dir.mkdirs();
        File out = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GRAY);
        ArrayList<String> picked = new ArrayList<String>();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
            picked.add(out.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        finishWith(picked);
    }

    /**
     * Returns RESULT_OK with the paths, or cancels when there are none.
     */
    private void finishWith(ArrayList<String> picked) {
        setResult(picked.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putStringArrayListExtra("outputList", picked));
        finish();
    }
}
