package com.brivatia.beebox.ui.shopmanage;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brivatia.beebox.R;
import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.utils.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_map)
public class MapActivity extends BaseActivity{
    @ViewById
    MapView mMapView;
    @ViewById
    TextView mMocklocation;

    boolean isFirstLoc = true;
    private LocationClient mLocClient;
    private BaiduMap mBaiduMap;
    private GeoCoder mSearch;

    private double myGpslatitude;
    private double myGpslongitude;

    @AfterViews
    protected void initView() {
        setTitleLable("选择位置");
        initMember();
        initMarker();
        initListener();
    }

    private void initListener() {
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation == null || mMapView == null)
                    return;
                if (isFirstLoc) {
                    isFirstLoc = false;
                    myGpslatitude = bdLocation.getLatitude();
                    myGpslongitude = bdLocation.getLongitude();
                    LatLng ll = new LatLng(myGpslatitude, myGpslongitude);
                    setCurrentMapLatLng(ll);
                }
            }
        });
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                setCurrentMapLatLng(marker.getPosition());
            }

            @Override
            public void onMarkerDragStart(Marker marker) {

            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             *
             * @param point 点击的地理坐标
             */
            public void onMapClick(LatLng point) {
                setCurrentMapLatLng(point);
            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param poi 点击的 poi 信息
             */
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }
        });
        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    //没有解析到结果
                    ToastUtil.toast("抱歉，未能找到结果");
                } else {
                    mMocklocation.setText(String.format("当前位置：%s", reverseGeoCodeResult.getAddress()));
                }

            }

        });

    }

    private LatLng selectPoint;
    private Marker marker;
    private MarkerOptions option;

    private void initMarker() {

        LatLng point = new LatLng(39.963175, 116.400244);
        selectPoint = point;
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_gcoding);
        //构建MarkerOption，用于在地图上添加Marker
        option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        //在地图上添加Marker，并显示

        marker = (Marker) mBaiduMap.addOverlay(option);
    }

    private void initMember() {
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.start();
    }

    @Override
    protected void onDestroy() {
        mLocClient.stop();
        mSearch.destroy();
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
    }

    private void setCurrentMapLatLng(LatLng latLng) {
        if(mBaiduMap.getMapStatus().zoom<11||mBaiduMap.getMapStatus().zoom >20 ){
            ToastUtil.toast("为了保证信息准确，请将比例尺缩放至10米-10千米之间");
            return;
        }
        selectPoint = latLng;
        marker.setPosition(latLng);
        LatLng ll = new LatLng(latLng.latitude, latLng.longitude);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    @Click
    protected void submitArea() {
        Intent intent = new Intent();
        intent.putExtra("longitude",selectPoint.longitude);
        intent.putExtra("latitude",selectPoint.latitude);
        intent.putExtra("area",mMocklocation.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
