package com.pelmelix.map;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.amap.api.location.AMapLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationListenerTest {
    private static final double M = 1 / 111195.0; // one metre of latitude, in degrees
    private final List<String> reported = new ArrayList<>();
    private double lat = 30.24;

    @After
    public void tearDown() {
        LocationListener.getInstance().stop();
    }

    /** Moves north by metres at speed (m/s) and feeds the fix. */
    private void move(double metres, float speed, int errorCode) {
        lat += metres * M;
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(120.14);
        location.setSpeed(speed);
        AMapLocation fix = new AMapLocation(location);
        fix.setErrorCode(errorCode);
        LocationListener.getInstance().mLocationListener.onLocationChanged(fix);
    }

    @Test
    public void reportsOnlyMovesBeyondTheSpeedThresholdAndCountsOneToTen() {
        ZJXLMapBuilder.context = RuntimeEnvironment.getApplication();
        LocationListener.getInstance().setLocationListener((geo, speed, time) -> reported.add(speed + "@" + time));
        move(0, 0, 0);            // first fix: far from 0,0
        move(1.5, 0, 0);          // <= 10 km/h: 2 m
        move(2.5, 0, 0);
        move(2.5, 4.1667f, 0);    // 15 km/h: 3 m
        move(3.5, 4.1667f, 0);
        move(4.5, 10f, 0);        // 36 km/h: 5 m
        move(6, 10f, 0);
        move(100, 0, 12);         // error fix: dropped
        move(-99, 0, 0);          // 1 m from the last good fix: the error fix did not move it
        assertEquals(List.of("0.0@1", "0.0@2", "15.0@3", "36.0@4"), reported);

        for (int i = 0; i < 8; i++) {
            move(10, 0, 0);
        }
        assertEquals("0.0@10", reported.get(9));
        assertEquals("0.0@1", reported.get(10));
        assertEquals("0.0@2", reported.get(11));
    }
}
