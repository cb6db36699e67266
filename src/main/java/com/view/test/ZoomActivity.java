/*
 * Shows a large map bitmap on a SurfaceView that can be dragged with one finger and pinch-zoomed
 * with two, with numbered marker images drawn over it at fixed map pixel positions. Touch events
 * update the shared pan and zoom state (start, end, mapCenter, rate) and call draw(), which
 * rebuilds the map matrix and every marker's screen position from that state. A tap near a marker
 * opens a floating overlay built from the map_pop layout, showing the place name and a play
 * button, and draw() also places that overlay over the marker at index 3 on each redraw. The play
 * button creates a Player on its first press, starts loading on a background thread, and then
 * toggles pause and play. Closing the bubble or the overlay stops the Player and drops it. draw()
 * reads screenCenter and mapCenter, which onWindowFocusChanged fills in the first time the window
 * gains focus.
 */
package com.view.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevel.android.imagemap.R;

import java.util.ArrayList;

/**
 * A single Activity holds the map rendering, the gesture handling and the popup and audio
 * controls, all sharing the fields below.
 */
public class ZoomActivity extends Activity {
	
	
	
	private ImageButton ib;
	private SeekBar musicProgress;
	private TextView tvMusicCurrent;
	private PopupWindow popupWindow;
	private WindowManager wm;
	private WindowManager.LayoutParams lpwin;
	private FrameLayout layout_2;
	private LinearLayout llBubble;
	private AbsoluteLayout absoluteLayout;
	
	private SurfaceView surface_view;
	private SurfaceHolder sfh;
	private boolean flag = true;
	
	private Matrix matrix;
	private Bitmap location;
	private Bitmap bmpIcon;
	private Bitmap centerPoint;
	private Paint paint;
	private Rect rect;
	private Canvas canvas;
	/**
	 * Custom parent of the map; it is asked to lay out again after llBubble is moved so the new
	 * AbsoluteLayout position takes effect.
	 */
	private TouchEventFather container;
	
	/**
	 * Zoom when the last pinch began or gesture ended; rate is the live zoom, kept within 0.4..3.0
	 * while pinching.
	 */
	private float oldRate = 1;
	public static float rate = 0.8f;
	
	/**
	 * The full map, decoded once in onCreate; draw() scales it by rate about its own centre.
	 */
	public static Bitmap bm = null;
	public static Bitmap bmTop = null;
	/**
	 * Last marker bitmap decoded by draw(). whichItemImage and the handler use its size for every
	 * marker, so at least one draw() must have run before they do.
	 */
	private Bitmap b;
	
	/**
	 * start is where the current drag began and end is the latest finger position. end minus start
	 * is the pan not yet folded into mapCenter, and it is zero after ACTION_UP.
	 */
	public static PointF start = new PointF();
	public static PointF mid = new PointF();
	public static PointF end = new PointF();
	
	/**
	 * screenCenter is half the screen width and half the usable height. mapCenter is where the
	 * map's centre sits on screen after finished drags.
	 */
	public static PointF screenCenter = new PointF();
	public static PointF mapCenter = new PointF();
	
	static final int NONE = 0;  
    static final int DRAG = 1;  
    static final int ZOOM = 2;  
    /**
     * NONE, DRAG or ZOOM. It decides whether ACTION_MOVE pans or scales.
     */
    int mode = NONE;  
    /**
     * Finger span, in pixels, when the second finger went down; it is the base for the zoom ratio.
     */
    float oldDist = 1f; 
    
    /**
     * Marker positions in unscaled map pixels. draw() indexes markerImages with the same i, so
     * this list may hold no more entries than markerImages has.
     */
    private ArrayList<PostionPoint> pointData = new ArrayList<PostionPoint>();
    private int[] markerImages;
    
    private final String TAG = "ZoomActivity";
    private Player player;

