/*
 * Feeds location fixes to an AMap map view or to a Handler, depending on which constructor built
 * the object. The map-view constructor plus initLocation makes this the map's location source.
 * activate then starts requests (15000 ms, 3 m), and each successful fix goes to the map's
 * listener and, when a handler is set, to that handler. The city/handler constructor starts
 * requests at once (8000 ms, 1.2 m), and fixes go only to the handler. The static mAMapLocation
 * keeps the last successful fix from either path, and deActivate releases both managers.
 */
package basic.amaputil;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

public class ALocation implements LocationSource, AMapLocationListener {
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private MapView mMapView;
	private Context mContext;
	private Handler mHandler = null;
	private LocationManagerProxy aMapLocManager = null;
	private AMapLocation aMapLocation;
	private String mCity;
	private Handler handler = new Handler();
	/**
	 * Static, so it is shared by every instance; both branches of onLocationChanged overwrite it
	 * on a fix whose error code is 0.
	 */
	public static AMapLocation mAMapLocation=null;
	
	public ALocation(Context context,MapView mapView) {
		this.mContext = context;
		this.mMapView = mapView;
	}
	
	/**
	 * mMapView stays null here, which is what routes fixes into the first branch of
	 * onLocationChanged; mContext is not set, so this object can't serve activate.
	 */
	public ALocation(Context context,String city, Handler handlers) {
		// Obtain the location manager
		this.mHandler = handlers;
		this.mCity = city;
		aMapLocManager = LocationManagerProxy.getInstance(context);
		// 发起网络定位请求，定位结果通过回调接口onLocationChanged（AMapLocation amapLocation）返回
		aMapLocManager.requestLocationUpdates(
			"lbs", 8000, 1.2f, this);
	}
	

	/**
	 * Requires the map-view constructor, since it dereferences mMapView.
	 */
	public void initLocation(Handler handler){
		AMap aMap = mMapView.getMap();
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(2);// 获取用户位置并跟随模式
		this.mHandler = handler;
	}

	@Override
	public void deactivate() {
		// Clearing the listener stops the map branch of onLocationChanged from forwarding later
		// fixes.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Resetting to null lets the next activate create and start a fresh manager.
		mAMapLocationManager = null;
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// Guards against starting a second request stream if the map calls activate again while
		// one is running.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
			// 第一个参数是定位provider，第二个参数是时间间隔（毫秒），第三个参数是距离间隔（米），第四个参数是定位监听者
			mAMapLocationManager.requestLocationData(
					"lbs", 15000, 3, this);
		}

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
			// Taken only in handler mode (mMapView null) and only for a fix whose error code is 0.
			if(mHandler != null && mMapView == null && amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
				Log.e("用户位置",amapLocation.getCity()+":"+amapLocation.getLatitude()+","+amapLocation.getLongitude());
				Log.e("用户位置",amapLocation.getAddress());

				Bundle bundle = new Bundle();
				bundle.putString("nowpath", amapLocation.getAddress());
				// An empty mCity skips the check. Otherwise, if mCity is "A" and the fix's city is
				// "B", the handler gets a -963 message and then the usual 963, both carrying the
				// same bundle and fix.
				if(!"".equals(mCity)&&!amapLocation.getCity().contains(mCity)) {
					Message msg1 = new Message();
					msg1.what = -963;
					msg1.obj = amapLocation;
					msg1.setData(bundle);
					mHandler.sendMessage(msg1);
				}
				Message msg = new Message();
				mAMapLocation = amapLocation;
				msg.what = 963;//定位成功消息
				msg.setData(bundle);
				msg.obj = amapLocation;
				mHandler.sendMessage(msg);
			}
			
			// Map-mode branch. In handler mode mListener stays null, so a fix is never sent twice.
			if (mListener != null && amapLocation != null) {//地图中定位
				if (amapLocation != null
						&& amapLocation.getAMapException().getErrorCode() == 0) {
					if(mMapView != null) {
						mListener.onLocationChanged(amapLocation);// 显示系统指针
					}
					if(mHandler != null){
						Message msg = new Message();
						mAMapLocation = amapLocation;
						msg.what = 963;//定位成功消息
						Bundle bundle = new Bundle();
						bundle.putString("nowpath", amapLocation.getAddress());
						msg.setData(bundle);
						msg.obj = amapLocation;
						mHandler.sendMessage(msg);
					}
				}
			}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	// 用户位置发生变化时系统将调用该方法
	@Override
	public void onLocationChanged(Location location) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = 963;
			LatLng latlng = new LatLng(location.getLatitude(),
					location.getLongitude());
			msg.obj = latlng;
			Bundle bundle = new Bundle();
			bundle.putString("nowpath", "");
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 停止定位
	 */
	private void stopLocation(){
		// Touches only the manager started by the handler constructor; the map-mode manager is
		// released by deactivate.
		if(aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	
	/**
	 * Releases the map-mode manager and, through stopLocation, the one started by the handler
	 * constructor.
	 */
	public void deActivate(){
		deactivate();
		stopLocation();
	}
	
}
