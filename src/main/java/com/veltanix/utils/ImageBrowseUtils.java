/*
 * Shows a swipeable image pager inside a caller-supplied LinearLayout, with one indicator dot per
 * image. A setData overload passes an image array to setView, which builds one page view and one
 * dot per entry and starts one BitmapWorkerTask per page to decode a scaled thumbnail off the UI
 * thread. A page listener keeps the dots in step with the visible page. setViewWH, setSelectItem
 * and setIsNavigation must be called before setData, because setView and the tasks read width,
 * height, selectItem and isNavigation while they build and decode. Decoded bitmaps are looked up
 * in an LruCache owned by this instance.
 */
package com.veltanix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.NavigationActivity;
import com.veltanix.reader.adapter.NaviagtionPagerAdapter;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ImageBrowseUtils {
    private Context context;
    /**
     * Replaced by a new list on every setView call, so it only holds the dots of the most recently
     * built pager.
     */
    private ArrayList<ImageView> markImgList ; 
    private LinearLayout mLinearLayout;
    private View.OnClickListener mOnClickListener;
    private int selectItem ;
    private boolean isNavigation;
    /**
     * Target decode size passed to ImageUtils.getImageThumbnail; it defaults to 80% of the screen
     * and can be changed with setViewWH.
     */
    private int width,height;
    /**
     * Raw screen X positions from the last page's touch listener, used to measure how far a drag
     * has moved.
     */
    private float xDown,xMove;
    /**
     * Threshold in pixels: a leftward drag on the last page further than this sends the navigation
     * message.
     */
    private static final int XDISTANCE_MIN = 5;  
    private static final int XSPEED_MIN = 200;  
    /**
     * Obtained lazily on the first touch of the last page and released again on ACTION_UP.
     */
    private VelocityTracker mVelocityTracker ;
	public ImageBrowseUtils(Context context,LinearLayout mLinearLayout ,View.OnClickListener mOnClickListener) {
	    this.context = context ;
	    this.mLinearLayout = mLinearLayout ;
	    this.mOnClickListener = mOnClickListener;
        markImgList = new ArrayList<ImageView>() ;
        // For example, a 1080x1920 screen gives a default decode size of 864x1536.
        width = (int) (BaseApp.SCREEN_WIDTH * 0.8);
        height = (int) (BaseApp.SCREEN_HEIGHT * 0.8);
        // 获取到最大内存，我们只拿八分之一的空间用于做图片缓存
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Both values are in KB: a 262144 KB (256 MB) heap limit gives a 32768 KB cache.
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // Counts each bitmap in KB so entries are measured in the same unit as cacheSize; a
            // 1080x1920 ARGB_8888 bitmap is 8294400 bytes, or 8100 KB.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // 重写sizeOf方法
                return bitmap.getByteCount() / 1024;
            }
        };
	}

	/**
	 * 图片压缩的宽高
	 * @param width
	 * @param height
	 */
	public void setViewWH(int width ,int height) {
	    // The tasks read these fields when they run, not when they are created, so a change made
	    // after setData can still affect pages whose decode has not started.
	    this.width = width ;
	    this.height = height ;
	}
	
	/**
	 * 从哪一张图开始展示
	 * @param selectItem
	 */
	public void setSelectItem(int selectItem) {
	    // Used twice: to pre-select the matching dot and to choose the pager's first visible page.
	    this.selectItem = selectItem ;
	}
	
	public void setIsNavigation(boolean isNavigation) {
	    // When true, the last page shows the entry button and text and gets the swipe-to-leave
	    // touch listener.
	    this.isNavigation = isNavigation ;
	}
	
	/** 设置图片资源
	 * @param resource
	 */
	public  void setData(int[] resource) {
	    // Type "1" makes the tasks treat each array entry as a drawable resource id.
	    setView("1" ,resource, resource.length);
	}
	
	/**
	 * 设置图片路径资源
	 * @param path
	 */
	public void setData(String[] path) {
	    // Type "2" makes the tasks decode each entry as a file path.
	    setView("2" ,path, path.length);
	}
	
	/**
	 * 设置图片Uri资源
	 * @param uri
	 */
	public void setData(Uri[] uri) {
	    // Type "3" makes the tasks decode each entry through the Context as a content Uri.
	    setView("3" ,uri, uri.length);
	}
	
	/**
	 * @param type 资源类型："1" 资源id，"2" 路径，"3" Uri
	 * @param obj 图片资源
	 * @param totleSize 图片总数量
	 */
	public void setView(final String type ,Object obj ,int totleSize) {
	    // Inflated without a parent and appended to mLinearLayout at the end, so each call adds
	    // another pager rather than replacing an earlier one.
	    View view = LayoutInflater.from(context).inflate(R.layout.navigation_layout, null);
	    final ViewPager viewpager = (ViewPager) view.findViewById(R.id.navigation_viewpager);
	    //index
	    LinearLayout markLayout = (LinearLayout) view.findViewById(R.id.mark_layout) ;
	    // A final local copy lets the page listener keep this call's dots even after a later
	    // setView call replaces the field.
	    final ArrayList<ImageView> markImgList = new ArrayList<ImageView>();
	    this.markImgList = markImgList;
        List<View> listViews = new ArrayList<View>();
        LinearLayout.LayoutParams markLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT ,LinearLayout.LayoutParams.WRAP_CONTENT);
	    // Each index gets a dot, a page view and a decode task; a totleSize of 0 produces an empty
	    // pager with no dots.
	    for (int i = 0; i < totleSize; i++) {
	        ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.navigation_check);
            // Pre-selecting this dot keeps the indicator consistent with the initial page set
            // after the loop, before any page-change callback fires.
            if (i == selectItem ) {
            	imageView.setSelected(true);
            }
            // Adds a 10-pixel left margin so the dots are spaced apart.
            markLp.setMargins(10, 0, 0, 0);
            imageView.setLayoutParams(markLp);
            markLayout.addView(imageView);
            markImgList.add(imageView) ;
	        View view1 = LinearLayout.inflate(context, R.layout.navigation_item_layout, null);
	        ImageView img = (ImageView) (view1.findViewById(R.id.navigation_img));
	        Button btn = (Button) view1.findViewById(R.id.into_soft_btn);
	        TextView into_soft_text = (TextView)view1.findViewById(R.id.into_soft_text);
	        // Only the final page of a navigation run gets the clickable button, the text and the
	        // touch listener.
	        if (isNavigation && i == totleSize - 1) {
                into_soft_text.setVisibility(View.VISIBLE);
	            btn.setVisibility(View.VISIBLE);
	            btn.setOnClickListener(mOnClickListener);
	            into_soft_text.setOnClickListener(mOnClickListener);
	            view1.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Every event is fed to the tracker before the switch, so velocity
                        // reflects the whole gesture.
                        createVelocityTracker(event);
                        switch (event.getAction()) {  
                            case MotionEvent.ACTION_DOWN:
                                xDown = event.getRawX();  
                                break;  
                            case MotionEvent.ACTION_MOVE:  
                                xMove = event.getRawX();  
                                // Positive when the finger has moved left; for example, xDown 500
                                // and xMove 480 give 20, which exceeds 5 and sends the message.
                                int distanceX = (int) (xDown - xMove);  
                                Log.i("----", "distanceX = " + distanceX +" xMove = " + xMove + " xDown = " + xDown);
                                int xSpeed = getScrollVelocity(); 
                                // The check runs on every MOVE event, so one long drag can send
                                // message 0 many times.
                                if (  distanceX  > XDISTANCE_MIN ) {
                                    Message msg = new Message();
                                    msg.what = 0 ;
                                    NavigationActivity.handler.sendMessage(msg);
                                }
                                break;  
                            case MotionEvent.ACTION_UP:  
                                recycleVelocityTracker();
                            break;  
                        }  
                        // Consuming every event, including ACTION_DOWN, keeps the following MOVE
                        // and UP events of the gesture coming to this listener.
                        return true ;
                    }
	            });
	        }else {
                // Pages other than the navigation last page hide both the button and the text.
                btn.setVisibility(View.GONE);
                into_soft_text.setVisibility(View.GONE);
            }
	        // Each task keeps its own ImageView and sets the result in onPostExecute on the UI
	        // thread; with the default executor the tasks run one after another in page order.
	        BitmapWorkerTask task = new BitmapWorkerTask(img);
	        task.execute(type ,obj ,i);
	        listViews.add(view1);
        }
	    viewpager.setAdapter(new NaviagtionPagerAdapter(listViews));
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Exactly one dot ends up selected: the one whose index equals the new page
                // position.
                for (int i = 0; i < markImgList.size(); i++) {
                    if (i == position) {
                        markImgList.get(i).setSelected(true);
                    } else {
                        markImgList.get(i).setSelected(false);
                    }
                }
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
		// Must follow setAdapter, because the pager needs its pages before it can move to
		// selectItem.
		viewpager.setCurrentItem(selectItem);
		mLinearLayout.addView(view);
	}
	
	
	/**
     * 创建VelocityTracker对象，并将触摸content界面的滑动事件加入到VelocityTracker当中。
     * 
     * @param event
     *            content界面的滑动事件
     */
    private void createVelocityTracker(MotionEvent event) {
        // Reuses the tracker across the events of one gesture; it is nulled on ACTION_UP so the
        // next gesture obtains a fresh one.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 回收VelocityTracker对象。
     */
    private void recycleVelocityTracker() {
        // Returns the tracker to the system pool, and the null makes the next touch obtain a new
        // one.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * 获取手指在content界面滑动的速度。
     * 
     * @return 滑动速度，以每秒钟移动了多少像素值为单位。
     */
    private int getScrollVelocity() {
        // 1000 makes the velocity unit pixels per second; taking the absolute value gives the
        // speed regardless of swipe direction.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }
	 
    /**
     * Keys are the resource id as a decimal string, the file path, or the Uri string, depending on
     * the type.
     */
    private LruCache<String, Bitmap> mMemoryCache;
	
    /**
     * 添加图片缓存
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry for the key is kept, so a repeat decode does not replace it.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }
 
    /**
     * 从LruCache中获取一张图片，如果不存在就返回null。
     */
    public Bitmap getBitmapFromMemCache(String key) {
        // A hit also marks the entry as most recently used, delaying its eviction.
        return mMemoryCache.get(key);
    }
	
    /**
     * 异步加载图片
     */
    class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {	

        /**
         * The page image that receives the decoded bitmap once the background work finishes.
         */
        ImageView img;
        public BitmapWorkerTask(ImageView img) {
            this.img = img;
        }
    
        // 在后台加载图片。
        @Override
        protected Bitmap doInBackground(Object... params) {

            // Parameters arrive in the order given to execute: type code, image array, page index.
            String type = params[0].toString() ;
            int position = (Integer)params[2];
            Bitmap bitmap = null;

            if(type.equals("1")) {
                int[] resource = (int[]) params[1];
                // Resource ids are cached under their decimal string form.
                String key = String.valueOf(resource[position]);
                bitmap = getBitmapFromMemCache(key);
                if (bitmap == null) {
                    // A cache miss decodes a thumbnail scaled to the current width and height.
                    bitmap = ImageUtils.getImageThumbnail(
                            context.getResources(), resource[position],
                            width, height);
                }
            }else if (type.equals("2")) {
                String []  path =  (String[]) params[1] ;
                String key = path[position];
                bitmap = getBitmapFromMemCache(key);
                if (bitmap == null) {
                    bitmap = ImageUtils.getImageThumbnail(path[position], width, height);
                }
            }else if (type.equals("3")) {
                Uri [] uri =  (Uri[]) params[1] ;
                String key = uri[position].toString();
                bitmap = getBitmapFromMemCache(key);
                if (bitmap == null) {
                    try {
                        bitmap = ImageUtils.getImageThumbnail(uri[position], width, height ,context);
                        // The Uri branch stores the decoded bitmap in the cache so a later lookup
                        // with the same Uri string can reuse it.
                        addBitmapToMemoryCache(key, bitmap);
                    } catch (FileNotFoundException e) {
                        // On failure the bitmap stays null, so the page is shown without an image.
                        e.printStackTrace();
                    }
                }
            }
            // Null for an unrecognised type code or a failed decode.
            return bitmap ;
        }
    
        // 根据任务返回设置ImageView
        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread, so touching the view here is allowed; a null result clears
            // the image.
            img.setImageBitmap(result);
            super.onPostExecute(result);
        }
    }
}
