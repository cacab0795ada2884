/*
 * Lets a user write a new homework work or reopen an existing one, with a title, a 16:9 cropped
 * cover and a rich-text body that may hold local images, and submit it as a draft or as published.
 * When a "homeworkId" extra is present the work is fetched and shown, either editable or
 * read-only; otherwise empty fields are prepared. Submitting first rewrites the editor HTML so
 * that each local image tag becomes a numbered placeholder whose file path is recorded, then posts
 * title, body and cover in one request. If the server then answers with a work id, the recorded
 * images are uploaded one at a time in index order, each upload started from the previous
 * response, until an index of -1 ends the activity with a result.
 */
package com.mitarel.quketang.ui.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.a.a.a.a.StringUtils;

import com.androidquery.callback.AjaxStatus;
import com.dd.processbutton.iml.SubmitProcessButton;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.mitarel.listener.ResultCallback;
import com.mitarel.quketang.EdusohoApp;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Homework.HomeworkItem;
import com.mitarel.quketang.model.Homework.HomeworkSubmitResult;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.util.Const;
import com.mitarel.quketang.util.ImageFactory;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.util.StringUtil;
import com.mitarel.quketang.util.ViewUtils;
import com.mitarel.quketang.view.dialog.PopupDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.richeditor.RichEditor;

public class HomeworkSubmitActivity extends ActionBarBaseActivity {
    public static final String TAG = "HomeworkSubmitActivity";

    /**
     * Passed to loadImages only to pick the cover branch, which hands off to the crop library and
     * its own request codes.
     */
    private static final int REQUEST_CODE_PICK_COVER = 1021;
    /**
     * Request code for the plain system image picker whose result is inserted into the editor
     * body.
     */
    private static final int REQUEST_CODE_PICK_EDITOR_IMAGE = 1023;

    /**
     * Directory on external storage where images inserted into the editor are compressed and
     * saved, one file per insertion.
     */
    private static final String QUKETI_SDCARD_DIR = ImageFactory.getSDCardPath() + File.separator + "quketang";

    private SubmitProcessButton mSubmitBtn;
    private SubmitProcessButton mDraftSubmitBtn;
    private Button mInsertImgBtn;
    private LinearLayout bottomSubmitLayout;

    private LinearLayout titleAreaInnerLayout;
    private LinearLayout titleAreaOutLayout;
    private RelativeLayout titleAreaInnerRelativeLayout;
    /**
     * Scroll offset at which the title block is moved into the pinned outer container; set in
     * onWindowFocusChanged.
     */
    private int titleAreaLayoutTop;
    private ScrollView quScrollView;

    private EditText titleEditText;
    private TextView pickTextView;
    private ImageView coverImageView;
    private RichEditor editor;

    /**
     * Destination the crop writes to, a file named "cropped" in the cache dir; also passed to
     * ImageFactory to derive the compressed cover path.
     */
    private Uri mCoverUri;
    private Bitmap coverBitmap;
    /**
     * Compressed cover sent as the "file" part; it stays null until a crop succeeds, and preCheck
     * requires it for new works.
     */
    private File coverFile;
    private String workId;
    private int challengeId;
    private String challengeTitle;
    /**
     * Work loaded from the server; null for a new work, and when set its id is sent with the
     * upload.
     */
    private HomeworkItem homework;
    /**
     * Percentage shown at the start of each image upload; it begins at 15 and is then raised from
     * each server response.
     */
    private int progress = 15;

