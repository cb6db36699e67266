/*
 * Shows a picture on a SurfaceView that can be panned and pinch-zoomed, in two modes picked by a
 * RadioGroup: a route image with numbered markers (bmRout) or the whole map (bmMap). The touch
 * listener updates the shared static state (drag points start/end, the image centre mapCenter and
 * the scale rate) and redraws. The image's centre is drawn at mapCenter plus the pending drag
 * offset end - start, and ACTION_UP folds that offset into mapCenter. In route mode, a tap near a
 * marker selects it, and drawRout then dims the screen, redraws that marker on top, and places a
 * bubble and a music popup beside it. While a bubble is shown, moves neither pan nor zoom until
 * hidePop clears it.
 */
package com.dravevel.android.imagemap;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.view.test.PostionPoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MapActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
	private SurfaceView surface_view;
	private SurfaceHolder sfh;
	private RadioGroup mRadioGroup;
	private Canvas canvas;

	// 标点图标
	private int[] markerImages;

	private final String TAG = "ZoomActivity";
	private boolean isCanClick = true;

	private AbsoluteLayout absoluteLayout;// 悬浮布局

	/**
	 * Marker i is drawn with markerImages[i], so this list and markerImages must stay the same
	 * length (seven each). Coordinates are in route-bitmap pixels.
	 */
	private ArrayList<PostionPoint> pointData = new ArrayList<PostionPoint>();

	private Paint paint;
	private Bitmap b;
	private int screenX = 0, screenY = 0;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Also decides what surfaceCreated and ACTION_MOVE redraw.
	 */
	private int currentRadio = 1;// 1为路线，2为整图

	public static Bitmap bmRout;// 现在路线
	public static Bitmap bmMap;// 整个地图的位图

	private Matrix matrix;

	public static float rate = 0.6f;// 放缩的比例
	public static PointF start = new PointF();
	public static PointF mid = new PointF();
	public static PointF end = new PointF();
	public static PointF screenCenter = new PointF();
	public static PointF mapCenter = new PointF();

	private float screenCenterX, screenCenterY;

	private PopWindow popWindow = null;
	private MusicPopWindow musicPopWindow = null;

	/**
	 * Index of the marker whose bubble is shown, or -1; drawRout copies its drawn position into
	 * the selectPop fields.
	 */
	private int currentPop = -1;
	private boolean isPopShow = false;
	
	private LinearLayout llMusic;
	private LinearLayout llBubble;// 气球布局
	private FrameLayout container;
	private Bitmap selectPopBm = null;
	private float selectPopX = 0;// 选中的标点位置
	private float selectPopY = 0;
	private float popX;// 气泡X位置
	private float popY;
	private float musicPopX;// 音乐气泡X位置
	private float musicPopY;

	private int selectPopNum = -1;// 选中的标点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_picture);
		initView();
		// Markers are registered before the first draw, which happens only once the surface
		// exists.
		initPointAndImage();
		AssetManager asm = getResources().getAssets();
		try {
			// rate below divides by the route bitmap's height, so it must be decoded before that
			// line.
			InputStream is = asm.open("aaa_bottom.jpg");
			bmRout = BitmapFactory.decodeStream(is);
			is.close();
			is = asm.open("aaa.jpg");
			bmMap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		surface_view.setOnTouchListener(listener);
		popWindow = new PopWindow(MapActivity.this, container, llBubble);
		musicPopWindow = new MusicPopWindow(MapActivity.this, container);
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.white));
		paint.setStrokeWidth(5f);

		Rect frame = new Rect();// 定义一个矩形,存放程序的显示区域尺寸
		surface_view.getWindowVisibleDisplayFrame(frame);// 得到程序显示的区域尺寸
		int statusBarHeight = frame.top;// 状态栏高度
		int contentTop = getWindow().findViewById(android.R.id.content).getTop();
		int titleBarHeight = contentTop - statusBarHeight;// 标题栏高度

		screenX = getWindowManager().getDefaultDisplay().getWidth();
		screenY = getWindowManager().getDefaultDisplay().getHeight();
		screenCenterX = screenX / 2;
		// Centre height leaves out the status and title bars. Example: screenY 1920 with a 60 px
		// status bar and no title bar gives 930.
		screenCenterY = (screenY -statusBarHeight-titleBarHeight) / 2;
		screenCenter.set(screenCenterX, screenCenterY);
		mapCenter.set(screenCenterX, screenCenterY);
		// Fits the route image's height to the screen. Example: screenY 1920 and a 2400 px tall
		// bitmap give rate 0.8.
		rate = (float) screenY / bmRout.getHeight();// 底部居中
		start.set(screenCenterX, screenCenterY);
		end.set(screenCenterX, screenCenterY);
	}

	/**
	 * 初始化标点数据和图标
	 */
	private void initPointAndImage() {

		// 标点图标id
		markerImages = new int[] { R.drawable.num_1, R.drawable.num_2,
				R.drawable.num_3, R.drawable.num_4, R.drawable.num_5,
				R.drawable.num_6, R.drawable.num_7 };
		
		// 添加到总数组中
		pointData.add(new PostionPoint(3091, 1408, "缤纷农业观光园"));
		pointData.add(new PostionPoint(2493, 1420, "河塘月色"));
		pointData.add(new PostionPoint(2369, 1312, "年画邨聚焦点"));
		pointData.add(new PostionPoint(943, 946, "轩辕年画展示馆"));
		pointData.add(new PostionPoint(753, 934, "年画湖"));
		pointData.add(new PostionPoint(419, 1006, "年画街坊"));
		pointData.add(new PostionPoint(117, 956, "年画牌坊"));
	}

	private void initView() {
		llMusic = (LinearLayout) findViewById(R.id.ll_map_music);
		llBubble = (LinearLayout) findViewById(R.id.bubble);
		llBubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow != null)
					hidePop();
			}
		});

		absoluteLayout = (AbsoluteLayout) findViewById(R.id.popuprl);// 悬浮布局

		container = (FrameLayout) findViewById(R.id.fl_map);
		surface_view = (SurfaceView) findViewById(R.id.surface_view);
		sfh = surface_view.getHolder();

		// 加入Callback回调函数
		sfh.addCallback(new DisplaySurfaceView());
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_map);
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * 隐藏气泡
	 */
	private void hidePop() {
		if (popWindow != null && popWindow.isShown()) {
			clickNumber=0;
			isPopShow = false;
			popWindow.hidePopWindow();
			musicPopWindow.hidePopWindow();
			currentPop = -1;
			selectPopNum = -1;
			selectPopBm = null;
			drawRout();
		}
	}

	/**
	 * Set to 1 by a marker hit on ACTION_DOWN. ACTION_UP turns 1 into 2 and any other value into
	 * -1, so the tap that opens a bubble leaves it shown. The next tap that misses every marker
	 * sees 2, which is even, and hides it.
	 */
	private int clickNumber = 0;
	private View.OnTouchListener listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Masking the action lets second-finger ACTION_POINTER_DOWN and ACTION_POINTER_UP be
			// told apart.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: // 第一个手指点下时
				if (currentRadio == 1) {
					whichItemImage(event.getX(), event.getY());
				}
				// Setting start and end together makes the pending drag offset zero when a gesture
				// begins.
				start.set(event.getX(), event.getY());
				end.set(event.getX(), event.getY());
				mode = DRAG;
				break;

			case MotionEvent.ACTION_UP: // 第一个手指离开时
				isCanClick = true;
				// Folds the drag offset into mapCenter, clearing it from start and end, and keeps
				// the current zoom as the base for the next pinch.
				oldRate = rate;
				float x = mapCenter.x + (end.x - start.x);
				float y = mapCenter.y + (end.y - start.y);
				mapCenter.set(x, y);
				start.set(end);
				Log.e("中心点", x + "," + y);
				// Java's -1 % 2 is -1, so after the reset only a count of 2 (or the 0 that hidePop
				// leaves) closes the bubble.
				if(popWindow.isShown()&&clickNumber%2==0){
					hidePop();
				}
				clickNumber = (clickNumber==1)?clickNumber+1:-1;
				Log.e("ZoomActivity", clickNumber+"次");
				break;
			case MotionEvent.ACTION_POINTER_UP: // 后续手指离开时
				isCanClick = true;
				// With mode NONE, the remaining finger neither drags nor zooms until a new
				// ACTION_DOWN.
				mode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN: // 后续手指触碰时
				// 两个手指之间的距离
				oldDist = spacing(event);
				// The 10 px floor keeps a near-zero oldDist from blowing up the newDist / oldDist
				// ratio.
				if (oldDist > 10f) {
					midPoint(mid, event);
					oldRate = rate;
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				isCanClick = false;
				// While a bubble is up, moves neither pan nor zoom and trigger no redraw.
				if(!isPopShow){
					if (mode == DRAG) { // 移动图片，只移动start,end两点，其他点的位置根据放大比例在绘图的时候再进行修改
						end.set(event.getX(), event.getY());
					} else if (mode == ZOOM) {// 改变放大比例
						float newDist = spacing(event);
						if (newDist > 10f) {
							// Scales from the rate when the pinch began. Example: oldRate 0.8
							// with fingers going from 200 px to 300 px apart gives 1.2.
							rate = oldRate * (newDist / oldDist);
							// Lower clamp first: the route image may not become shorter than the
							// screen. With screenY 1920 and a 2400 px bitmap, rate is held at 0.8
							// or more and the image is recentred. The upper clamp follows, so
							// MAX_SCALE wins if both apply.
							if(bmRout.getHeight()*rate<screenY){//图片底部小于屏幕高度，即给图片自适应
								rate = (float)screenY/bmRout.getHeight();//缩放为匹配高度
								mapCenter.set(screenX/2,screenY/2);
							}
							rate = (rate > MAX_SCALE) ? MAX_SCALE : rate;
						}
						float mapCenterX = mapCenter.x;
						float mapCenterY = mapCenter.y;
						// Only while zooming: a centre outside the screen is snapped back to the
						// middle.
						if (mapCenterX < 0 || mapCenterY < 0
								|| mapCenterX > screenX || mapCenterY > screenY) {
							mapCenter.set(screenX / 2, screenY / 2);
						}
					}
					if (currentRadio == 1) {
						drawRout();
					} else if (currentRadio == 2) {
						drawMap();
					}
				}
				break;
			}
			return true;
		}

	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void drawRout() {// 绘制路线图片
		canvas = sfh.lockCanvas();
		matrix = new Matrix();
		// Painting the whole surface with the white paint first covers areas the scaled image
		// leaves uncovered.
		canvas.drawRect(0, 0, screenX, screenY, paint);// 防止出现黑边
		// Scaling about the bitmap's own centre keeps that centre fixed, so the translate below
		// puts it at mapCenter plus the drag offset.
		matrix.setScale(rate, rate, bmRout.getWidth() / 2,
				bmRout.getHeight() / 2);
		float x = mapCenter.x + (end.x - start.x) - bmRout.getWidth() / 2;
		float y = mapCenter.y + (end.y - start.y) - bmRout.getHeight() / 2;
		matrix.postTranslate(x, y);// 基于画笔移动后的位置矩阵
		canvas.drawBitmap(bmRout, matrix, paint);
		if (pointData.size() != 0) {
			for (int i = 0; i < pointData.size(); i++) {
				matrix.setScale(1f, 1f);
				PostionPoint m = pointData.get(i);
				// Decoded on every frame. b keeps the last one, and whichItemImage reads its size,
				// so it relies on a prior drawRout.
				b = BitmapFactory.decodeResource(getResources(),
						markerImages[i]);
				// Image left edge (centre minus width*rate/2) plus the scaled point, less half the
				// marker width; y subtracts the full marker height so the marker sits above the
				// point. Example: centre 540, width 4000, rate 0.8, pointX 3091, marker 40 px wide
				// gives 540 - 20 - 1600 + 2472.8 = 1392.8.
				x = mapCenter.x + (end.x - start.x) - b.getWidth() / 2
						- bmRout.getWidth() * rate / 2 + m.getPointX() * rate;
				y = mapCenter.y + (end.y - start.y) - b.getHeight()
						- bmRout.getHeight() * rate / 2 + m.getPointY() * rate;
				matrix.postTranslate(x, y);
				canvas.drawBitmap(b, matrix, paint);
				if (i == currentPop) {
					selectPopX = x;
					selectPopY = y;
					selectPopBm = b;
					selectPopNum = i;
				}
			}
			// The translucent fill dims everything drawn so far, and the selected marker is drawn
			// again on top so only it stands out.
			if (selectPopBm != null) {
				matrix.setScale(1f, 1f);
				matrix.postTranslate(selectPopX, selectPopY);
				canvas.drawColor(getResources().getColor(
						R.color.translucense_main));
				canvas.drawBitmap(selectPopBm, matrix, paint);
				popWindow.showPopWindow(selectPopX - llBubble.getWidth() / 3,selectPopY - (b.getHeight() + 10), pointData.get(selectPopNum).getName(),selectPopNum);
				showPop(selectPopX, selectPopY, selectPopNum);
				// A marker on the left half puts the bubble 150 px to its right, capped at the
				// screen edge; otherwise the bubble goes left of it, floored at 0. Example: marker
				// x 900, centre 540, bubble 300 px wide gives popX 450.
				if (selectPopX < screenCenterX) {
					popX = selectPopX + 150;
					popX = (popX > screenX) ? (screenX - llBubble.getWidth())
							: popX;
					musicPopX = selectPopX + 30;
					musicPopX = (musicPopX > screenX) ? (screenX - llMusic
							.getWidth()) : musicPopX;
				} else {
					popX = selectPopX - 150 - llBubble.getWidth();
					popX = (popX < 0) ? 0 : popX;
					musicPopX = selectPopX - 30 - llMusic.getWidth();
					musicPopX = (musicPopX < 0) ? 0 : musicPopX;
				}
				// A marker in the upper half puts the popups below it; otherwise they go above it,
				// floored at 0.
				if (selectPopY < screenCenterY) {// 底部显示
					popY = selectPopY + 50;
					popY = (popY + llBubble.getHeight() >= screenY) ? screenY
							: popY;
					musicPopY = selectPopY + 120;
					musicPopY = (musicPopY + llMusic.getHeight() >= screenY) ? screenY
							: musicPopY;
				} else {
					popY = selectPopY - 30 - llBubble.getHeight();
					popY = (popY < 0) ? 0 : popY;
					musicPopY = selectPopY - 10 - llMusic.getHeight();
					musicPopY = (musicPopY < 0) ? 0 : musicPopY;
				}
				// Links the marker's bottom centre to the bubble's centre.
				canvas.drawLine(selectPopX + selectPopBm.getWidth() / 2,
						selectPopY + selectPopBm.getHeight(), popX
								+ llBubble.getWidth() / 2, popY
								+ llBubble.getHeight() / 2, paint);
				// Uses popX and popY as recomputed above, so this call decides where the bubble
				// ends up.
				popWindow.showPopWindow(popX, popY,
						pointData.get(selectPopNum).getName(),selectPopNum);
				musicPopWindow.showPopWindow(musicPopX, musicPopY,
						pointData.get(selectPopNum).getName(), "",selectPopNum);
				// Freezes panning and zooming until hidePop clears the flag.
				isPopShow = true;
				currentPop = selectPopNum;
				
			}
			sfh.unlockCanvasAndPost(canvas);
		}
	}

	private void drawMap() {// 绘制整图
		canvas = sfh.lockCanvas();
		matrix = new Matrix();
		canvas.drawRect(0, 0, screenX, screenY, paint);// 防止出现黑边
		// Same centre-scale-then-translate as drawRout, with no markers.
		matrix.setScale(rate, rate, bmMap.getWidth() / 2, bmMap.getHeight() / 2);
		float x = mapCenter.x + (end.x - start.x) - bmMap.getWidth() / 2;
		float y = mapCenter.y + (end.y - start.y) - bmMap.getHeight() / 2;
		matrix.postTranslate(x, y);// 基于画笔移动后的位置矩阵
		canvas.drawBitmap(bmMap, matrix, paint);
		sfh.unlockCanvasAndPost(canvas);
	}

	// 两个手指的开始距离
	private float oldDist = 0.6f;
	private float oldRate = 1f;
	// 图片放大的最大倍数
	private static final float MAX_SCALE = 2.0f;
	int mode = NONE; // 初始状态


	/**
	 * 两个手指之间的距离
	 * 
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Euclidean distance between pointers 0 and 1, so it is called only while two fingers are
		// down.
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 两个手指的中心点
	 * 
	 * @param point
	 * @param event
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	public void whichItemImage(float x, float y) {
		if (isCanClick) {
			for (int i = 0; i < pointData.size(); i++) {
				PostionPoint m = pointData.get(i);
				// The hit box runs from 40 px left to 40 px right of the marker's drawn left edge,
				// and from its top down 80 px. Every marker whose box holds the tap is shown and
				// redrawn, and a later match replaces an earlier one.
				float maxX = mapCenter.x + (end.x - start.x) - b.getWidth() / 2
						- bmRout.getWidth() * rate / 2 + rate + rate * m.getPointX()
						+ 40;
				float minX = mapCenter.x + (end.x - start.x) - b.getWidth() / 2
						- bmRout.getWidth() * rate / 2 + rate + rate * m.getPointX()
						- 40;
				float maxY = mapCenter.y + (end.y - start.y) - b.getHeight()
						- bmRout.getHeight() * rate / 2 + rate + rate * m.getPointY()
						+ 80;
				float minY = mapCenter.y + (end.y - start.y) - b.getHeight()
						- bmRout.getHeight() * rate / 2 + rate + rate * m.getPointY();
				if (x <= maxX && x >= minX && y <= maxY && y >= minY) {
					clickNumber=1;
					showPop(x, y, i);
					drawRout();
				}
			}
		}
		Log.w(TAG, "点击的x,y:" + x + "," + y);
	}
	
	/**
	 * 显示气泡的地方
	 */
	private void showPop(float x,float y,int number){
		// Same side-choosing rule as drawRout, with an 80 px offset. It also records number as
		// currentPop so the next drawRout highlights it.
		if (x < screenCenterX) {
			popX = x + 80;
			popX = (popX > screenX) ? (screenX - llBubble.getWidth()) : popX;
		} else {
			popX = x - 80 - llBubble.getHeight();
			popX = (popX < 0) ? 0 : popX;
		}
		if (y < screenCenterY) {// 底部显示
			popY = y + 80;
			popY = (popY + llBubble.getHeight() >= screenY) ? screenY : popY;
		} else {
			popY = y - 80 - llBubble.getHeight();
			popY = (popY < 0) ? 0 : popY;
		}
		popWindow.showPopWindow(popX, popY, pointData.get(number).getName(),selectPopNum);
		currentPop = number;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rb_map_map) {
			// 整图
			currentRadio = 2;
			// The whole-map view has no markers, so any open bubble is closed before drawing.
			hidePop();
			drawMap();
		} else {// 游览路线
			currentRadio = 1;
			drawRout();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_image_map_back:
			hidePop();
			finish();
			break;
		}
	}

	class DisplaySurfaceView implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Drawing needs a live surface, so the first frame waits for this callback.
			if (currentRadio == 1) {
				drawRout();
			} else if (currentRadio == 2) {
				drawMap();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any playback started from the music popup when the screen leaves the foreground.
		musicPopWindow.stopMusic();
		
	}

}
