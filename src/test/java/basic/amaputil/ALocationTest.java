/*
 * Robolectric tests of ALocation in both of its modes. Map mode is built around a MapView and
 * given a handler through initLocation. Handler mode is built with a home city name and a handler.
 * Each test makes the device's geocoder return a chosen city and address, delivers a network fix
 * through the shadow LocationManager, and runs the main looper so the resulting callbacks fire.
 * The tests then check the messages sent to the handler: 963 for a usable fix, with its location
 * in obj and the address under "nowpath", and -963 first when the fix's city differs from the home
 * city.
 */
package basic.amaputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ALocationTest {
    Context context = RuntimeEnvironment.getApplication();
    List<Message> messages = new ArrayList<>();
    /**
     * The handler records a copy of each message, because the original is recycled once it has
     * been handled and its fields would be cleared.
     */
    Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(Message.obtain(msg)));

    /** What the device's geocoder answers to the location helper's requests. */
    static void geocoderAnswers(ALocation location, String managerField, String... cityAndAddress) {
        // The geocoder sits inside a private manager whose field name differs between the two
        // modes, so the caller passes that name.
        Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(location, managerField), "geocoder");
        List<Address> found = new ArrayList<>();
        // With no arguments the geocoder returns an empty list. Otherwise both a city and an
        // address line must be given.
        if (cityAndAddress.length > 0) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(cityAndAddress[0]);
            address.setAddressLine(0, cityAndAddress[1]);
            found.add(address);
        }
        shadowOf(geocoder).setFromLocation(found);
    }

    /** A network fix as the device gives it, 20 s after the last. */
    void fix(double latitude, double longitude) {
        // Advances the main looper's clock by 20 s before each fix, so consecutive fixes arrive 20
        // s apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Both timestamps are taken from the current clocks, so the fix is dated now rather than
        // zero.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(location);
        // Runs the callbacks posted by the delivery, so the assertions see their results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapModeShowsEachFixOnTheMapAndSends963() {
        MapView mapView = new MapView(context);
        ALocation location = new ALocation(context, mapView);
        location.initLocation(handler);
        geocoderAnswers(location, "mAMapLocationManager", "北京市", "北京市朝阳区");
        fix(39.9, 116.4);

        // The map's own location must be the same object that the message carries.
        AMapLocation shown = (AMapLocation) mapView.getMap().getMyLocation();
        assertEquals(39.9, shown.getLatitude(), 1e-9);
        assertEquals(1, messages.size());
        assertEquals(963, messages.get(0).what);
        assertSame(shown, messages.get(0).obj);
        assertEquals("北京市朝阳区", messages.get(0).getData().getString("nowpath"));
    }

    @Test
    public void handlerModeSendsMinus963FirstWhenTheFixIsInAnotherCity() {
        // The home city is written without the "市" suffix that the geocoder returns. The test
        // expects this still counts as a different city from 上海市.
        ALocation location = new ALocation(context, "北京", handler);
        geocoderAnswers(location, "aMapLocManager", "上海市", "上海市黄浦区");
        fix(31.2, 121.5);
        // The change-of-city signal must arrive before the location itself.
        assertEquals(-963, messages.get(0).what);
        assertEquals(963, messages.get(1).what);
        assertSame(ALocation.mAMapLocation, messages.get(1).obj);
        assertEquals("上海市黄浦区", messages.get(1).getData().getString("nowpath"));

        // The list is cleared so the second fix's messages are counted alone.
        messages.clear();
        geocoderAnswers(location, "aMapLocManager", "北京市", "北京市东城区");
        fix(39.9, 116.4);
        // A fix back in the home city produces only 963. The static mAMapLocation now holds the
        // new fix.
        assertEquals(1, messages.size());
        assertEquals(963, messages.get(0).what);
        assertEquals("北京市", ALocation.mAMapLocation.getCity());
    }

    @Test
    public void platformFixSendsALatLngWithAnEmptyAddress() {
        ALocation location = new ALocation(context, "", handler);
        Location platform = new Location(LocationManager.GPS_PROVIDER);
        platform.setLatitude(22.5);
        platform.setLongitude(114.1);
        // A plain platform Location is passed straight to the listener, without the geocoder.
        location.onLocationChanged(platform);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(963, messages.get(0).what);
        // Here obj is a LatLng rather than an AMapLocation, and no address lookup is done, so
        // "nowpath" is empty.
        assertEquals(114.1, ((LatLng) messages.get(0).obj).longitude, 1e-9);
        assertEquals("", messages.get(0).getData().getString("nowpath"));
    }

    @Test
    public void fixWithAnErrorSendsNothing() {
        MapView mapView = new MapView(context);
        ALocation mapMode = new ALocation(context, mapView);
        mapMode.initLocation(handler);
        // An empty geocoder answer is how this test produces a fix that must not be reported.
        geocoderAnswers(mapMode, "mAMapLocationManager");
        ALocation handlerMode = new ALocation(context, "", handler);
        geocoderAnswers(handlerMode, "aMapLocManager");
        fix(39.9, 116.4);
        assertTrue(messages.isEmpty());
        // In map mode such a fix must not appear on the map either.
        assertEquals(null, mapView.getMap().getMyLocation());
    }

    @Test
    public void deActivateStopsBothModes() {
        MapView mapView = new MapView(context);
        ALocation mapMode = new ALocation(context, mapView);
        mapMode.initLocation(handler);
        ALocation handlerMode = new ALocation(context, "", handler);
        // Both modes are stopped before any fix arrives, so a delivered fix must reach neither
        // handler.
        mapMode.deActivate();
        handlerMode.deActivate();
        fix(39.9, 116.4);
        assertTrue(messages.isEmpty());
        // No network location requests may remain registered after deActivate.
        assertTrue(shadowOf(context.getSystemService(LocationManager.class)).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }
}
