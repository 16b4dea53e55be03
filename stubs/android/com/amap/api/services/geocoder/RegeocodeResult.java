// Stand-in for the AMap search SDK (not served by any registry): the reverse-geocoding reply, which
// the app never asks for (its listener method only logs).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
