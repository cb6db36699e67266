/*
 * Builds an image carousel inside a PicsandcirclePageView. initView turns each id into a page,
 * using a WebviewImage for web addresses and a file bitmap otherwise, and feeds the pages to an
 * InfiniteLoopViewPager through a wrapping adapter. It also builds one indicator dot per id. Page
 * selection maps pager positions back to an id index to move the highlighted dot, and a short
 * press reports that index to the click interface. Auto-play is keyed by id: startPlay and
 * stopPlay keep the task, delay handler and executor in InitMainApplication's temp map, so the
 * static stopPlay can end a run for an id from anywhere. The executor's SlideShowTask posts to the
 * handler field, which advances the pager one page on the thread that created this object.
 */
package z.com.help3utils3;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import z.com.dravevel.sample.zskuangjia.R;
import z.com.systemutils.HelpUtils;
import z.com.systemutils.InitMainApplication;
import z.com.systemutils.PicsandcirclePageView;
import z.com.systemutils.SysUtils;
import z.com.systemutils.ViewpageLookfunClickinterface;
import z.ui.extend.WebviewImage;

public class ViewpageLookNew {
    private Handler mHandler;
    /**
     * One page view per pager position; for two ids it holds four, the pair repeated.
     */
    private List<LinearLayout> imageViewsList;
    private String[] imageViewIds;
    /**
     * One indicator dot per id, in id order; onPageSelected indexes it by the mapped position.
     */
    private List<View> dotViewsList;
    private InfiniteLoopViewPager viewPager;
    private InfiniteLoopViewPagerAdapter pagerAdapter;
    public void init(){
        // Message 0 advances the pager one page and message 1 only schedules that; both reschedule
        // message 0 after sleepTime ms while isRun is true and isDown is false. This handler is
        // passed to the pager in setInfiniteAdapter.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                        if (isRun && isDown == false)
                            mHandler.sendEmptyMessageDelayed(0, sleepTime);
                        break;
                    case 1:
                        if (isRun && isDown == false)
                            mHandler.sendEmptyMessageDelayed(0, sleepTime);
                        break;
                }
            }
        };
    }
    /**
     * Delay in milliseconds between mHandler's self-posted advances.
     */
    private int sleepTime = 3000;
    /**
     * Public so outside code can gate mHandler's rescheduling: it continues only while isRun is
     * true and isDown is false.
     */
    public boolean isRun = false;
    public boolean isDown = false;
    /**
     * Dot size in pixels; a positive littleicowandh sets both, and thetype 1 replaces the width.
     */
    int littleICOwidth=16;
    int littleICOheight=16;
    /**
     * Drawable ids for plain and current dots; zero falls back to z_dot_white and z_dot_black in
     * initView.
     */
    int thisdefaultICO=0;
    int thischeckICO=0;
    /**
     * Must run before the pager is used, since it creates mHandler and the lists and looks up
     * viewPager. A zero or negative littleicowandh, besidetime or cachetime keeps the default. A
     * second call with the same id stops the earlier auto-play.
     */
    public void initView(String[] ivids,PicsandcirclePageView viewpage,boolean isshowpageno, boolean Isshowauto,int defaultICO,int checkICO,int besidetime,int littleicowandh,int cachetime,ViewpageLookfunClickinterface viewpageLookfunClickinterface,int thetype,int id) {
        init();
        thisviewpageLookfunClickinterface=viewpageLookfunClickinterface;
        dotViewsList = new ArrayList<View>();
        imageViewsList = new ArrayList<LinearLayout>();
        Isshowpageno=isshowpageno;
        if(littleicowandh>0){
        	 littleICOheight=littleicowandh;
             littleICOwidth=littleICOheight;
        }
       
        if(besidetime>0){
        	TIME_INTERVAL=besidetime;
        }
       
        if(cachetime>0){
        	CACHEOFSCROLLPICTIME=cachetime;
        }
        isAutoPlay=Isshowauto;
        imageViewIds = ivids;
        int lengthimg=imageViewIds.length;
        // Exactly two ids give four pages, filled by a second pass over the same ids, so positions
        // 0 to 3 hold distinct views for ids 0, 1, 0, 1; any other count gets one page per id.
        if(lengthimg==2){
        	lengthimg=lengthimg*2;
        }
        LinearLayout[] layouts=new LinearLayout[lengthimg];
        for (int i = 0; i < imageViewIds.length; i++) {
            LinearLayout.LayoutParams paramlay;
            // Ids containing "http:" or "https:" are shown in a WebviewImage; others are read as
            // file paths and scaled to screen size.
            layouts[i] = new LinearLayout(InitMainApplication.getContext());
            layouts[i].setBackgroundColor(Color.WHITE);
            paramlay=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            //显示网页图片
            if (imageViewIds[i].trim().contains("http:") || imageViewIds[i].trim().contains("https:")) {
                final LinearLayout layouts2=new LinearLayout(InitMainApplication.getContext());
                layouts2.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams paramlay2=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                final WebviewImage wv = new WebviewImage(InitMainApplication.getContext(), null);
                final int mvTag=HelpUtils.getIntOnlyOne()*33;
                // The same tag value is set on the view and passed to setSrc.
                wv.setTag(mvTag);
                LinearLayout.LayoutParams paramlay33 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                wv.setLayoutParams(paramlay33);
                wv.setSrc(imageViewIds[i].trim(), "0px", "0px", mvTag);
                layouts2.addView(wv,paramlay2);
                layouts[i].addView(layouts2,paramlay);
            } else {
//显示真实的图片
                try {
                    ImageView newimageview=new ImageView(InitMainApplication.getContext());
                    newimageview.setImageBitmap(HelpUtils.getBitmapbyFilePathgood(imageViewIds[i].trim(), SysUtils.getScreenWidth(), SysUtils.getScreenHeight()));
                    newimageview.setScaleType(ImageView.ScaleType.FIT_XY);
                    layouts[i].addView(newimageview,paramlay);
                } catch (Exception e1) {
                    // A failed load leaves the page white and empty, but the page is still added
                    // below, so pages stay in id order.
                    e1.printStackTrace();
                }
            }
            imageViewsList.add(layouts[i]);
        }
        if(imageViewIds.length==2){
        	// Second pass for the two-id case, with the same build as above, written to slots 2
        	// and 3.
        	for (int i = 0; i < imageViewIds.length; i++) {
                LinearLayout.LayoutParams paramlay;
                layouts[imageViewIds.length+i] = new LinearLayout(InitMainApplication.getContext());
                layouts[imageViewIds.length+i].setBackgroundColor(Color.WHITE);
                paramlay=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                //显示网页图片
                if (imageViewIds[i].trim().contains("http:") || imageViewIds[i].trim().contains("https:")) {
                	 final LinearLayout layouts2=new LinearLayout(InitMainApplication.getContext());
                     layouts2.setBackgroundColor(Color.WHITE);
                     LinearLayout.LayoutParams paramlay2=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                     final WebviewImage wv = new WebviewImage(InitMainApplication.getContext(), null);
                     final int mvTag=HelpUtils.getIntOnlyOne()*33;
                     wv.setTag(mvTag);
                     LinearLayout.LayoutParams paramlay33 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                     wv.setLayoutParams(paramlay33);
                     wv.setSrc(imageViewIds[i].trim(), "0px", "0px", mvTag);
                     layouts2.addView(wv,paramlay2);
                     layouts[imageViewIds.length+i].addView(layouts2,paramlay);
                } else {
//显示真实的图片
                    try {
                    	  ImageView newimageview=new ImageView(InitMainApplication.getContext());
                          newimageview.setImageBitmap(HelpUtils.getBitmapbyFilePathgood(imageViewIds[i].trim(), SysUtils.getScreenWidth(), SysUtils.getScreenHeight()));
                          newimageview.setScaleType(ImageView.ScaleType.FIT_XY);
                          layouts[imageViewIds.length+i].addView(newimageview,paramlay);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
                }
                imageViewsList.add(layouts[imageViewIds.length+i]);
            }
        }
        viewPager = (InfiniteLoopViewPager)viewpage.findViewById(R.id.z_look_pic_list_go_viewPagerextend);
        //引入自动viewpage过渡的自循环
        MyLoopViewPagerAdapter mvp = new MyLoopViewPagerAdapter();
        pagerAdapter = new InfiniteLoopViewPagerAdapter(mvp);
        viewPager.setInfiniteAdapter(null, mHandler, pagerAdapter);
        mvp.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();

        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        // Returning false lets the pager still handle every event, so swiping works; this listener
        // only times presses.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
			
					int action = event.getAction();
					 
					if (action == MotionEvent.ACTION_DOWN) {
						clickontime=System.currentTimeMillis();

					}else if(action == MotionEvent.ACTION_UP){
						HelpUtils.p("OnTouchListener =====>>> ACTION_UP");
							long notime=System.currentTimeMillis();
						// 按下到抬起时间很短时视为点击
						if(notime-clickontime<88){
							clickontime=0;
							int position=getCurrentfromCurrent(viewPager.getCurrentItem());
							thisviewpageLookfunClickinterface.returnclick(position);
							
						}
						
					}
					return false;
			}
		});

        LinearLayout llayout=(LinearLayout)viewpage.findViewById(R.id.z_linerlayoutof_seticos_showextend);
        llayout.removeAllViews();//本函数是安卓自带来彻底清空所有子控件的.
        if(Isshowpageno){
        	llayout.setVisibility(View.VISIBLE);
        }else{
        	llayout.setVisibility(View.GONE);
        }
        // Default dot spacing is half the dot size plus 2, so 16 px dots get a 10 px left margin.
        int marginleft=littleICOheight/2+2;
        // Type 1 turns the dots into a bar. Each dot is as wide as the container's layout width
        // divided by the id count, with no margin; a width of zero or less (MATCH_PARENT and
        // WRAP_CONTENT are negative) uses the window width instead. For example, 720 px and 3 ids
        // give 240 px segments.
        if(thetype==1){//会自动适应
        	llayout.setPadding(0, 0, 0, 0);
        	int marchwidth=viewpage.getLayoutParams().width;
        	HelpUtils.p(marchwidth+"###");
        	if(marchwidth<=0){
        		marchwidth=SysUtils.getWindowwidth();
        	}
        	littleICOwidth=marchwidth/ivids.length;
        	marginleft=0;
        }
        thisdefaultICO=defaultICO;
        thischeckICO=checkICO;
        if (thischeckICO == 0) {
            thischeckICO = R.drawable.z_dot_black;
        }
        if (thisdefaultICO == 0) {
            thisdefaultICO = R.drawable.z_dot_white;
        }
        // Dots follow the id count, not the page count, so the two-id case still shows two dots;
        // the first starts highlighted.
        for (int i = 0; i < imageViewIds.length; i++) {
            View view = new View(InitMainApplication.getContext());
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(littleICOwidth,littleICOheight);
            lp.setMargins(marginleft,0,0,0);//左，上，右，下
            if(i==0){
                view.setBackgroundResource(thischeckICO);
            }else{
                view.setBackgroundResource(thisdefaultICO);
            }
            view.setLayoutParams(lp);
            llayout.addView(view);
            dotViewsList.add(view);

        }
        SlideShowTask slideShowTask = new SlideShowTask();
        // A play left by an earlier initView for this id stops before its task is replaced.
        stopPlay(id);
        // Stored before startPlay, whose delayed runnable reads the task back by this key.
        InitMainApplication.setTmpMap("SlideShowTask_SLIDE"+id,slideShowTask);
        if(isAutoPlay){
        	startPlay(TIME_INTERVAL,id);
        }
    }
    /**
     * Maps a pager position to an id index, measured from the offset n*100000 where n is the id
     * count. With n=3, 300004 gives 4%3=1. 299998 gives (300000-299998)%3=2, then 3-2=1, which is
     * 299998 mod 3. Exactly 300000 gives 0. With two ids and four pages, positions land on 0 and
     * 1, matching the two dots.
     */
    public int getCurrentfromCurrent(int pos){
    	int result=pos-imageViewIds.length*100000;
    	if(result>0){
    		result=result%(imageViewIds.length);
    	}else if(result<0){
    		result=(100000*imageViewIds.length-pos)%(imageViewIds.length);
    		if(result>0){
    			result=Math.abs(imageViewIds.length-result);
    		}
    	}
    	return result;
    }
    /**
     * Auto-play period in seconds, replaced by a positive besidetime.
     */
    int TIME_INTERVAL = 8;
    int CACHEOFSCROLLPICTIME = 0;
    /**
     * Overwritten by initView from Isshowauto before it is read.
     */
    private boolean isAutoPlay = true;
    /**
     * Waits 4 s, then runs this id's SlideShowTask after 1 s and every TIME_INTERVAL seconds (8 by
     * default) on its own thread, and stores the handler and the executor for stopPlay.
     */
    private static void startPlay(final int TIME_INTERVAL,final int id){
        // new Handler() binds to the calling thread's Looper, so startPlay must run on a thread
        // that has one, such as the UI thread.
        final Handler handler = new Handler();
        InitMainApplication.setTmpMap("Handler_START"+id,handler);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new single-thread executor is created when the 4 s delay ends. The task is
                // read from the map at that moment, so the task stored last for this id is the one
                // scheduled.
                ScheduledExecutorService scheduledExecutorService = Executors
                        .newSingleThreadScheduledExecutor();
                SlideShowTask sst=(SlideShowTask)InitMainApplication.getTmpMap("SlideShowTask_SLIDE"+id);
                scheduledExecutorService.scheduleAtFixedRate(
                    sst, 1, TIME_INTERVAL,
                        TimeUnit.SECONDS);
                InitMainApplication.setTmpMap("ScheduledExecutorService_SERVER"+id,scheduledExecutorService);
            }
        }, 4000);

    }
    /**
     * Cancels startPlay's wait for this id and shuts its executor down, whichever has begun.
     */
    public static void stopPlay(int id){
        // Removing all callbacks cancels the pending 4 s runnable if it has not run yet, so no
        // executor gets created. shutdown stops later periodic runs of a task already scheduled.
        // The map entries stay, so a repeat call just repeats these steps on the same objects.
        Handler handler=(Handler)InitMainApplication.getTmpMap("Handler_START"+id);
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        ScheduledExecutorService scheduledExecutorService=(ScheduledExecutorService)InitMainApplication.getTmpMap("ScheduledExecutorService_SERVER"+id);
        if(scheduledExecutorService!=null){
            scheduledExecutorService.shutdown();
        }
    }
    private class MyLoopViewPagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return imageViewsList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are detached only when there are more than three pages; with one or three
            // pages they stay in the container.
            if(imageViewsList.size()>3)
            container.removeView(imageViewsList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
                try {
                    // If the view is still attached, addView throws because it already has a
                    // parent. The exception is caught and the attached view is returned, which
                    // still satisfies isViewFromObject.
                    container.addView( imageViewsList.get(position), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            return imageViewsList.get(position);

        }
    }
    ViewpageLookfunClickinterface thisviewpageLookfunClickinterface;
    private int currentItem = 0; // 当前图片的索引号
    boolean  Isshowpageno=true;
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        boolean tisAutoPlay = false;
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageSelected(int pos) {
            currentItem = pos;
            // Highlights the dot for pos reduced to an id index and resets every other dot.
            int currentfromCurrent=getCurrentfromCurrent(pos);
            for (int i = 0; i < dotViewsList.size(); i++) {
                if (i == currentfromCurrent) {
                    dotViewsList.get(currentfromCurrent).setBackgroundResource(thischeckICO);
                } else {
                    dotViewsList.get(i).setBackgroundResource(thisdefaultICO);
                }
            }
        }


        @Override
        public void onPageScrollStateChanged(int arg0) {
            // State 1 is ViewPager's dragging state and 2 its settling state; idle (0) leaves
            // tisAutoPlay unchanged.
            switch(arg0){
                case 1:// 手势滑动中
                    tisAutoPlay = false;
                    break;
                case 2:// 界面切换中
                    tisAutoPlay = true;
                    break;
            }
        }
    }
    /**
     * Runs on the executor thread, so it touches no views; it only sends a message to handler,
     * which changes the page on its own thread.
     */
    public   class SlideShowTask implements Runnable {
        @Override
        public void run() {
           synchronized (viewPager) {
            handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
            }
            
        }
    }
    /**
     * Time of the last ACTION_DOWN in ms; reset to 0 after a tap is reported.
     */
    private long clickontime=0;
    /**
     * Created with the object, so it runs on the thread that built this instance; every message
     * advances the pager one page with animation, whatever its what value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    };
}
