// Stand-in for the AMap map controller (not served by any registry): part of the renderer
// stand-in. Nothing is drawn; the camera, the markers and the my-location state are kept so the
// screens' code runs and tests can read them. Enabling my-location activates the LocationSource
// (as the SDK does), disabling it deactivates the source.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private CameraPosition camera = new CameraPosition(new LatLng(39.9042, 116.4074), 10f);
    private final List<Marker> markers = new ArrayList<>();
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType;
    private MyLocationStyle myLocationStyle;
    private OnCameraChangeListener cameraListener;
    private Location myLocation;

    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            };

    /**
     * The stub keeps only the position; the icon and anchor are dropped. The AMap SDK draws the
     * marker.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        return marker;
    }

    /**
     * Returns every marker ever added, while the AMap SDK's version returns only those on the
     * current screen.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void setLocationSource(LocationSource source) {
        this.locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
    }

    public void setMyLocationType(int type) {
        this.myLocationType = type;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Jumps at once and calls both listener methods synchronously, once each; the AMap SDK
     * animates over time and reports while it moves.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update.position;
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }
}
