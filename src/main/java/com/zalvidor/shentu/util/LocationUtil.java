/*
 * Caches one device Location behind a singleton. getLocation returns the cached value; if none is
 * cached, it asks LocationManager for the last known fix, trying GPS first and then the network
 * provider. If neither has a fix, it registers locationListener with the chosen provider, and
 * later fixes fill the cache through onLocationChanged. The first call can therefore return null
 * until a fix arrives, so callers must call getLocation again. removeLocationUpdatesListener
 * unregisters the listener and clears the singleton, so the next getInstance builds a fresh one.
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class LocationUtil {
    private Context mContext;
    private Location location;
    private LocationManager locationManager;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LocationUtil uniqueInstance;

    public static LocationUtil getInstance(Context context) {
        if (uniqueInstance == null) {
            synchronized (LocationUtil.class) {
                if (uniqueInstance == null) {
                    // The context passed on first creation is kept for the instance's life, and
                    // later getInstance calls ignore their argument.
                    uniqueInstance = new LocationUtil(context);
                }
            }
        }
        return uniqueInstance;
    }

    private LocationUtil(Context context){
        this.mContext = context;
    }

    //实时获取位置的监听器
    private LocationListener locationListener = new LocationListener() {

        // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Tools.log("onStatusChanged");
        }

        // Provider被enable时触发此函数，比如GPS被打开
        @Override
        public void onProviderEnabled(String provider) {
            Tools.log("onProviderEnabled");
        }

        // Provider被disable时触发此函数，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {
            Tools.log("onProviderDisabled");
        }

        //当坐标改变时会触发这个函数，一般在这里处理
        @Override
        public void onLocationChanged(Location location) {


            Tools.log("onLocationChanged");

            setLocation(location);
        }
    };



    /*
     * 获取最近一次已知的位置
     */
    private void showLocation() {
            // 1. 获取位置管理器
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // 2. 获取位置提供器，GPS或是NetWork
                List<String> providers = locationManager.getProviders(true);

                String locationProvider = null;
                Location location = null;

                if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    Tools.log("GPS定位");
                    // 如果是GPS
                    locationProvider = LocationManager.GPS_PROVIDER;
                    location = locationManager.getLastKnownLocation(locationProvider);

                    // Falls back to the network provider only when GPS is enabled but has no
                    // cached fix; if the network provider is not enabled, locationProvider stays
                    // GPS.
                    if(location == null)
                    {
                        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                            //如过GPS为空，则使用网络定位
                            Tools.log("网络定位");
                            locationProvider = LocationManager.NETWORK_PROVIDER;
                            location = locationManager.getLastKnownLocation(locationProvider);
                        }
                    }

                } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    // 如果是Network
                    Tools.log("网络定位");
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                    location = locationManager.getLastKnownLocation(locationProvider);
                } else {
                    Tools.log("没有可用的位置提供器");
                    return;
                }

                // 3. 获取上次的位置，一般第一次运行，此值为null
                if (location != null) {
                    setLocation(location);
                } else {
                    Tools.log("location is null");
                    // Both minTime and minDistance are 0, which asks for every update the provider
                    // delivers; the listener stays registered until removeLocationUpdatesListener
                    // is called.
                    locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
                }
            }
    }

    private void setLocation(Location location){
        this.location = location;
    }

    public Location getLocation(){
        if(this.location == null){
            showLocation();
        }
        return this.location;
    }

    /*
     * 取消位置更新监听器
     */
    public void removeLocationUpdatesListener() {
        if (locationManager != null) {
            // The singleton is cleared only after showLocation has obtained a manager; before that
            // the call does nothing at all.
            uniqueInstance = null;
            locationManager.removeUpdates(locationListener);
        }
    }
}