	/**
	 * Order matters here: the bubble's close handler, the surface callback, the marker data and
	 * the touch listener are all set up before the map bitmap is decoded.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_picture);
		llBubble = (LinearLayout) findViewById(R.id.bubble);
		absoluteLayout = (AbsoluteLayout) findViewById(R.id.popuprl);
		llBubble.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the bubble by moving it to -1000,-1000 at its current size, then stops and
				// clears any Player so the next play press builds a new one.
				AbsoluteLayout.LayoutParams geoLP =new AbsoluteLayout.LayoutParams(
						llBubble.getWidth(), llBubble.getHeight(), -1000, -1000);
				llBubble.setLayoutParams(geoLP);
		        llBubble.invalidate();
		        container.requestLayout(); 
		        if(player != null){
		        	player.stop();
		        	player = null;
		    	}
			}
		});
		//获得自定义的父容器
		container = (TouchEventFather) findViewById(R.id.fl_map);
		surface_view = (SurfaceView) findViewById(R.id.surface_view);
		sfh = surface_view.getHolder();
		sfh.addCallback(new DisplaySurfaceView());
		

		 // One drawable per entry of pointData, in the same order.
		 markerImages = new int[]{
                    R.drawable.num_1,
                    R.drawable.num_2,
                    R.drawable.num_3,
                    R.drawable.num_4,
                    R.drawable.num_5,
                    R.drawable.num_6,
                    R.drawable.num_7,
            };

		
		// x then y, in pixels of the unscaled map. draw() multiplies them by rate and offsets them
		// by the map's on-screen left and top edges.
		pointData.add(new PostionPoint(3091, 1408,"缤纷农业观光园"));
		pointData.add(new PostionPoint(2493, 1420,"河塘月色"));
		pointData.add(new PostionPoint(2369, 1312,"年画邨聚焦点"));
		pointData.add(new PostionPoint(943, 946,"轩辕年画展示馆"));
		pointData.add(new PostionPoint(753, 934,"年画湖"));
		pointData.add(new PostionPoint(419, 1006,"年画街坊"));
		pointData.add(new PostionPoint(117, 956,"年画牌坊"));
		
		// listener is a field initialised at construction, so it is already set when onCreate
		// runs.
		surface_view.setOnTouchListener(listener);
		
		
		
		
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.aaa);
		
		
		
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		
		super.onWindowFocusChanged(hasFocus);
	
		 //应用程序的区域(去掉状态栏,但不去掉标题栏) 
		Rect frame = new Rect(); 
		// The visible frame's top is the status bar height, and the content view's top is that
		// height plus any title bar, so the difference is the title bar.
		surface_view.getWindowVisibleDisplayFrame(frame); 
		 int statusBarHeight = frame.top; 
		int contentTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop(); 
		Log.d(TAG,"contentTop===标题栏高度====="+contentTop);
		//标题栏高度：内容区顶部减去状态栏高度 
		 int titleBarHeight = contentTop - statusBarHeight; 
		Log.d(TAG, "titleBarHeight==是上面所求的状态栏的高度 ======" + titleBarHeight); 
		
		    
		// The centre is set when the window first has focus; focus that comes back keeps the
		// user's panning.
		if (screenX != 0) return;
		// screenX also marks whether the centre has been set, since it stays 0 until here.
		screenX = getWindowManager().getDefaultDisplay().getWidth();  
		screenY = getWindowManager().getDefaultDisplay().getHeight();  
		float x = screenX / 2;  
		// The centre of the usable area, below the status bar and title bar. Example: a 1080x1920
		// screen with a 72 px status bar and no title bar gives (540, 924).
		float y = (screenY -statusBarHeight-titleBarHeight) / 2;  
		screenCenter.set(x,y);  
		mapCenter.set(x,y); 
		 // Zeroing both leaves no pending pan.
		 start.set(0,0);
	     end.set(0,0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The floating window is a system overlay, so it is taken away with the screen.
		if (layout_2 != null && layout_2.getParent() != null) {
			wm.removeViewImmediate(layout_2);
		}
	}
	
	
	
	//把游乐场，娱乐区等图片画上去和上面的地图组成一个图层(x,y为图片的坐标)，再一起绘制上去    
	private void draw() { 
	    
		// lockCanvas only gives a canvas while the surface exists, which is why the first call
		// comes from surfaceCreated.
		canvas = sfh.lockCanvas();  
		matrix = new Matrix(); 
	      
	        // A default Paint fills with opaque black, clearing the last frame over the usable
	        // area, which is twice screenCenter.
	        canvas.drawRect(0,0, screenCenter.x * 2, screenCenter.y * 2, new Paint());
	        // The scale keeps the bitmap's centre fixed, then the translation moves that centre to
	        // mapCenter plus the pending pan. Example: a 4000x2000 map, rate 0.8, mapCenter
	        // (540,924) and no pan give a translation of (-1460,-76), so the scaled 3200x1600 map
	        // is centred at (540,924).
	        matrix.setScale(rate, rate, bm.getWidth()/2, bm.getHeight()/2);
	        matrix.postTranslate(mapCenter.x+(end.x-start.x)-bm.getWidth()/2, mapCenter.y+(end.y-start.y)-bm.getHeight()/2);    
	        canvas.drawBitmap(bm, matrix, paint);  
	        
	    	// rect starts empty on each frame; ACTION_DOWN tests touches against it.
	    	rect = new Rect();
	        if(pointData.size()!=0){
	        	 for (int i = 0; i < pointData.size(); i++) { 
	        		  // setScale replaces the whole matrix, so it also clears the previous
	        		  // marker's translation.
	        		  matrix.setScale(1, 1);   
	                  b = BitmapFactory.decodeResource(getResources(), markerImages[i]);  
	     	        // The map's on-screen left edge (mapCenter.x + pan - width*rate/2), plus the
	     	        // scaled point x, minus half the marker width centres the marker horizontally.
	     	        // y subtracts the full marker height so the marker's bottom sits on the point.
	     	        // Example: point (943,946), rate 0.8, the 4000x2000 map above and a 40 px wide
	     	        // marker give x = 540 - 20 - 1600 + 0.8 + 754.4 = -324.8.
	     	        float x = mapCenter.x+(end.x-start.x)-b.getWidth()/2-bm.getWidth()*rate/2+rate+pointData.get(i).getPointX()*rate;  
	     	        float y = mapCenter.y+(end.y-start.y)-b.getHeight()-bm.getHeight()*rate/2+rate+pointData.get(i).getPointY()*rate;  
	     	        
	     	        matrix.postTranslate(x, y);  
	     	    	canvas.drawBitmap(b, matrix, paint);
	     	    	// Only the point at index 3 gets its floating window from draw(); each call
	     	    	// puts it where the marker now is, in place of the window shown before.
	     	    	if(i == 3){
	     	    		showWindow(x, y,i);
	     	    	}
	        			 }  
	        	 sfh.unlockCanvasAndPost(canvas);   
	        }
	} 
	
	
	private static final int PROCESSING = 1;  
    private static final int FAILURE = -1;
	
	/**
	 * Draws the first frame as soon as the surface exists. surfaceDestroyed clears flag.
	 */
	class DisplaySurfaceView implements SurfaceHolder.Callback{
		
