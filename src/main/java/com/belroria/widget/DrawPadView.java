/*
 * Shows one drawing-pad page as stacked layers: a white-board image and a document image inside a
 * ScrollView, with a text layer and a stroke layer added over them. attach() registers the view
 * with the event bus and, on the first attach while DrawPadManager has a current page, builds the
 * two drawing layers, replays the page's stored draw messages into them and posts message 101. All
 * later layout work runs in the handler, keyed by message code: 101 first layout, 105 and 106 page
 * switch, 107 show a downloaded document, 108 show the default bitmap, 109 ask the listener to
 * redraw, 103 and 104 refresh, 102 scroll. Content height for a word document is scaleRatio times
 * the view width. The scroll offset is scrollRatio times the part of that height that does not fit
 * in the view.
 */
package com.belroria.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.belroria.core.base.util.DimensionUtils;
import com.belroria.core.base.util.ImageUtils;
import com.belroria.core.base.util.LogUtils;
import com.belroria.download.DocumentLoader;
import com.belroria.download.PathRecord;
import com.belroria.core.drawpad.model.DrawMessage;
import com.belroria.core.drawpad.model.DrawPadManager;
import com.belroria.core.drawpad.model.DrawPageInfo;
import com.belroria.core.drawpad.type.DrawMsgInfoType;
import com.belroria.core.drawpad.type.DrawPadPageType;
import com.belroria.core.drawpad.type.DrawPadType;
import com.belroria.net.session.DrawPadSession;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 画板界面UI层
 */
public class DrawPadView extends RelativeLayout {
    private static final String TAG = DrawPadSession.class.getSimpleName();
    //是否被初始化过。
    private static boolean initialized = false;
    //是否已注册到事件总线
    private boolean attached;
    /**
     * Static, so the last constructor or setActiveId call writes it for every DrawPadView
     * instance.
     */
    public static int activeId = 0;
    //声明一个线程池
    BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(1000);//使用有界队列 
    /**
     * Two core threads. Extra threads, up to six, start only once the 1000-slot queue is full, and
     * a task submitted while both are full is rejected. An idle extra thread is kept for one day.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 6, 1, TimeUnit.DAYS, workQueue);
    //界面视图声明
    private ScrollView scrollView;
    private RelativeLayout contentLayout;
    /**
     * Added beside the ScrollView rather than inside it, so it does not move with the scrolled
     * content. It starts hidden.
     */
    private PageImageView backgroundImage;
    /**
     * Holds the bitmap that BitmapProvider returns for the page type. It is sized to the view, not
     * to the document height, and is shown only for non-document pads.
     */
    private PageImageView whiteBoardImage;
    /**
     * Holds the decoded document page. For a word document it is sized to the scaled content
     * height, so it can be taller than the view and scrolled.
     */
    private PageImageView documentImage;
    /**
     * Text layer. It is null until initDrawViews runs and again after destroy, and the handler
     * drops every message while it or drawView is null.
     */
    private TextBoardView whiteBoard;
    /**
     * Stroke and eraser layer. It always gets the same width and height as whiteBoard so the two
     * layers stay aligned.
     */
    private DrawView drawView;
    private BitmapProvider bitmapProvider;
    private WhiteBoardListener whiteBoardListener;
    /**
     * Shown in place of the document only when a download fails (message 108).
     */
    public Bitmap defaultBitmap = null;
    //默认的高宽比
    double RATIO_CONSTANT = 1.4148681163787842;
    //当前控件的高度与宽度比
    double scaleRatio = RATIO_CONSTANT;

    /**
     * 各构造函数均初始化视图
     */
    public DrawPadView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Also writes the static activeId before the views are built.
     */
    public DrawPadView(Context context, int activeId) {
        super(context);
        DrawPadView.activeId = activeId;
        initViews();
    }

