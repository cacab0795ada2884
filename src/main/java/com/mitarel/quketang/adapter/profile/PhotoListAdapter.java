/*
 * Builds a photo picker for a GridView in ProfileActivity: a first cell that opens the camera,
 * then every JPG, PNG or JPEG over 50 KB found by walking the activity's SD path, newest first.
 * Cells start with a placeholder drawable; thumbnails are decoded in AsyncTasks only for the
 * visible range, once when items first appear and again each time scrolling comes to rest, and
 * stored in an LRU memory cache keyed by file path. Each image view is tagged with its path so a
 * finished task can find the cell still showing that path. Tapping the camera cell starts an
 * image-capture intent, tapping a photo hands its URI to the activity for cropping.
 */
package com.mitarel.quketang.adapter.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.belroria.widget.ImageViewExt;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.ListBaseAdapter;
import com.mitarel.quketang.ui.user.ProfileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoListAdapter extends ListBaseAdapter<PhotoListAdapter.CustomFilePathCompare> implements AbsListView.OnScrollListener {

    /**
     * A file must be strictly larger than 51,200 bytes to be listed.
     */
    private final int FILTER_FILE_LENGTH = 50 * 1024;//文件尺寸，过滤50k以下的文件
    /**
     * Holds decoded thumbnails keyed by file path, sized in bytes; each constructor call assigns a
     * new cache.
     */
    private static LruCache<String, Bitmap> mMemoryCache;
    private final ProfileActivity activity;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * True until the first onScroll that reports visible items, which triggers the initial load.
     */
    private boolean isFirstEnter = true;
    private GridView mGridView;
    public static final int DISPLAY_WIDTH = 200;//限制图片长宽，避免OOM
    public static final int DISPLAY_HEIGHT = 200;

    /**
     * One grid entry: an image URI, its last-modified time used for ordering, and whether it is
     * the camera entry.
     */
    public static class CustomFilePathCompare implements Comparable<CustomFilePathCompare> {
        private final long lastModify;
        private final Uri imageUri;
        private boolean isCamera;

        public CustomFilePathCompare(long lastModify, Uri uri, boolean isCamera) {
            this.lastModify = lastModify;
            this.imageUri = uri;
            this.isCamera = isCamera;
        }

        @Override
        public int compareTo(CustomFilePathCompare another) {
            // Orders by descending lastModify, so a later timestamp sorts earlier: times 300, 100
            // and 200 come out as 300, 200, 100.
            return another.lastModify > this.lastModify ? 1 : another.lastModify == this.lastModify ? 0 : -1;
        }

        public boolean isCamera() {
            return isCamera;
        }
    }

    public PhotoListAdapter(Context context, int resource, final ProfileActivity activity) {
        super(context, resource);
        this.activity = activity;
        mGridView = (GridView) activity.findViewById(R.id.profile_info_head_photo);

        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // A twelfth of the heap limit, counted in bytes through sizeOf: with a 96 MB limit the
        // cache holds 8 MB, about 52 thumbnails of 200 by 200 at 4 bytes per pixel.
        final int cacheSize = maxMemory / 12;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number of items.
                return bitmap.getByteCount();
            }
        };

        File dir = new File(activity.getSDPath() + File.separator);
        //通过File遍历与Arraylist装载文件，第一项为相机入口
        ArrayList<CustomFilePathCompare> fileNames = new ArrayList<CustomFilePathCompare>();
        // The camera entry points at the placeholder drawable and is stamped with the current
        // time, so the descending sort places it ahead of files modified earlier.
        fileNames.add(new CustomFilePathCompare(System.currentTimeMillis(), Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.drawable.empty_photo), true));
        recursionFiles(dir, fileNames);
        //依lastModify排序，最新的在最前。
        Collections.sort(fileNames);
        addItems(fileNames);
        mGridView.setOnScrollListener(this);
    }

    /**
     * 把bitmap加入到memory cache中
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Only the first bitmap stored for a path is kept; later puts for the same key are
        // ignored.
        if (getBitmapFromMemoryCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * 从memory cache中取出bitmap
     */
    public Bitmap getBitmapFromMemoryCache(String key) {
        return mMemoryCache.get(key);
    }

    @Override
    public void addItems(ArrayList<CustomFilePathCompare> items) {
        mList.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public CustomFilePathCompare getItem(int position) {
        return mList.get(position);
    }

    /**
     * 显示图片缩略图，第一项为呼叫相機的初始图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(mResource, null);
        }
        ImageViewExt imageViewExt = (ImageViewExt) convertView.findViewById(R.id.head_photo_img);
        // The tag lets BitmapWorkerTask find this cell by path when decoding ends; a recycled cell
        // takes the new path, so a late task for the old path no longer matches it.
        imageViewExt.setTag(getItem(position).imageUri.getPath());
        // Shows a cached thumbnail at once or else the placeholder; decoding is left to
        // loadBitmaps.
        setImageView(getItem(position).imageUri.getPath(), imageViewExt);
        imageViewExt.setOnClickListener(new ImageOnclickListener(getItem(position)));
        return convertView;
    }

    /**
     * 打开相机或者裁剪图片
     */
    private class ImageOnclickListener implements View.OnClickListener {
        private final CustomFilePathCompare imageFile;

        public ImageOnclickListener(CustomFilePathCompare imageFile) {
            this.imageFile = imageFile;
        }

        @Override
        public void onClick(View v) {
            if (imageFile.isCamera()) {
                // The camera writes its picture to the file supplied by the activity, which
                // receives the result under TAKE_PHOTO.
                Uri outputFileUri = Uri.fromFile(activity.getOutputMediaFile());
                final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                activity.startActivityForResult(captureIntent, ProfileActivity.TAKE_PHOTO);
            } else {
                activity.cropPhoto(imageFile.imageUri);
            }
        }
    }

    private void recursionFiles(File dir, List<CustomFilePathCompare> fileNames) {
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, so the path
        // is then checked as a single file.
        if (files == null) {  // 不是目录时，按单个文件处理
            String fileName = dir.getName().toLowerCase();
            // Matching is by substring of the lower-cased name, so "a.JPG" and "b.png.bak" both
            // qualify, while a 40 KB photo does not.
            if (dir.length() > FILTER_FILE_LENGTH && dir.isFile() && (fileName.indexOf(".jpg") != -1 || fileName.indexOf(".png") != -1 || fileName.indexOf(".jpeg") != -1)) {
                fileNames.add(new CustomFilePathCompare(dir.lastModified(), Uri.fromFile(dir), false));
            }
            return;
        }
        // 遍历，目录下的所有文件
        for (int i = 0; files != null && i < files.length; i++) {
            String fileName = files[i].getName().toLowerCase();
            if (files[i].length() > FILTER_FILE_LENGTH && files[i].isFile() && (fileName.indexOf(".jpg") != -1 || fileName.indexOf(".png") != -1 || fileName.indexOf(".jpeg") != -1)) {//过滤文件尺寸小于50k的sdcard文件
                fileNames.add(new CustomFilePathCompare(files[i].lastModified(), Uri.fromFile(files[i]), false));
            } else if (files[i].isDirectory() && files[i].getName().indexOf(".") == -1) { //目录树中排除有"."的子目录
                recursionFiles(files[i], fileNames);
            }
        }
    }

    /**
     * 设置view，缓存中没有时显示默认图。
     */
    private void setImageView(String key, ImageViewExt view) {
        Bitmap bitmap = getBitmapFromMemoryCache(key);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(R.drawable.empty_photo);
        }

    }

    /**
     * 取得bitmap，同时保证不会OOM
     */
    public Bitmap getBitmapFromFile(String pathName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        options.inJustDecodeBounds = false;
        //限制图片长宽，避免OOM
        final int h = options.outHeight;
        final int w = options.outWidth;
        final int wsimple = (w / DISPLAY_WIDTH);
        final int hsimple = (h / DISPLAY_HEIGHT);
        // Takes the smaller of the two ratios: a 1000 by 800 image gives 5 and 4, is sampled by 4
        // to about 250 by 200, then extractThumbnail center-crops it to 200 by 200. A side under
        // 200 yields 0, which is raised to 1.
        options.inSampleSize = wsimple >= hsimple ? hsimple : wsimple;
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        // OPTIONS_RECYCLE_INPUT recycles the sampled bitmap once the cropped copy exists.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, DISPLAY_WIDTH, DISPLAY_HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Remembered so onScrollStateChanged can load the range visible when scrolling stops.
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;

        // Scroll-state callbacks arrive only once the user scrolls, so the first onScroll with
        // visible items performs the initial load.
        if (isFirstEnter && visibleItemCount > 0) {
            loadBitmaps(firstVisibleItem, visibleItemCount);
            isFirstEnter = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading only at rest avoids starting a task for every cell that passes during a fling.
        if (scrollState == SCROLL_STATE_IDLE) {
            loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
        }
    }

    private void loadBitmaps(int firstVisableItem, int visableItemCount) {
        // Any exception in the loop, such as from a position outside the list, is printed and ends
        // the pass; tasks already started keep running.
        try {
            for (int i = firstVisableItem; i < firstVisableItem + visableItemCount; i++) {
                String imageUrl = getItem(i).imageUri.getPath();

                Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
                if (bitmap == null) {
                    // One task per uncached visible path; repeated idle states before a task
                    // finishes can start several for the same path.
                    BitmapWorkerTask task = new BitmapWorkerTask();
                    task.execute(imageUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class BitmapWorkerTask extends AsyncTask<String, Void, Boolean> {

        private String imageUrl;

        private Bitmap bitMap;

        /**
         * 在后台读取图片。
         */
        @Override
        protected Boolean doInBackground(String... params) {
            imageUrl = params[0];
            Boolean needLoadBitMap = true;
            // Rechecked because another task may have cached this path meanwhile; false then makes
            // onPostExecute skip the update.
            if (getBitmapFromMemoryCache(imageUrl) != null) {
                needLoadBitMap = false;
            } else {
                bitMap = decodeBitmap(imageUrl);
                if (bitMap != null) {// 加入到内存缓存
                    addBitmapToMemoryCache(imageUrl, bitMap);
                }
            }
            return needLoadBitMap;
        }

        @Override
        protected void onPostExecute(Boolean needLoadBitmap) {
            super.onPostExecute(needLoadBitmap);

            if (needLoadBitmap) {
                // The cell is looked up by tag at completion, since it may have been recycled for
                // another path or scrolled away; no match or a failed decode leaves the
                // placeholder.
                ImageViewExt imageView = (ImageViewExt) mGridView.findViewWithTag(imageUrl);
                if (imageView != null && bitMap != null) {
                    imageView.setImageBitmap(bitMap);
                }
            }
        }

        private Bitmap decodeBitmap(String path) {
            return getBitmapFromFile(path);
        }
    }
}