		public void surfaceDestroyed(SurfaceHolder holder) {
	        flag = false;  
	    }  
		public void surfaceCreated(SurfaceHolder holder) {
			
			draw();
		}
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}
	}
	
	 /** 计算两个手指之间的距离 */  
    private float spacing(MotionEvent event) {
        // Pointers 0 and 1 must both exist, so this is only called once a second finger is down.
        // Example: dx 120 and dy 160 give 200.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }  
  
    /** 计算两个手指之间的中点 */  
    private void midPoint(PointF point, MotionEvent event) {
        // The average of the two pointers' coordinates.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }  
    
    //窗口坐标，当前屏幕宽高    
    private int screenX = 0;// 屏幕宽    
    private int screenY = 0;// 屏幕高    
    private Point p = new Point();// 用于触点定位    
    /**
     * Cleared by any move and set again on ACTION_UP or ACTION_POINTER_UP. whichItemImage only
     * acts while it is set, so a drag does not count as a tap.
     */
    private boolean isCanClick = true;

	private boolean canDrag = false;
	/**
	 * Offset from rect's top-left corner to the touch point, kept so the rect follows the finger
	 * without jumping.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
    
    // 触屏监听    
    private OnTouchListener listener = new OnTouchListener(){   
    	@Override
        public boolean onTouch(View v, MotionEvent event) {
    		
    		// ACTION_MASK strips the pointer index bits, so the second-finger down and up events
    		// match their cases.
    		switch (event.getAction() & MotionEvent.ACTION_MASK) {  
            case MotionEvent.ACTION_DOWN: 
            	
            	// Runs before start and end are reset. Because ACTION_UP sets start equal to end,
            	// the pending pan is normally zero here.
            	whichItemImage(event.getX(), event.getY());
                
                start.set(event.getX(), event.getY()); 
                end.set(event.getX(), event.getY());  
                // Each new gesture starts as a drag with zero pan offset.
                mode = DRAG; 
                
                p.x = (int) event.getX();    
                p.y = (int) event.getY();    
                if (rect.contains(p.x, p.y)) {    
                    canDrag = true;    
                    offsetX = p.x - rect.left;   
                    Log.e(TAG, "offsetX:"+offsetX); 
                    offsetY = p.y - rect.top; 
                    Log.e(TAG, "offsetY:"+offsetY);
                }   
                
                break;  
                 
            case MotionEvent.ACTION_MOVE:
            	
            	isCanClick = false;
            	
            	Log.e(TAG, "scaleWidth:"+bm.getScaledHeight(canvas));
            	if (mode == DRAG) {
            		// Only end moves; draw() applies end minus start as the pan.
            		end.set(event.getX(), event.getY()); 
            		
            		// Moves a rect the size of the map with the finger, then pushes it back inside
            		// the view's measured bounds on each side in turn.
            		rect.left = (int) event.getX() - offsetX; 
                    rect.top = (int) event.getY() - offsetY; 
                    rect.right = rect.left + bm.getWidth();    
                    rect.bottom = rect.top + bm.getHeight();
                    
                    if (rect.left < 0) {
                        rect.left = 0;    
                        rect.right = rect.left + bm.getWidth();    
                    }
                    if (rect.right > surface_view.getMeasuredWidth()) {
                        rect.right = surface_view.getMeasuredWidth();    
                        rect.left = rect.right - bm.getWidth();    
                    }
                    if (rect.top < 0) {
                        rect.top = 0;
                        rect.bottom = rect.top + bm.getHeight();
                    }
                    if (rect.bottom > surface_view.getMeasuredHeight()) {
                        rect.bottom = surface_view.getMeasuredHeight(); 
                        rect.top = rect.bottom - bm.getHeight();
                    }
            	} else if (mode == ZOOM) {
                    // The ZOOM branch needs two pointers; spans of 10 px or less are ignored.
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        // Zoom is relative to the span and the rate at pointer-down. Example:
                        // oldRate 1, oldDist 200, newDist 300 gives 1.5; the result is clamped to
                        // 0.4..3.0.
                        rate = oldRate * (newDist / oldDist);
                        rate = rate > 3.0f ? 3.0f : rate;
                        rate = rate < .4f ? 0.4f : rate;
                    }
                    Log.e(TAG, "缩放比例："+rate);
            	}
            	
            	
            	// Redraws on every move, including in NONE mode.
            	draw();
                break;  
                 
            case MotionEvent.ACTION_UP:
            	
            	isCanClick = true;
            	
            	// Saved so the next pinch scales from the current zoom rather than from 1; the drag
            	// offset is folded into mapCenter and cleared from start and end, so the next drag
            	// and tap go on from here.
            	oldRate = rate;
            	float x = mapCenter.x+(end.x-start.x);
            	float y = mapCenter.y+(end.y-start.y);
            	mapCenter.set(x, y);
            	start.set(end);
            	Log.e(TAG, x+","+y);
                break;  
                 
            case MotionEvent.ACTION_POINTER_DOWN:

                // Spans of 10 px or less never enter ZOOM, so the ratio newDist/oldDist never
                // divides by a near-zero span.
                oldDist = spacing(event);
                if (oldDist > 10f) {  
                    midPoint(mid, event);  
                    // The pinch scales from the zoom in effect when the second finger lands.
                    oldRate = rate;
                    mode = ZOOM;  
                }  
                break;  
            case MotionEvent.ACTION_POINTER_UP:  
            	
            	isCanClick = true;
            	
                // After one finger lifts, the other one neither pans nor zooms until a new
                // ACTION_DOWN.
                mode = NONE;
                canDrag = false;   
                break; 
            }
            
        	return true;
        }
    };
        
    
    /**
     * @param x
     * @param y
     * 通过点击的坐标位置，确定是第几个item被点击了
     */
    public void whichItemImage(float x,float y){
    	
    	if(isCanClick){
    		for (int i = 0; i < pointData.size(); i++) {
    			// Builds a box 80 px either way around the marker's top-left corner, using the
    			// same formula as draw(). x1 and y1 are the upper bounds, and x2 and y2 the lower.
    			// Example: a marker drawn at x = 100 accepts taps from 20 to 180.
    			float x1 = mapCenter.x+(end.x-start.x)-b.getWidth()/2-bm.getWidth()*rate/2+rate+pointData.get(i).getPointX()*rate+80;  
    			float x2 = mapCenter.x+(end.x-start.x)-b.getWidth()/2-bm.getWidth()*rate/2+rate+pointData.get(i).getPointX()*rate-80;  
    			float y1 = mapCenter.y+(end.y-start.y)-b.getHeight()-bm.getHeight()*rate/2+rate+pointData.get(i).getPointY()*rate+80;  
    			float y2 = mapCenter.y+(end.y-start.y)-b.getHeight()-bm.getHeight()*rate/2+rate+pointData.get(i).getPointY()*rate-80;  
    			
    			if(x <= x1 && x >= x2){
    				if(y <= y1 && y >= y2){
    					// The window opens at the tap, not at the marker. If boxes overlap, each
    					// match calls showWindow, which removes the window before it, so the last
    					// match in list order stays.
    					showWindow(x,y, i);
    					Toast.makeText(ZoomActivity.this, "这个第几个POP："+i, Toast.LENGTH_SHORT).show();
    					
    					
    				}
    			}
    		}
    	}
        
        
    }

	public void updatePopupWindow(float x, float y) {
		if(llBubble != null){
			String posXStr ;
			// Splitting at the decimal point truncates toward zero. For example, 123.7 becomes 123
			// and -324.8 becomes -324, ready for parseInt.
			if(String.valueOf(x).contains(".")){
				posXStr = String.valueOf(x).split("\\.")[0];
			}else{
				posXStr = String.valueOf(x);
			}
			
			String posYStr = "";
			if(String.valueOf(y).contains(".")){
				posYStr = String.valueOf(y).split("\\.")[0];
			}else{
				posYStr = String.valueOf(y);
			}
			// These overwrite the fields, so the seek listener and the Player read the bubble's
			// own controls.
			ib = (ImageButton)llBubble.findViewById(R.id.ib_play);
			musicProgress = (SeekBar)llBubble.findViewById(R.id.map_seekbar);
			tvMusicCurrent = (TextView)llBubble.findViewById(R.id.tv_music_current_time);
			ib.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				 // Three states: with no Player, create one, attach the seek listener and load on
				 // a new thread so the UI thread is not blocked; while playing, pause; otherwise
				 // resume. loading pins this instance even if player is cleared before the thread
				 // runs.
				 if(player == null){
					 player = new Player(musicProgress,tvMusicCurrent);
					 final Player loading = player;
					 	musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
				    	new Thread(new Runnable() {
							
							@Override
							public void run() {
								loading.playUrl(Player.musicUrl());
								 
							}
						}).start();
				    	ib.setImageResource(R.drawable.pause11);
				    }else if(player != null && player.mediaPlayer.isPlaying()){
				    	player.pause();
				    	ib.setImageResource(R.drawable.play11);
				    }else{
				    	player.play();
				    	ib.setImageResource(R.drawable.pause11);
				    }

			}
			});
			// Keeps the bubble's current size and changes only its x and y within the
			// AbsoluteLayout.
			AbsoluteLayout.LayoutParams geoLP =new AbsoluteLayout.LayoutParams(
					llBubble.getWidth(), llBubble.getHeight(), Integer.parseInt(posXStr), Integer.parseInt(posYStr));
	        llBubble.setLayoutParams(geoLP);
	        llBubble.invalidate();
	        container.requestLayout(); 
			llBubble.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Index into pointData that the handler reads.
	 */
	private int currentPop = 0;
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Marker currentPop's screen position, from the same formula as draw().
				float x = mapCenter.x+(end.x-start.x)-b.getWidth()/2-bm.getWidth()*rate/2+rate+pointData.get(currentPop).getPointX()*rate;  
				float y = mapCenter.y+(end.y-start.y)-b.getHeight()-bm.getHeight()*rate/2+rate+pointData.get(currentPop).getPointY()*rate;  
				break;
			}
		}
	};
	/**
	 * Anchors a PopupWindow to v, offset from v's bottom-left corner by the truncated (x+30,
	 * y-30).
	 */
	private void showPopUp(View v,float x,float y,int i){
		
		FrameLayout layout_1 = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.map_pop, null);
		popupWindow = new PopupWindow(layout_1,ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		final Button tv = (Button)layout_1.findViewById(R.id.tv_map_pop_text);
		ib = (ImageButton)layout_1.findViewById(R.id.ib_play);
		musicProgress = (SeekBar)layout_1.findViewById(R.id.map_seekbar);
		tvMusicCurrent = (TextView)layout_1.findViewById(R.id.tv_music_current_time);
		ib.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			 if(player == null){
				 player = new Player(musicProgress,tvMusicCurrent);
				 final Player loading = player;
				 	musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
			    	new Thread(new Runnable() {
						
						@Override
						public void run() {
							loading.playUrl(Player.musicUrl());
							 
						}
					}).start();
			    	ib.setImageResource(R.drawable.pause11);
			    }else if(player != null && player.mediaPlayer.isPlaying()){
			    	player.pause();
			    	ib.setImageResource(R.drawable.play11);
			    }else{
			    	player.play();
			    	ib.setImageResource(R.drawable.pause11);
			    }

		}
		});
		
		tv.setText(pointData.get(i).getName());
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(player != null){
	        		player.stop();
	        		player = null;
	        	}
				wm.removeViewImmediate(layout_1);
				surface_view.setFocusable(true);
			}
		});

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		// On older platforms a PopupWindow needs a background drawable to close on back presses or
		// outside touches.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		int[] location = new int[2];
		
		v.getLocationOnScreen(location);
		String posXStr ;
		if(String.valueOf(x).contains(".")){
			posXStr = String.valueOf(x).split("\\.")[0];
		}else{
			posXStr = String.valueOf(x);
		}
		
		String posYStr = "";
		if(String.valueOf(y).contains(".")){
			posYStr = String.valueOf(y).split("\\.")[0];
		}else{
			posYStr = String.valueOf(y);
		}
		popupWindow.showAsDropDown(v, Integer.parseInt(posXStr)+30, Integer.parseInt(posYStr)-30);
	}
	
	  /**
	   * Adds map_pop as a floating system-alert window at (x, y). This window type needs the
	   * SYSTEM_ALERT_WINDOW permission. LEFT|TOP gravity makes x and y offsets from the screen's
	   * top-left corner.
	   */
	  private void showWindow(float x,float y,int i) { 
		   //获取WindowManager 
		  wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		   //获取WindowManager.LayoutParams 
		  lpwin = new WindowManager.LayoutParams(); 
		  lpwin.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; 
		  lpwin.width = WindowManager.LayoutParams.WRAP_CONTENT; 
		  lpwin.height = WindowManager.LayoutParams.WRAP_CONTENT; 
		  lpwin.format = PixelFormat.TRANSLUCENT;
		  lpwin.gravity = Gravity.LEFT | Gravity.TOP;      //调整悬浮窗口位置 
		  
		  String posXStr ;
			if(String.valueOf(x).contains(".")){
				posXStr = String.valueOf(x).split("\\.")[0];
			}else{
				posXStr = String.valueOf(x);
			}
			
			String posYStr = "";
			if(String.valueOf(y).contains(".")){
				posYStr = String.valueOf(y).split("\\.")[0];
			}else{
				posYStr = String.valueOf(y);
			}

		  lpwin.x = Integer.parseInt(posXStr);
		  lpwin.y = Integer.parseInt(posYStr); 
		  
		   //获取LayoutInflater 
		  LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
		  // One floating window at a time: the one draw() or a tap added before goes first.
		  if (layout_2 != null && layout_2.getParent() != null) {
			  wm.removeViewImmediate(layout_2);
		  }
		   //最外层布局
		  layout_2 = (FrameLayout) inflater.inflate(R.layout.map_pop, null); 
		  //获取Button 
		  Button tv = (Button) layout_2.findViewById(R.id.tv_map_pop_text); 
		  // These final locals shadow the fields, so this window's button drives its own seek bar
		  // and time text. There is still only one Player, shared through the field.
		  final ImageButton ib = (ImageButton)layout_2.findViewById(R.id.ib_play);
			final SeekBar musicProgress = (SeekBar)layout_2.findViewById(R.id.map_seekbar);
			final TextView tvMusicCurrent = (TextView)layout_2.findViewById(R.id.tv_music_current_time);
			ib.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				 if(player == null){
					 player = new Player(musicProgress,tvMusicCurrent);
					 final Player loading = player;
					 	musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
				    	new Thread(new Runnable() {
							
							@Override
							public void run() {
								loading.playUrl(Player.musicUrl());
								 
							}
						}).start();
				    	ib.setImageResource(R.drawable.pause11);
				    }else if(player != null &&player.mediaPlayer.isPlaying()){
				    	player.pause();
				    	ib.setImageResource(R.drawable.play11);
				    }else{
				    	player.play();
				    	ib.setImageResource(R.drawable.pause11);
				    }

			}
			});
		  tv.setText(pointData.get(i).getName()); 
		  // Stops playback and removes this window. After removal layout_2's parent is null, so
		  // the checks in showWindow and onDestroy skip it.
		  tv.setOnClickListener(new OnClickListener() { 
		   @Override 
		   public void onClick(View v) {
			   if(player != null){
		        		player.stop();
		        		player = null;
		        	}
		    wm.removeViewImmediate(layout_2); 
		    surface_view.setFocusable(true);
		   } 
		  }); 
		   //添加悬浮布局 
		  wm.addView(layout_2, lpwin); 
		  }
	  
	  //滑动条事件监听
	    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
	    	int progress;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
					// Maps the bar position to milliseconds. Example: a 200000 ms track at
					// progress 50 of a max of 100 gives 100000. It reads player, so it is attached
					// only once a Player exists.
					this.progress = player.mediaPlayer.getDuration() * progress / seekBar.getMax();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				player.mediaPlayer.seekTo(progress);
			}    	
	    }
}
