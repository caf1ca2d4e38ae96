/*
 * Shows a 2D map centred on the device's position and keeps that position for other code through
 * Utils. init must run before doWork, because the location listener set in doWork draws on aMap,
 * which init takes from the MapView. doWork configures a location client for a single
 * high-accuracy fix and starts it only once the listed permissions are granted. Each successful
 * fix moves the camera, adds a titled marker and hands the coordinates and address to Utils. The
 * fragment's lifecycle calls are forwarded to the MapView, and the location client is released
 * when the view goes away.
 */
package com.pribenor.star.map;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.pribenor.star.R;
import com.pribenor.star.utils.Utils;
import com.pribenor.star.utils.base.BaseFragment;
import com.pribenor.star.utils.base.PermissonListener;

import java.util.List;

public class Fragment_Map extends BaseFragment {


    @BindView(R.id.map)
    protected MapView mapView;

    @BindView(R.id.DevicesNoticesImage)
    ImageView DevicesNoticesImage;

    protected AMap aMap;

    private LatLng mLatLng;

    private AMapLocationClient aMapLocationClient;

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_map;
    }

    @Override
    public void init(Bundle savedInstanceState, View view) {
        // The MapView receives the fragment's lifecycle by hand; onCreate with the saved state
        // comes first here, and onResume, onPause, onDestroy and onSaveInstanceState are forwarded
        // further down.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);

        // The flag becomes true only after the user long-presses the notice image, so once
        // dismissed the notice is not shown on any later view.
        boolean noticesHidden = sharepreferences.getBoolean(Utils.SHOWNOTICES);
        if (!noticesHidden) {
            DevicesNoticesImage.setVisibility(View.VISIBLE);
            DevicesNoticesImage.setOnClickListener(v -> toast("长按隐藏设备使用说明。"));
            // Returning true consumes the long press, so the click listener's toast does not also
            // fire when the image is hidden.
            DevicesNoticesImage.setOnLongClickListener(v -> {
                DevicesNoticesImage.setVisibility(View.GONE);
                sharepreferences.putBoolean(Utils.SHOWNOTICES, true);
                sharepreferences.apply();
                return true;
            });
        }
    }

    @Override
    public void doWork(Context context) {


        aMapLocationClient = new AMapLocationClient(getContext());

        AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
        // With once-location set, each startLocation call yields a single fix rather than repeated
        // updates.
        aMapLocationClientOption.setOnceLocation(true);
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        aMapLocationClient.setLocationOption(aMapLocationClientOption);

        // Each fix adds a new marker and moves the camera to zoom 15, tilt 0 and bearing 0. A
        // failed attempt leaves the map and the stored position as they were.
        aMapLocationClient.setLocationListener(aMapLocation -> {
            if (aMapLocation.getErrorCode() != 0) {
                return;
            }
            mLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mLatLng, 15f, 0, 0)));
            Marker marker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_current)).position(mLatLng));
            marker.setTitle("当前位置：");
            marker.setSnippet(aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getAoiName());
            marker.showInfoWindow();
            // Only successful fixes reach Utils; the address is the full string from the fix,
            // while the marker snippet joins province, city, district and AOI name.
            Utils.setLatLng(mLatLng);
            Utils.setAddress(aMapLocation.getAddress());
        });


        // startLocation runs only from onGranted; if any permission is refused, onFature does
        // nothing and the map keeps its default view without a marker.
        requestPermission(new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new PermissonListener() {
            @Override
            public void onGranted() {
                aMapLocationClient.startLocation();
            }

            @Override
            public void onFature(List<String> permissonList) {

            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The location client belongs to this view; the next view's doWork makes a new one.
        aMapLocationClient.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


}