    public DrawPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DrawPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * 初始化试图，设置scrollView，relativeLayout，imageView，ontouch，click等事件
     */
    private void initViews() {
        // initialized is static, so creating any new instance makes the next attach on any
        // instance rebuild its drawing layers.
        initialized = false;
        attached = false;
        //实例化srcollview
        scrollView = new ScrollView(getContext());
        //设置不可获取焦点
        scrollView.setFocusable(false);
        //set the touch mode for views.
        scrollView.setFocusableInTouchMode(false);
        //拦截所有触摸事件
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch here stops the ScrollView from scrolling under a finger.
                // The visible part of the page changes only through contentLayout.scrollTo calls
                // in this class.
                return true;
            }
        });
        // LayoutParams here and below is the RelativeLayout nested class inherited by this view.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(params);
        //最终的view加载到PadView的根节点下
        addView(scrollView);
        //实例化backgroundImage，并设置了参数
        backgroundImage = new PageImageView(getContext());
        LayoutParams backgroundImageLayoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        backgroundImage.setLayoutParams(backgroundImageLayoutParams);
        //把背景图加载到PadView上
        addView(backgroundImage);
        // backgroundImage exists from this point on, so hideBackground's null check always passes
        // when it is called here.
        hideBackground();
        //实例化relativelayout，并设置宽的高
        contentLayout = new RelativeLayout(getContext());
        LayoutParams contentLayoutLayoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentLayoutLayoutParams);
        contentLayout.setBackgroundResource(android.R.color.white);
        // The two image views are added to contentLayout now. whiteBoard and drawView are added
        // only in message 101, after them, so they are drawn on top of the images.
        scrollView.addView(contentLayout);
        //实例化whiteboardImg，设置宽的高
        whiteBoardImage = new PageImageView(getContext());
        LayoutParams whiteBoardImageLayoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        whiteBoardImage.setLayoutParams(whiteBoardImageLayoutParams);
        //使图像绘制充满横向及纵向
        whiteBoardImage.setScaleType(ImageView.ScaleType.FIT_XY);
        contentLayout.addView(whiteBoardImage);
        //实例化documentImg，并设置宽的高
        documentImage = new PageImageView(getContext());
        LayoutParams documentImageLayoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        documentImage.setLayoutParams(documentImageLayoutParams);
        //添加documentImageView
        contentLayout.addView(documentImage);
        //图上layout设置onClick事件
        contentLayout.setOnClickListener(new OnClickListener() {
            // Clicks on the content are forwarded only if a listener has been set with
            // setWhiteBoardListener.
            @Override
            public void onClick(View v) {
                LogUtils.log("drawLayout", "setOnClickListener(View view, MotionEvent motionEvent)");
                if (DrawPadView.this.whiteBoardListener != null) {
                    whiteBoardListener.onClick(v);
                }
            }
        });
    }

    /**
     * 初始化各个试图
     */
    private void initDrawViews() {
        //按默认比例计算高度
        double defaultRatioConstant = 1.4149338006973267;
        // The canvases are sized from the current view width. For example, a width of 720 gives a
        // default height of about 1018.75, and DimensionUtils.toSize turns both values into sizes.
        double defaultPicHeight = defaultRatioConstant * getWidth();
        //获取当前场景对象
        DrawPageInfo drawPageInfo = DrawPadManager.getInstance().currentPage;
        int width = DimensionUtils.toSize(getWidth());
        int height = DimensionUtils.toSize(defaultPicHeight);
        whiteBoard = new TextBoardView(getContext(), width, height);
        // drawView takes the page's pad type at creation. Message 101 sets it again through
        // setPadType.
        drawView = new DrawView(getContext(), width, height, drawPageInfo.padType);
        // The replay must follow the creation of both layers, because it draws straight into them.
        redrawHistory();
        //发送初始化消息
        Message message = handler.obtainMessage();
        message.what = 101;
        message.obj = drawPageInfo;
        handler.sendMessage(message);
    }


    private void redrawHistory() {
        //重绘当前场景的历史绘图数据
        DrawPageInfo drawPageInfo = DrawPadManager.getInstance().currentPage;
        // Stored messages are looked up by pad type and page id, so each page of each pad replays
        // only its own history.
        List<DrawMessage> list = DrawPadManager.getInstance().messageStore
                .getMessages(drawPageInfo.padType, drawPageInfo.pageId);
        // A null or empty history leaves both new layers blank.
        if (list != null && list.size() > 0) {
            // Messages are replayed in stored order. A clear wipes both layers, so only later
            // messages stay visible: line, clear, text shows just the text. Messages of any other
            // type are skipped.
            for (DrawMessage pageInfo : list) {
                if (pageInfo.type == DrawMsgInfoType.DrawMsgInfoTypeClear) {
                    //如果是清空消息，把本地画板也跟着清空了
                    whiteBoard.clear();
                    drawView.clear();
                } else if (pageInfo.type == DrawMsgInfoType.DrawMsgInfoTypeLine) {
                    // prepare() is called on each message before it is drawn, and for every
                    // drawable type.
                    pageInfo.prepare();
                    drawView.drawLine(pageInfo);
                } else if (pageInfo.type == DrawMsgInfoType.DrawMsgInfoTypeEraser) {
                    pageInfo.prepare();
                    drawView.drawEraser(pageInfo);
                } else if (pageInfo.type == DrawMsgInfoType.DrawMsgInfoTypeText) {
                    pageInfo.prepare();
                    whiteBoard.drawText(pageInfo);
                }
            }
        }
    }

    public void setActiveId(int activeId) {
        DrawPadView.activeId = activeId;
        // Changing the id also attaches the view, which registers it on the event bus and may
        // build the drawing layers.
        this.attach();
    }

    public boolean isAttached() {
        return attached;
    }


    /**
     * 根据文档图片的实际像素和设备比例调整
     * @param imageWidth  图片的宽
     * @param imageHeight 图片的高
     * @return boolean
     * @Description NOTE:图片尺寸和对应的scollview最大长度初始化
     */
    public boolean initForWordSize(int imageWidth, int imageHeight) {
        LogUtils.log("initDrawPadInfoByDownloadWord,imageWidth:" + imageWidth + ";imageHeight:" + imageHeight);
        boolean result = false;
        // A zero or negative image size changes nothing and returns false. Message 107 then does
        // not set the decoded bitmap.
        if (imageWidth > 0 && imageHeight > 0) {
            //获取drawPageInfo的对象实例
            DrawPageInfo drawPageInfo = DrawPadManager.getInstance().currentPage;
            int width = getWidth();
            int height = getHeight();
            int top = 0;
            //在word类型下调整宽，高和滑动窗口的位置
            if (drawPageInfo.fileType.equals("word") && drawPageInfo.padType == DrawPadType.DrawPadTypeDocument) {
                Log.d("", "width:" + width);
                // This ratio is kept and reused by updateSize and by the handler. Example: an 800
                // by 1600 image gives 2.0. With a width of 720 the height is 1440, and with a view
                // height of 1000 and a scrollRatio of 0.5 the top is (1440 - 1000) * 0.5 = 220.
                scaleRatio = (double) imageHeight / (double) imageWidth;
                height = (int) (scaleRatio * width);
                if (drawPageInfo.scrollable) {
                    top = (int) (drawPageInfo.scrollRatio * (height - getHeight()));
                }
            }
            // The white-board and background images always get the view height. Only the document
            // image and the two drawing layers take the scaled height.
            LayoutParams whiteBoardImageLayoutParams = new LayoutParams(width, getHeight());
            whiteBoardImage.setLayoutParams(whiteBoardImageLayoutParams);
            LayoutParams drawBackgroundImageLayoutParams = new LayoutParams(width, getHeight());
            backgroundImage.setLayoutParams(drawBackgroundImageLayoutParams);
            LayoutParams documentImageLayoutParams = new LayoutParams(width, height);
            documentImage.setLayoutParams(documentImageLayoutParams);
            LayoutParams whiteBoardLayoutParams = new LayoutParams(width, height);
            // whiteBoard and drawView are used here without null checks, so this must only run
            // after initDrawViews has created them.
            whiteBoard.setLayoutParams(whiteBoardLayoutParams);
            LayoutParams drawViewLayoutParams = new LayoutParams(width, height);
            drawView.setLayoutParams(drawViewLayoutParams);
            // The scroll is applied to contentLayout itself, and only when it differs from the
            // current offset.
            if (contentLayout.getScrollY() != top) {
                contentLayout.scrollTo(0, top);
            }
            whiteBoard.invalidate();
            drawView.invalidate();
            invalidate();
            result = true;
        }
        return result;
    }


    /**
     * 释放图片资源
     */
    public void releaseBitmap() {
        // Clearing the static initialized flag makes the next attach build the drawing layers
        // again.
        initialized = false;
        attached = false;
        //当defaultBitmap没被回收
        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
        }
        // A later failed download (message 108) must not show the recycled bitmap.
        defaultBitmap = null;
    }


    /**
     * 更新屏幕尺寸
     * @param currentWidth  屏宽
     * @param currentHeight 屏高
     */
    public void updateSize(int currentWidth, int currentHeight) {
        LogUtils.log("initChangedScreen", "currentWidth:" + currentWidth + ";currentHeight:" + currentHeight);
        int top = 0;
        // currentHeight and currentWidth are used instead of getHeight and getWidth, so the new
        // size applies before the view itself has been re-measured.
        int height = currentHeight;
        int width = currentWidth;
        DrawPageInfo drawPageInfo = DrawPadManager.getInstance().currentPage;
        // With no current page, every layer simply takes the given screen size and the scroll goes
        // back to 0.
        if (drawPageInfo != null) {
            if (drawPageInfo.fileType.equals("word") && drawPageInfo.padType == DrawPadType.DrawPadTypeDocument) {
                Log.d("", "width:" + width);
                // scaleRatio keeps the ratio from the last initForWordSize call, or the default
                // ratio if no document has been measured yet.
                height = (int) (scaleRatio * width);
                if (drawPageInfo.scrollable) {
                    top = (int) (drawPageInfo.scrollRatio * (height - currentHeight));
                }
            }
        }
        // Each view is null-checked because this can run before attach has built the layers or
        // after destroy has cleared them. contentLayout is never set to null, so it is not
        // checked.
        if (whiteBoardImage != null) {
            LayoutParams whiteBoardImageLayoutParams = new LayoutParams(width, currentHeight);
            whiteBoardImage.setLayoutParams(whiteBoardImageLayoutParams);
        }
        if (backgroundImage != null) {
            LayoutParams drawBackgroundImageLayoutParams = new LayoutParams(width, currentHeight);
            backgroundImage.setLayoutParams(drawBackgroundImageLayoutParams);
        }
        if (documentImage != null) {
            LayoutParams documentImageLayoutParams = new LayoutParams(width, height);
            documentImage.setLayoutParams(documentImageLayoutParams);
        }
        if (whiteBoard != null) {
            LayoutParams whiteBoardLayoutParams = new LayoutParams(width, height);
            whiteBoard.setLayoutParams(whiteBoardLayoutParams);
        }
        if (drawView != null) {
            LayoutParams drawViewLayoutParams = new LayoutParams(width, height);
            drawView.setLayoutParams(drawViewLayoutParams);
        }
        if (contentLayout.getScrollY() != top) {
            contentLayout.scrollTo(0, top);
        }
        if (whiteBoard != null) {
            whiteBoard.invalidate();
        }
        if (drawView != null) {
            drawView.invalidate();
        }
        invalidate();
    }


    /**
     * 释放资源，实例置为null
     */
    public void destroy() {
        attached = false;
        try {
            // The event bus is unregistered first. Any exception in the steps below is printed,
            // and the remaining steps of this block are then skipped.
            a.a.a.EventBus.getDefault().unregister(this);
            if (whiteBoard != null) {
                whiteBoard.clear();
                whiteBoard.release();
            }
            if (drawView != null) {
                drawView.clear();
                drawView.release();
            }
            if (contentLayout != null) {
                // Only the views inside contentLayout are removed. scrollView and backgroundImage
                // stay attached to this view.
                contentLayout.removeView(whiteBoardImage);
                contentLayout.removeView(documentImage);
                contentLayout.removeView(whiteBoard);
                contentLayout.removeView(drawView);
            }
            //release imageViews.
            whiteBoardImage = null;
            documentImage = null;
            // With whiteBoard and drawView null, the handler ignores every later message.
            whiteBoard = null;
            drawView = null;
            // Because the flag is reset, a later attach with a current page runs initDrawViews
            // again.
            initialized = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册事件总线并初始化界面
     */
    public void attach() {
        // The flag is set before any check, so it is true even when there is no current page and
        // no layers are built.
        attached = true;
        // 先注销再注册，避免重复注册
        a.a.a.EventBus.getDefault().unregister(this);
        a.a.a.EventBus.getDefault().register(this);
        //当前场景存在且未初始化过时，创建界面
        if (DrawPadManager.getInstance().currentPage != null) {
            // The static flag makes the build happen once across all instances until initViews,
            // releaseBitmap or destroy resets it.
            if (!initialized) {
                initialized = true;
                initDrawViews();
            }
        }
    }

    /**
     * 隐藏背景图并设置背景界面
     */
    public void hideBackground() {
        if (backgroundImage != null) {
            // Both a transparent background and INVISIBLE are set. The view keeps its layout space
            // but draws nothing.
            backgroundImage.setBackgroundResource(android.R.color.transparent);
            backgroundImage.setVisibility(View.INVISIBLE);
        }
    }

    public BitmapProvider getBitmapProvider() {
        return bitmapProvider;
    }

    public void setDefaultBitmap(Bitmap defaultBitmap) {
        this.defaultBitmap = defaultBitmap;
    }

    public void setWhiteBoardListener(WhiteBoardListener whiteBoardListener) {
        this.whiteBoardListener = whiteBoardListener;
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
    }


    /**
     * Every change to the layer views happens inside this handler. Download callbacks do not touch
     * the views themselves; they post message codes here instead.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before initDrawViews or after destroy are dropped here,
            // including queued download results.
            if (whiteBoard == null || drawView == null) {
                //绘制视图还未创建
                return;
            }
            switch (msg.what) {
                case 101:
                    //初始化界面
                    LogUtils.log(TAG, "初始化界面");
                    // msg.obj must be a DrawPageInfo with a non-null fileType, and a
                    // BitmapProvider must already be set through setBitmapProvider.
                    DrawPageInfo drawPageInfo = (DrawPageInfo) msg.obj;
                    // Before any resize, every layer gets the view height and a top of 0.
                    int height = DrawPadView.this.getHeight();
                    int top = 0;
                    if (drawPageInfo.fileType.equals("word")
                            && drawPageInfo.padType == DrawPadType.DrawPadTypeDocument) {
                        // Until message 107 has measured a document, scaleRatio is the default
                        // ratio.
                        height = (int) (scaleRatio * DrawPadView.this.getWidth());
                        if (drawPageInfo.scrollable) {
                            top = (int) ((height - DrawPadView.this.getHeight()) * drawPageInfo.scrollRatio);
                        }
                    }
                    LayoutParams whiteBoardImageLayoutParams = new LayoutParams(
                            DrawPadView.this.getWidth(), DrawPadView.this.getHeight());
                    whiteBoardImage.setLayoutParams(whiteBoardImageLayoutParams);
                    LayoutParams drawBackgroundImageLayoutParams = new LayoutParams(
                            DrawPadView.this.getWidth(), DrawPadView.this.getHeight());
                    backgroundImage.setLayoutParams(drawBackgroundImageLayoutParams);
                    LayoutParams documentImageLayoutParams = new LayoutParams(
                            DrawPadView.this.getWidth(), height);
                    documentImage.setLayoutParams(documentImageLayoutParams);
                    LayoutParams whiteBoardLayoutParams = new LayoutParams(
                            DrawPadView.this.getWidth(), height);
                    whiteBoard.setLayoutParams(whiteBoardLayoutParams);
                    // The pad type is applied to drawView again before the layers are shown.
                    drawView.setPadType(drawPageInfo.padType);
                    LayoutParams drawViewLayoutParams = new LayoutParams(
                            DrawPadView.this.getWidth(), height);
                    drawView.setLayoutParams(drawViewLayoutParams);
                    //设置白板背景图
                    whiteBoardImage
                            .setImageBitmap(getBitmapProvider().getBitmap(drawPageInfo.pageType));
                    if (drawPageInfo.padType == DrawPadType.DrawPadTypeDocument) {
                        //由于上面使用的可能是默认的背景图，所以这里只是把白板隐藏了
                        if (whiteBoardImage.getVisibility() == View.VISIBLE) {
                            //切换场景时，先隐藏，再显示
                            whiteBoardImage.setVisibility(View.INVISIBLE);
                            documentImage.setVisibility(View.VISIBLE);
                        }
                        // Each callback re-reads the current page and acts only if its userId,
                        // pageId and pad type still match. A result for a page that is no longer
                        // current is dropped.
                        DocumentLoader.load(
                                drawPageInfo,
                                new DocumentLoader.Callback() {
                                    @Override
                                    public void onSuccess(String downloadFilePath, int userId,
                                                  int pageId) {
                                        DrawPageInfo currentDrawPageInfo = DrawPadManager.getInstance().currentPage;
                                        if (currentDrawPageInfo.userId == userId
                                                && currentDrawPageInfo.pageId == pageId
                                                && currentDrawPageInfo.padType == DrawPadType.DrawPadTypeDocument) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 107;
                                            msg.obj = downloadFilePath;
                                            handler.sendMessage(msg);
                                        }
                                        // The listener is told about the current page after every
                                        // successful download, even when the id check above
                                        // failed.
                                        if (whiteBoardListener != null) {
                                            whiteBoardListener.onPageChanged(currentDrawPageInfo);
                                        }
                                    }

                                    @Override
                                    public void onParts(List<PathRecord> paths,
                                                  int splitCount) {
                                    }

                                    @Override
                                    public void onFailure(int userId, int pageId) {
                                        DrawPageInfo currentDrawPageInfo = DrawPadManager.getInstance().currentPage;
                                        if (currentDrawPageInfo.userId == userId
                                                && currentDrawPageInfo.pageId == pageId
                                                && currentDrawPageInfo.padType == DrawPadType.DrawPadTypeDocument) {
                                            // The failure is passed on as message 108, which shows
                                            // defaultBitmap if one is set.
                                            handler.sendEmptyMessage(108);
                                        }
                                    }

                                    @Override
                                    public void onStarted(int userId, int pageId) {
                                        DrawPageInfo currentDrawPageInfo = DrawPadManager.getInstance().currentPage;
                                        if (currentDrawPageInfo.userId == userId
                                                && currentDrawPageInfo.pageId == pageId
                                                && currentDrawPageInfo.padType == DrawPadType.DrawPadTypeDocument) {
                                            // The start of a download is passed on as message 109,
                                            // which asks the listener to redraw.
                                            handler.sendEmptyMessage(109);
                                        }
                                    }
                                });
                    } else {
                        if (documentImage.getVisibility() == View.VISIBLE) {
                            //切换场景时，先隐藏，再显示
                            documentImage.setVisibility(View.INVISIBLE);
                            whiteBoardImage.setVisibility(View.VISIBLE);
                        }
                    }
                    // The drawing layers become children only here. A second message 101 for the
                    // same pair would try to add views that already have a parent, so 101 must run
                    // once per pair built by initDrawViews.
                    contentLayout.addView(whiteBoard);
                    contentLayout.addView(drawView);
                    if (contentLayout.getScrollY() != top) {
                        contentLayout.scrollTo(0, top);
                    }
                    whiteBoard.invalidate();
                    drawView.invalidate();
                    break;
                case 107:
                    //NOTE:文档下载成功后处理
                    LogUtils.log(TAG, "刷新文档");
                    // msg.obj is the downloaded file path passed by onSuccess.
                    String filePath = (String) msg.obj;
                    Bitmap bitmap;
                    try {
                        // The pad type is checked again because the page may have changed between
                        // the download and this message. Any exception while decoding or sizing is
                        // printed and the page is left as it was.
                        if (DrawPadManager.getInstance().currentPage.padType == DrawPadType.DrawPadTypeDocument) {
                            // The bitmap is decoded at drawView's source width. The file's own
                            // pixel size is then read to set scaleRatio and the layer sizes.
                            bitmap = ImageUtils.decodeBitmap(filePath, (int) drawView.getSourceWidth());
                            if (bitmap != null) {
                                int[] xy = ImageUtils.getImageSize(filePath);
                                // The bitmap is shown only if resizing succeeded, which needs both
                                // image dimensions to be positive.
                                if (initForWordSize(xy[0], xy[1])) {
                                    documentImage.setImageBitmap(bitmap);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 108:
                    //文档下载失败，显示默认图
                    LogUtils.log(TAG, "刷新文档");
                    try {
                        // With no default bitmap, a failed download leaves the document image as
                        // it was; on a page switch through 105 that means blank.
                        if (defaultBitmap != null) {
                            documentImage.setImageBitmap(defaultBitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 109:
                    if (whiteBoardListener != null) {
                        whiteBoardListener.onRedraw();
                    }
                    break;
                case 106:
                    //设置背景图后继续切换画板界面
                    drawPageInfo = (DrawPageInfo) msg.obj;
                    if (DrawPadManager.getInstance().currentPage.padType == drawPageInfo.padType) {
                        whiteBoardImage
                                .setImageBitmap(getBitmapProvider().getBitmap(drawPageInfo.pageType));
                    }
                case 105:
                    LogUtils.log(TAG, "切换画板界面");
                    // A page switch resizes only the document image and the two drawing layers.
                    // The white-board and background images keep their size.
                    drawPageInfo = (DrawPageInfo) msg.obj;
                    height = getHeight();
                    top = 0;
                    if (drawPageInfo.fileType.equals("word")
                            && drawPageInfo.padType == DrawPadType.DrawPadTypeDocument) {
                        height = (int) (scaleRatio * getWidth());
                        if (drawPageInfo.scrollable) {
                            top = (int) ((height - getHeight()) * drawPageInfo.scrollRatio);
                        }
                    }
                    LayoutParams documentImageLayoutParams2 = new LayoutParams(getWidth(), height);
                    documentImage.setLayoutParams(documentImageLayoutParams2);
                    LayoutParams whiteBoardLayoutParams2 = new LayoutParams(getWidth(), height);
                    whiteBoard.setLayoutParams(whiteBoardLayoutParams2);
                    LayoutParams drawViewLayoutParams2 = new LayoutParams(getWidth(), height);
                    drawView.setLayoutParams(drawViewLayoutParams2);
                    if (drawPageInfo.padType == DrawPadType.DrawPadTypeDocument) {
                        //由于上面使用的可能是默认的背景图，所以这里只是把白板隐藏了
                        if (whiteBoardImage.getVisibility() == View.VISIBLE) {
                            //切换场景时，先隐藏，再显示
                            whiteBoardImage.setVisibility(View.INVISIBLE);
                            documentImage.setVisibility(View.VISIBLE);
                        }
                        // The old page is cleared before the new download starts, so it never
                        // shows under the new page's drawings.
                        documentImage.setImageBitmap(null);
                        DocumentLoader.load(
                                drawPageInfo,
                                new DocumentLoader.Callback() {
                                    @Override
                                    public void onSuccess(String downloadFilePath, int userId,
                                                  int pageId) {
                                        DrawPageInfo currentDrawPageInfo = DrawPadManager.getInstance().currentPage;
                                        if (currentDrawPageInfo.userId == userId
                                                && currentDrawPageInfo.pageId == pageId
                                                && currentDrawPageInfo.padType == DrawPadType.DrawPadTypeDocument) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 107;
                                            msg.obj = downloadFilePath;
                                            handler.sendMessage(msg);
                                        }
                                        if (whiteBoardListener != null) {
                                            whiteBoardListener.onPageChanged(currentDrawPageInfo);
                                        }
                                    }

                                    @Override
                                    public void onParts(List<PathRecord> paths,
                                                  int splitCount) {
                                    }

                                    @Override
                                    public void onFailure(int userId, int pageId) {
                                        DrawPageInfo currentDrawPageInfo = DrawPadManager.getInstance().currentPage;
                                        if (currentDrawPageInfo.userId == userId
                                                && currentDrawPageInfo.pageId == pageId
                                                && currentDrawPageInfo.padType == DrawPadType.DrawPadTypeDocument) {
                                            handler.sendEmptyMessage(108);
                                        }
                                    }

                                    @Override
                                    public void onStarted(int userId, int pageId) {
                                        DrawPageInfo currentDrawPageInfo = DrawPadManager.getInstance().currentPage;
                                        if (currentDrawPageInfo.userId == userId
                                                && currentDrawPageInfo.pageId == pageId
                                                && currentDrawPageInfo.padType == DrawPadType.DrawPadTypeDocument) {
                                            handler.sendEmptyMessage(109);
                                        }
                                    }
                                });
                    } else {
                        if (documentImage.getVisibility() == View.VISIBLE) {
                            //切换场景时，先隐藏，再显示
                            documentImage.setVisibility(View.INVISIBLE);
                            whiteBoardImage.setVisibility(View.VISIBLE);
                        }
                    }
                    whiteBoard.invalidate();
                    drawView.invalidate();
                    if (contentLayout.getScrollY() != top) {
                        contentLayout.scrollTo(0, top);
                    }
                    break;
                case 103:
                    //刷新画面
                    LogUtils.log(TAG, "刷新界面");
                    // arg1 equal to 1 reloads the document for the current page. Any other value
                    // only redraws the layers. Unlike 101 and 105, this case reads the page from
                    // DrawPadManager instead of msg.obj, so that page must be non-null.
                    int drawType = msg.arg1;
                    whiteBoard.invalidate();
                    drawView.invalidate();
                    drawPageInfo = DrawPadManager.getInstance().currentPage;
                    if (drawType == 1) {
                        DocumentLoader.load(
                                drawPageInfo,
                                new DocumentLoader.Callback() {
                                    @Override
                                    public void onSuccess(String downloadFilePath, int userId,
                                                  int pageId) {
                                        DrawPageInfo currentDrawPageInfo = DrawPadManager.getInstance().currentPage;
                                        if (currentDrawPageInfo.userId == userId
                                                && currentDrawPageInfo.pageId == pageId
                                                && currentDrawPageInfo.padType == DrawPadType.DrawPadTypeDocument) {
                                            Message msg = handler.obtainMessage();
                                            msg.what = 107;
                                            msg.obj = downloadFilePath;
                                            handler.sendMessage(msg);
                                        }
                                        if (whiteBoardListener != null) {
                                            whiteBoardListener.onPageChanged(currentDrawPageInfo);
                                        }
                                    }

                                    @Override
                                    public void onParts(List<PathRecord> paths,
                                                  int splitCount) {
                                    }

                                    @Override
                                    public void onFailure(int userId, int pageId) {
                                        DrawPageInfo currentDrawPageInfo = DrawPadManager.getInstance().currentPage;
                                        if (currentDrawPageInfo.userId == userId
                                                && currentDrawPageInfo.pageId == pageId
                                                && currentDrawPageInfo.padType == DrawPadType.DrawPadTypeDocument) {
                                            handler.sendEmptyMessage(108);
                                        }
                                    }

                                    @Override
                                    public void onStarted(int userId, int pageId) {
                                        DrawPageInfo currentDrawPageInfo = DrawPadManager.getInstance().currentPage;
                                        if (currentDrawPageInfo.userId == userId
                                                && currentDrawPageInfo.pageId == pageId
                                                && currentDrawPageInfo.padType == DrawPadType.DrawPadTypeDocument) {
                                            handler.sendEmptyMessage(109);
                                        }
                                    }
                                });
                    }
                    // The scroll is re-applied from the current ratio right away, without waiting
                    // for the reload to finish.
                    if (drawPageInfo.fileType.equals("word")
                            && drawPageInfo.padType == DrawPadType.DrawPadTypeDocument) {
                        //在word类型下调整宽，高和滑动窗口的位置
                        int documentHeight = (int) (scaleRatio * getWidth());
                        int documentTop = 0;
                        if (drawPageInfo.scrollable) {
                            documentTop = (int) (drawPageInfo.scrollRatio * (documentHeight - getHeight()));
                        }
                        if (contentLayout.getScrollY() != documentTop) {
                            contentLayout.scrollTo(0, documentTop);
                        }
                    }
                    break;
                case 104:
                    //刷新画笔
                    LogUtils.log(TAG, "刷新画笔");
                    whiteBoard.invalidate();
                    // Only the drawing layers are invalidated; sizes and scroll stay unchanged.
                    drawView.invalidate();
                    break;
                case 102:
                    //按场景的滚动比例滑动窗口
                    drawPageInfo = (DrawPageInfo) msg.obj;
                    // Example: a scaleRatio of 2.0, a width of 720 and a height of 1000 give a
                    // range of 440. A scrollRatio of 0.25 then scrolls to 110.
                    double scrollRange = scaleRatio * getWidth() - getHeight();
                    double scrollY = drawPageInfo.scrollRatio * scrollRange;
                    LogUtils.log(TAG, "  drawAllView scrollTo y:" + scrollY);
                    // The offset is compared as a double. A fractional target such as 110.5 never
                    // matches, so scrollTo runs again with the truncated value 110.
                    if (contentLayout.getScrollY() != scrollY) {
                        contentLayout.scrollTo(0, (int) scrollY);
                    }
                    break;
                default:
                    break;
            }
            // Runs after every case, including messages dropped by no case in the switch. It does
            // not run when the early return above is taken.
            super.handleMessage(msg);

        }
    };

    /**
     * Supplies the white-board image for a page type in messages 101 and 106. It must be set
     * before either one is handled.
     */
    public interface BitmapProvider {
        /**
         * 根据画板切换背景
         * @return Bitmap
         */
        public Bitmap getBitmap(DrawPadPageType pageType);
    }

    /**
     * 数据更新事件监听处理
     */
    public interface WhiteBoardListener {
        /**
         * 数据更新事件监听处理
         * @param drawPageInfo 当前场景
         */
        public void onPageChanged(DrawPageInfo drawPageInfo);

        /**
         * 更新
         */
        public void onRedraw();

        /**
         * Called from contentLayout's click listener with the clicked view.
         */
        public void onClick(View view);
    }
}