    private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    /**
     * Maps each placeholder, such as "*img*XX_1", to the 14-character file name cut from its image
     * tag.
     */
    private HashMap<String, String> uploadImageMap = new HashMap<String, String>();
    /**
     * Maps the same placeholders to the full local path of the image; uploadWebviewImages reads it
     * by index.
     */
    private HashMap<String, String> uploadImageFilePathMap = new HashMap<String, String>();
    boolean goBack = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_submit);
        initToolBar();
        setBackIcon(R.drawable.qkt_nav_back_icon);
        setInVisibleMenu();
        setTitle("提交作品");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The editor is detached from its children and destroyed before the reference is dropped,
        // then the cover bitmap is released and the editor image directory is handed to
        // ImageFactory.initTempDir.
        if(editor !=  null) {
            editor.removeAllViews();
            editor.destroy();
            editor = null;
        }
        freeBitmaps();
        System.gc();
        ImageFactory.initTempDir(QUKETI_SDCARD_DIR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar back arrow asks for confirmation; only button 2 of the dialog finishes the
        // activity, and other buttons leave it open.
        if(item.getItemId() == android.R.id.home){
            PopupDialog mPopupDialog = PopupDialog.createMuilt(mActivity, "系统提示", "确定放弃对当前作品的修改吗？", new PopupDialog.PopupClickListener(){
                @Override
                public void onClick(int button) {
                    if( button == 2) {
                        finish();
                        goBack = true;
                    }
                }
            });
            mPopupDialog.show();
            return goBack;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void handleCrop(int resultCode, Intent result) {
        // Reached through onActivityResult after the crop returns; the cropped image is read from
        // the crop output, shown, and compressed into a file whose path ImageFactory derives from
        // mCoverUri. Any failure while reading or compressing is swallowed, so coverFile keeps its
        // earlier value.
        if (resultCode == RESULT_OK && mCoverUri != null) {
            String path = null;
            try {
                coverBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Crop.getOutput(result));
                coverImageView.setImageBitmap(coverBitmap);

                path = ImageFactory.getCompressFilePath(mCoverUri, mContext);

                coverFile = new File(path);
                ImageFactory.compressBmpToFile(coverBitmap, coverFile);
                focusEditor();

            } catch (Exception e) {

            }

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {

        mSubmitBtn = (SubmitProcessButton) findViewById(R.id.submit_homework_btn);
        mDraftSubmitBtn = (SubmitProcessButton) findViewById(R.id.savedraft_homework_btn);
        bottomSubmitLayout = (LinearLayout) findViewById(R.id.submit_homework_layout);
        mInsertImgBtn = (Button) findViewById(R.id.insert_img_btn);
        titleEditText = (EditText) findViewById(R.id.homework_title);
        pickTextView = (TextView) findViewById(R.id.default_work_text);
        coverImageView = (ImageView) findViewById(R.id.default_work_cover);
        quScrollView = (ScrollView) findViewById(R.id.homework_submit_scrollview);
        titleAreaInnerLayout = (LinearLayout) findViewById(R.id.title_innertop_layout);
        titleAreaOutLayout = (LinearLayout) findViewById(R.id.title_outtop_layout);
        titleAreaInnerRelativeLayout = (RelativeLayout) findViewById(R.id.homework_detail_top_layout);
        editor = (RichEditor) findViewById(R.id.editor);
        editor.getSettings().setUseWideViewPort(true);
        editor.getSettings().setLoadWithOverviewMode(true);

        initWebViewEditor();
        focusEditor();

        // Both buttons stay hidden until it is known whether the work is new or, for an existing
        // one, until setWorkContent decides which of them apply.
        mSubmitBtn.setVisibility(View.INVISIBLE);
        mDraftSubmitBtn.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        workId = intent.getStringExtra("homeworkId");
        challengeId = intent.getIntExtra("challengeId", 0);
        challengeTitle = intent.getStringExtra("challengeTitle");
        // A non-empty "homeworkId" extra means an existing work. Otherwise the title defaults to
        // the challenge title joined to the user name, e.g. "Sketch" and "user1" give
        // "Sketch_user1".
        if(!TextUtils.isEmpty(workId)) {
            setTitle("我的作品");
            loadHomework();
        } else {
            mSubmitBtn.setVisibility(View.VISIBLE);
            mDraftSubmitBtn.setVisibility(View.VISIBLE);
            editor.setEditorHeight(150);
            if(StringUtils.isEmpty(editor.getHtml())){
                editor.setPlaceholder("输入作品介绍或插入作品图片");
            }

            if(app.loginUser != null && app.loginUser.name != null) {
                titleEditText.setText(challengeTitle + "_" + app.loginUser.name);
            }
        }
        eventsBind();
    }

    /**
     * Focus is requested both normally and as if from touch, so the editor takes input after the
     * cover crop and before an image insert.
     */
    private void focusEditor(){
        editor.requestFocus();
        editor.setSelected(true);
        editor.requestFocusFromTouch();
    }

    /**
     * Double quotes become single quotes first, so the regex only has to match the single-quoted
     * form. Each image tag with alt 'worksimg' is replaced by "*img*XX_" plus a running count from
     * 1, and both maps get an entry under that key, so the Nth image in the HTML becomes upload
     * index N. Null HTML gives an empty string.
     */
    private String handleHtmlContent(String html) {
        if(html == null){
            return "";
        }

        html = html.replaceAll("\"", "'");
        //*img*<img src='/mnt/sdcard/quketang/1444154750.jpg'alt='worksimg'>*img*<img src='/mnt/sdcard/quketang/1444154784.jpg'alt='worksimg'>
        String imgregex = "<img[^s]+src='[^']+'[^a]+alt='worksimg'>";
        Pattern p = Pattern.compile(imgregex);
        Matcher m = p.matcher(html);
        int count = 0;

        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            count++;
            m.appendReplacement(sb, "*img*" + "XX_" + count);
            String group = m.group();

            int indexLastSeparator = group.lastIndexOf("/");
            // Example with group "<img src='/x/y/1234567890.jpg'alt='worksimg'>": the name is the
            // 14 characters after the last slash, "1234567890.jpg", and the path runs from the
            // first quote to the end of ".jpg", giving "/x/y/1234567890.jpg". Tags whose last
            // slash sits before index 10 get a placeholder but no map entry.
            if(indexLastSeparator >= 10) {
                String img = group.substring(indexLastSeparator + 1, indexLastSeparator + 15);
                String imgPath = group.substring(group.indexOf("'") + 1, group.lastIndexOf(".jpg'") + 4);
                uploadImageMap.put("*img*" + "XX_" + count, img);
                uploadImageFilePathMap.put("*img*" + "XX_" + count, imgPath);
            }
        }
        // The text after the last match is appended, so the body around the placeholders is sent
        // unchanged.
        m.appendTail(sb);
        return sb.toString();
    }

    private void loadHomework() {
        // Fetches the work by id. A parsed result fills the fields and loads the cover from its
        // URL into the cover view; a null parse only shows a message.
        RequestUrl reqUrl = app.bindUrl("Homework/getHomeworkById", true);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("homeworkId", workId);
        reqUrl.setParams(params);
        mActivity.ajaxPost(false, reqUrl, new ResultCallback() {
            @Override
            public void callback(String url, String data, AjaxStatus ajaxStatus) {
                homework = app.gson.fromJson(data, new TypeToken<HomeworkItem>(){}.getType());
                if(homework == null){
                    mActivity.longToast("作品不存在");
                } else {
                    setWorkContent(homework);
                    ImageLoader.getInstance().displayImage(homework.cover, coverImageView, ImageUtil.getCoverOptions());
                }
            }
        });
    }

    private void setWorkContent(HomeworkItem item) {
        titleEditText.setText(item.title);

        editor.getSettings().setJavaScriptEnabled(true);
        editor.getSettings().setDefaultTextEncodingName("UTF-8");
        editor.getSettings().setUseWideViewPort(true);
        editor.setEditorFontColor(0x4f331a);
        editor.setEditorFontSize(14);

        // An isComment of 0 keeps the work editable with its HTML in the editor, and draft works
        // also keep the draft button. Any other value shows the content read-only through loadData
        // and hides the submit bar.
        if(item.isComment == 0) {
            editor.setHtml(item.content);
            if (item.status != null && item.status.equals("draft")) {
                mDraftSubmitBtn.setVisibility(View.VISIBLE);
                mDraftSubmitBtn.setText("保存草稿");
            } else {
                mDraftSubmitBtn.setVisibility(View.GONE);
            }
            mSubmitBtn.setVisibility(View.VISIBLE);
            mSubmitBtn.setText("发布作品");
            bottomSubmitLayout.setVisibility(View.VISIBLE);
        } else {
            bottomSubmitLayout.setVisibility(View.GONE);
            editor.loadData(ViewUtils.getWebviewAdaptableContent(item.content), "text/html; charset=UTF-8", null);
        }
    }

    private void eventsBind() {
        // The cover hint text and the cover image both open the cover picker; the insert button
        // focuses the editor first so the picked image lands in it.
        pickTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImages(REQUEST_CODE_PICK_COVER);
            }
        });
        coverImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImages(REQUEST_CODE_PICK_COVER);
            }
        });
        mInsertImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusEditor();
                loadImages(REQUEST_CODE_PICK_EDITOR_IMAGE);
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // preCheck returns true when something is missing, so the upload runs only on
                // false; the body is converted again here and the maps are refilled under the same
                // keys.
                if (!preCheck()) {
                    uploadContentAndCover(handleHtmlContent(editor.getHtml()), "normal", mSubmitBtn);
                }
            }
        });

        mDraftSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!preCheck()) {
                    uploadContentAndCover(handleHtmlContent(editor.getHtml()), "draft", mDraftSubmitBtn);
                }
            }
        });

        // Pins the title block: once the view has scrolled past titleAreaLayoutTop the inner block
        // moves into the outer container, and it moves back when scrolled above it. The parent
        // checks allow one move per crossing.
        quScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged()
            {
                if(quScrollView.getScrollY() >= titleAreaLayoutTop){
                    if (titleAreaInnerRelativeLayout.getParent() != titleAreaOutLayout) {
                        titleAreaInnerLayout.removeView(titleAreaInnerRelativeLayout);
                        titleAreaOutLayout.setVisibility(View.VISIBLE);
                        titleAreaOutLayout.addView(titleAreaInnerRelativeLayout);
                    }
                } else {
                    if(titleAreaInnerRelativeLayout.getParent() != titleAreaInnerLayout) {
                        titleAreaOutLayout.removeView(titleAreaInnerRelativeLayout);
                        titleAreaOutLayout.setVisibility(View.GONE);
                        titleAreaInnerLayout.addView(titleAreaInnerRelativeLayout);
                    }
                }
            }
        });
    }

    /**
     * Returns true, after a toast, at the first missing item: an empty title, no cover file for a
     * new work, or a body that is empty after placeholder conversion. A loaded work may keep its
     * existing cover.
     */
    private boolean preCheck() {
        boolean ret = false;
        if (TextUtils.isEmpty(titleEditText.getText().toString())) {
            ret = true;
            mActivity.longToast("请输入作品标题");
        } else if(coverFile == null && homework == null) {
            ret = true;
            mActivity.longToast("请上传作品封面图片");
        } else if(TextUtils.isEmpty(handleHtmlContent(editor.getHtml()))) {
            ret = true;
            mActivity.longToast("请填写作品内容");
            focusEditor();
        }
        return ret;
    }

    //Pop-up picture selector
    private void loadImages(int requestCode) {
        // Editor images use the system picker; the cover uses the crop library's picker, whose
        // result arrives with Crop.REQUEST_PICK.
        if(requestCode == REQUEST_CODE_PICK_EDITOR_IMAGE) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, requestCode);
        } else {
            // 选择图片
            Crop.pickImage(this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored for every request code.
        if (resultCode == RESULT_OK && data != null) {
            Uri selectedImg;
            String imgPath;
            Bitmap bitmap;
            switch (requestCode) {

                case Crop.REQUEST_PICK:
                    pickCover(data.getData());
                    break;
                case REQUEST_CODE_PICK_EDITOR_IMAGE:
                    selectedImg = data.getData();

                    Log.i("---insertImage--start-", "--REQUEST_CODE_PICK_EDITOR_IMAGE--");

                    // The file name is the current time in whole seconds, e.g. 1234567890.jpg,
                    // which is the 14-character name handleHtmlContent cuts from the tag.
                    String dir = QUKETI_SDCARD_DIR + File.separator;
                    String savePath = dir + System.currentTimeMillis() / 1000 + ".jpg";

                    File file = new File(dir);
                    if (file == null || !file.exists()) {
                        try {
                            ImageFactory.createSDDir(dir);
                        } catch (IOException ex) {
                            Log.e("---Quketang-", "-- HomeworkSubmit Exception--");
                        }
                    }
                    // The picked image is compressed, saved to savePath and recycled; the editor
                    // then refers to the saved local path with alt "worksimg", the marker
                    // handleHtmlContent searches for.
                    bitmap = ImageFactory.compressImageFromFile(selectedImg, mContext);
                    ImageFactory.compressAndSaveBitmapToSDCard(bitmap, savePath);
                    bitmap.recycle();
                    editor.insertImage(savePath, "worksimg");
                    hideKeyBoard();
                    Log.i("---insertImage--end-", "--REQUEST_CODE_PICK_EDITOR_IMAGE--");
                    break;
                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, data);
                    break;
            }
        }
    }

    //edit screen cover
    private void pickCover(Uri uri) {
        // Crops into a fixed cache file at a 16:9 aspect; the result comes back with
        // Crop.REQUEST_CROP and goes on to handleCrop.
        mCoverUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(uri, mCoverUri).withAspect(16, 9).start(this);
    }

    public void uploadContentAndCover(String content, final String submitType, final SubmitProcessButton mButton) {
        // Inputs stay locked while the request runs; the error callback unlocks them again.
        setInputsEnabled(false, mButton);
        editor.setFocusable(false);
        mButton.setProgress(10);
        RequestUrl reqUrl = app.bindUrl("Homework/uploadHomeworkContent", true);

        Map<String, Object> params = reqUrl.getFileParams();
        params.put("title", titleEditText.getText().toString().trim());
        params.put("content", content);
        params.put("challengeId", challengeId);
        params.put("channel", "android");
        params.put("token", StringUtil.genUploadToken(app.loginUser.id));
        // isDraft is true only for the submit type "draft", and homeworkId is sent only when a
        // work was loaded.
        params.put("isDraft", submitType.equals("draft"));
        if(homework != null) {
            params.put("homeworkId", homework.id);
        }
        // Cover size and file are sent only after a successful crop in this session; otherwise the
        // request carries no cover.
        if(coverFile != null &&  coverBitmap != null){
            params.put("width", coverBitmap.getWidth());
            params.put("height", coverBitmap.getHeight());
            params.put("file", coverFile);
        }

        mActivity.ajaxPostByLoding(reqUrl, new ResultCallback(){

            @Override
            public void callback(String url, String data, AjaxStatus ajaxStatus) {
                try {
                    HomeworkSubmitResult result = mActivity.gson.fromJson(data, new TypeToken<HomeworkSubmitResult>(){}.getType());
                    if(result == null){
                        mActivity.longToast("作品提交未成功");
                    } else if(result.index == -1) {
                        mButton.setProgress(100);
                        finishBack(result.homeworkId, submitType);
                    } else if(result.homeworkId > 0) {
                        uploadWebviewImages(result.homeworkId, 1, submitType, mButton);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }

            @Override
            public void error(String url, AjaxStatus ajaxStatus){
                // The content was not taken, so the inputs are unlocked for another try.
                setInputsEnabled(true, mButton);
                // Restores touch focus that setFocusable(false) removed when the upload started.
                editor.setFocusableInTouchMode(true);
                mButton.setProgress(0);
                mActivity.setProgressBarIndeterminateVisibility(false);
            }
        });
    }

    /** Locks or unlocks the content editor, the title, the cover and the buttons. */
    private void setInputsEnabled(boolean enabled, SubmitProcessButton button) {
        editor.setEnabled(enabled);
        editor.setClickable(enabled);
        button.setEnabled(enabled);
        mInsertImgBtn.setEnabled(enabled);
        titleEditText.setEnabled(enabled);
        pickTextView.setEnabled(enabled);
        coverImageView.setEnabled(enabled);
    }

    /**
     * Uploads the image recorded under the given index, then waits for the response before
     * choosing the next index, so uploads run strictly one after another. After the bar is set, it
     * returns early when no images are recorded, the id or index is 0, the index has no path, or
     * the bitmap cannot be decoded.
     */
    public void uploadWebviewImages(final int homeworkId, final int index, final String submitType, final SubmitProcessButton mButton) {
        mButton.setProgress(progress);
        if(uploadImageFilePathMap.size() == 0 || homeworkId == 0 || index == 0){
            return ;
        }

        // Keys follow the pattern from handleHtmlContent, e.g. index 2 reads "*img*XX_2".
        String imgPath = uploadImageFilePathMap.get("*img*" + "XX_" + index);
        if(StringUtils.isEmpty(imgPath)){
            return;
        }
        File imgFile = new File(imgPath);
        Bitmap bitmap = ImageFactory.getBitmap(imgPath);

        if(imgFile == null || bitmap == null){
            return ;
        }
        if(bitmap != null){

            RequestUrl reqUrl = app.bindUrl("Homework/uploadHomeworkImg", true);

            Map<String, Object> params = reqUrl.getFileParams();
            params.put("homeworkId", homeworkId);
            params.put("index", index);
            params.put("width", bitmap.getWidth());
            params.put("height", bitmap.getHeight());
            params.put("file", imgFile);
            params.put("channel", "android");
            params.put("token", StringUtil.genUploadToken(app.loginUser.id));
            params.put("isDraft", submitType.equals("draft"));

            mActivity.ajaxPost(false, reqUrl, new ResultCallback(){

                @Override
                public void callback(String url, String data, AjaxStatus ajaxStatus) {
                    try {
                        HomeworkSubmitResult result = mActivity.gson.fromJson(data, new TypeToken<HomeworkSubmitResult>(){}.getType());
                        if(result == null){
                            mActivity.longToast("作品提交未成功");
                        } else if(result.index == -1) {
                            mButton.setProgress(100);
                            finishBack(homeworkId, submitType);
                        } else if(uploadImageFilePathMap.size() > result.index) {
                            // Integer division, e.g. index 1 of 3 images gives 100 / 3 = 33.
                            progress = (result.index * 100) / uploadImageFilePathMap.size();
                            uploadWebviewImages(homeworkId, result.index + 1, submitType, mButton);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }

                @Override
                public void error(String url, AjaxStatus ajaxStatus){
                    mActivity.setProgressBarIndeterminateVisibility(false);
                }
            });
        }
    }

    private void finishBack(int homeworkId, String status) {
        // Stores the status in the shared cache map under "workStatus_" plus the id, e.g.
        // "workStatus_42", and returns the id and status to the caller with
        // Const.HOMEWORK_SUBMIT_SUCCESS.
        EdusohoApp.getCacheMap().put("workStatus_" + homeworkId, status);
        Intent intent = new Intent();
        intent.putExtra("homeworkId", homeworkId);
        intent.putExtra("workStatus", status);
        mActivity.setResult(Const.HOMEWORK_SUBMIT_SUCCESS, intent);
        finish();
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editor.getWindowToken(), 0); //After insert the picture prevents the keyboard from jutting out .
    }

    public void initWebViewEditor(){
        // Automatic image loading is turned on only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            editor.getSettings().setLoadsImagesAutomatically(true);
        } else {
            editor.getSettings().setLoadsImagesAutomatically(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            // The bottom edge is read when the window gains focus, after layout, so scrolling past
            // it pins the title block.
            titleAreaLayoutTop = titleAreaInnerLayout.getBottom();
        }
    }

    private void freeBitmaps() {

        // Only the cover bitmap is recycled here; editor images are recycled right after they are
        // saved.
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
        }
    }
}
