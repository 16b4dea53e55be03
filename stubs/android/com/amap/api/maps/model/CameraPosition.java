// Stand-in for the AMap map SDK (not served by any registry): the camera: target and zoom.
package com.amap.api.maps.model;

/**
 * Unlike the AMap SDK's CameraPosition, which also carries tilt and bearing, this stub keeps only
 * target and zoom.
 */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static Builder builder(CameraPosition position) {
        return new Builder(position);
    }

    public static class Builder {
        private LatLng target;
        private float zoom;

        Builder(CameraPosition position) {
            if (position != null) {
                target = position.target;
                zoom = position.zoom;
            }
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
