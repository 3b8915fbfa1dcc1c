/*
 * Lets the user pick a location to share: it shows a Google map, tracks the device position,
 * reverse-geocodes coordinates into Place objects, and lists nearby places under the map. Device
 * fixes arrive from LocationManager and, once the map is ready, from the fused provider's last
 * location. Both feed curPlace and the camera. Near-place results, search results and the
 * map-ready signal are funnelled through LocationHandler messages on the main thread. Those
 * handlers rebuild nearList, which drives both the ListView rows and the map markers by index.
 * Tapping a row, or choosing the non-home menu action (which geocodes the camera centre), ends the
 * activity with the chosen coordinates and address as its result.
 */
package com.lornevo.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.http.RxHelper;
import com.lornevo.location.Place;
import com.lornevo.ui.adapter.LocationAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LocationUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.command.CommandCenter;
import org.util.SortedMap;

public class ShareLocationActivityEx extends AppCompatActivity
    implements OnMapReadyCallback, LocationListener, GoogleMap.OnMarkerClickListener,
    GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnCameraIdleListener,
    GoogleMap.OnCameraMoveListener {

  /**
   * Message codes handled by LocationHandler; mHandler is also passed to LocationAdapter, so
   * messages can come from code holding it as well as from this class.
   */
  private static final int GET_NEARLOCATION_SUCCESSED = 1;
  public static final int GET_SEARCH_LOCATION_RUSULT = 5;
  private static final int GOOGLE_MAP_ISREADY = 6;
  private LocationAdapter adapter;
  private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
  /**
   * Zoom level that animateCameraToPointMarker applies with every camera move.
   */
  private float mZoom = 16;
  private ListView listView;
  private ProgressBar mPbLoading;
  private static int ROUND_RADIUS = 150;
  /**
   * Ordered by insertion and indexed by position, so index i here is both row i of the list and
   * the i-th marker drawn; the same instance is handed to the adapter.
   */
  private SortedMap<String, Place> nearList = new SortedMap<>();

  private Marker mMarker;

  /**
   * 地图对象
   */
  private GoogleMap mMap;

  /**
   * curPlace is the geocoded device position, searchResultPlace comes back from the search screen,
   * and clickedPalce is set by a marker tap; getMarkerIconDrable picks icons by exact coordinate
   * equality with these.
   */
  private Place curPlace, searchResultPlace, clickedPalce;

  private String staticMapKey;

  /**
   * One random id per activity instance, stamped on every place geocoded from the device or
   * camera, so the current place keeps the same key in nearList across updates.
   */
  private final String curPlaceId = UUID.randomUUID().toString();
  private LatLng centerPoint1;
  private LocationManager mLocManager;
  private Geocoder mGeocoder;
  private Location curLocation;
  /**
   * Set only in onMapReady; until then dealWithChangedLocation records fixes but does not touch
   * the camera.
   */
  private boolean isMapReady;
  private FusedLocationProviderClient mProviderClient;

  private static final String TAG = ShareLocationActivityEx.class.getName();
  /**
   * Created during construction on the main thread, so its messages are handled on the main looper
   * where map and view calls are allowed.
   */
  private LocationHandler mHandler = new LocationHandler(this);

  /**
   * Keeps mMarker pinned to the camera target while panning, so it marks the same point the send
   * action later geocodes.
   */
  @Override public void onCameraMove() {
    LatLng centerNow = mMap.getCameraPosition().target;
    if (mMarker != null) {
      mMarker.setPosition(centerNow);
    }
  }

  @Override public void onCameraIdle() {

  }

  /**
   * Static and holding only a weak reference, so queued messages do not keep a finished activity
   * reachable; a collected activity makes every message a no-op.
   */
  private static class LocationHandler extends Handler {
    private WeakReference<ShareLocationActivityEx> mActivity;

    LocationHandler(ShareLocationActivityEx activity) {
      this.mActivity = new WeakReference<>(activity);
    }

    @Override public void handleMessage(Message msg) {
      final ShareLocationActivityEx activity = this.mActivity.get();
      if (activity == null) {
        return;
      }
      switch (msg.what) {
        case GET_NEARLOCATION_SUCCESSED:
          // msg.obj must be a SortedMap<String, Place>, and the merge only happens when the data
          // bundle carries "radius". Example: three results plus a search result give nearList
          // [search, r1, r2, r3] and four markers. With no search result, curPlace goes to row 0
          // even when no results came.
          SortedMap<String, Place> tempNearList = (SortedMap<String, Place>) msg.obj;
          LogEx.d(TAG, "GET_NEARLOCATION_SUCCESSED tempNearList == "
              + (tempNearList != null ? tempNearList.size() : null));
          Bundle data = msg.getData();
          if (data != null && data.containsKey("radius")) {
            data.getInt("radius");
            if (tempNearList != null && tempNearList.size() > 0) {
              activity.nearList.putAll(tempNearList);
              if (activity.searchResultPlace != null) {
                activity.nearList.insert(0, activity.searchResultPlace.getId(),
                    activity.searchResultPlace);
              }
              activity.addNearLocation2MapView(activity.nearList);
            }

            if (activity.searchResultPlace == null && activity.curPlace != null) {

              activity.nearList.insert(0, activity.curPlace.getId(), activity.curPlace);
            }
            activity.adapter.setLocationData(activity.nearList);
            activity.adapter.notifyDataSetChanged();
          }

          break;
        // Resets the map and list, then moves the camera to the search result before placing its
        // marker.
        case GET_SEARCH_LOCATION_RUSULT:
          if (activity.searchResultPlace != null) {
            activity.clearAllAndMove2CurOverlay();
            Location l = new Location("");
            l.setLatitude(activity.searchResultPlace.getLatitude());
            l.setLongitude(activity.searchResultPlace.getLongitude());
            activity.getCurPlaceByLocation(l);
            activity.addPointMarker(activity.searchResultPlace.getLatitude(),
                activity.searchResultPlace.getLongitude());
          }
          break;
        case GOOGLE_MAP_ISREADY:
          ProgressDialogUtil.dismiss(activity);
          break;
        default:
          break;
      }
    }
  }

  /**
   * requestWindowFeature has to run before setContentView, since Android rejects feature requests
   * once content is set.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_ACTION_BAR);
    setContentView(R.layout.sharelocation_v2);
    mProviderClient = LocationServices.getFusedLocationProviderClient(this);

    // Registers this screen in the shared activity stack; onDestroy removes it again.
    AppBuffer.ContactStackList.add(this);
    initView();

    initMapData();
    mGeocoder = new Geocoder(this, Locale.getDefault());
  }

  /**
   * Without Play services, servicesConnected only shows its error dialog, so no map is requested
   * and no location listeners are registered.
   */
  private void initMapData() {

    if (servicesConnected()) {
      showLoadingDialog();
      SupportMapFragment supportMapFragment =
          (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap);
      if (supportMapFragment != null) {
        supportMapFragment.getMapAsync(ShareLocationActivityEx.this);
      }

      registLocationListner();
    }
  }

  // 初始化标题栏
  private void initActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {

      actionBar.setDisplayHomeAsUpEnabled(true);
      AppBarNewUtil.setBackgroundDrawable(actionBar, this);
      AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setTitle(getString(R.string.share_location_title));
    }
  }

  /**
   * The adapter gets mHandler so it can post GET_NEARLOCATION_SUCCESSED results back here; a row
   * tap returns that place and finishes, relying on rows following nearList order.
   */
  private void initView() {
    initActionBar();

    mPbLoading = (ProgressBar) findViewById(com.lornevo.acuchat.R.id.pb_loading);

    listView = (ListView) findViewById(R.id.location_list);
    listView.setSelected(true);

    adapter = new LocationAdapter(this, mHandler, nearList);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener((parent, view, postion, id) -> {

      Place p = nearList.get(postion);
      if (p != null) {
        resutlLogic(p.getLatitude(), p.getLongitude(), p.getName(), p.getVicinity());
      }
    });
  }

  /*
   * 列表滚动到对应的 Item
   */
  private void back2PointPostion(final int postion) {
    // -1 is the "no match" value from onMarkerClick, so nothing scrolls.
    if (postion > -1) {
      listView.setSelection(postion);
    }
  }

  /*
   * 设置定位监听器
   */
  @SuppressWarnings("deprecation") private void registLocationListner() {
    // A provider is requested only when its permission is granted and getProvider returns it; each
    // delivers at most one fix per 6000 ms or 15 m. Both can feed onLocationChanged, and with
    // neither permission no updates are registered.
    mLocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    boolean isGpsProviderEnabled = false, isNetWork = false;
    if (Utils.checkAppPointPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
      isGpsProviderEnabled = mLocManager.getProvider(LocationManager.GPS_PROVIDER) != null;
    }
    if (Utils.checkAppPointPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
      isNetWork = mLocManager.getProvider(LocationManager.NETWORK_PROVIDER) != null;
    }
    // 获取GPS信息
    if (isGpsProviderEnabled) {
      mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 6000, 15, this);
    }

    // 通过网络获取位置
    if (isNetWork) {
      mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 6000, 15, this);
    }
  }

  /**
   * Fixes that arrived earlier only set curLocation and curPlace, and any later fix is no longer
   * "first". So the initial camera move usually comes from the fused last location requested here.
   * That request is made only when fine location permission is granted.
   */
  @Override public void onMapReady(GoogleMap googleMap) {
    ProgressDialogUtil.dismiss(this);
    Log.d(TAG, "onMapReady() called with: googleMap = [" + googleMap + "]");
    isMapReady = true;
    mHandler.sendEmptyMessage(GOOGLE_MAP_ISREADY);
    mMap = googleMap;
    mMap.setOnMarkerClickListener(this);
    mMap.setOnCameraIdleListener(this);
    mMap.setOnCameraMoveListener(this);
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED) {
      //添加蓝点即当前位置
      mMap.setMyLocationEnabled(true);
      // getLastLocation can throw SecurityException if permission is lost between the check and
      // the call; it is logged rather than crashing.
      try {
        Task<Location> task = mProviderClient.getLastLocation();
        task.addOnCompleteListener(task1 -> {
          if (task1.isSuccessful()) {
            Location location = task1.getResult();
            if (location != null) {
              curPlace = getCurPlaceByLocation(location);
              animateCameraToPointMarker(location.getLatitude(), location.getLongitude());
            }
          }
        });
      } catch (SecurityException e) {
        Logger.t(TAG).e(e, "SecurityException");
      }
      Utils.GoogleMapMyLocationButtonMoveToBottom(this, R.id.gmap);
    }
  }

  /**
   * 204 is the request code used by turn2SearchFuntion. The fields are copied into a fresh Place
   * and the map work is posted through mHandler rather than done inline.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 204 && resultCode == RESULT_OK && data != null) {
      Place p = (Place) data.getSerializableExtra("place");
      if (p != null) {
        searchResultPlace = new Place();
        searchResultPlace.setId(p.getId());
        searchResultPlace.setIcon(p.getIcon());
        searchResultPlace.setName(p.getName());
        searchResultPlace.setVicinity(p.getVicinity());
        searchResultPlace.setLatitude(p.getLatitude());
        searchResultPlace.setLongitude(p.getLongitude());
        mHandler.sendEmptyMessage(GET_SEARCH_LOCATION_RUSULT);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Fixes with exactly the same latitude and longitude as the stored one are ignored; isFirst is
   * true only while no fix has been stored yet.
   */
  @Override public void onLocationChanged(Location location) {
    Log.d(TAG, "onLocationChanged() called with: location = [" + location + "]");
    if (location != null) {
      if (curLocation == null || (curLocation.getLatitude() != location.getLatitude()
          || curLocation.getLongitude() != location.getLongitude())) {
        dealWithChangedLocation(location, curLocation == null);
      }
    }
  }

  /**
   * Clearing the disposables drops any pending geocode from the send action, and removeUpdates
   * stops both providers registered in registLocationListner.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    mCompositeDisposable.clear();
    AppBuffer.ContactStackList.remove(this);
    if (null != mLocManager) {
      mLocManager.removeUpdates(this);
    }
  }

  @Override public void onStatusChanged(String provider, int status, Bundle extras) {
    Log.d(TAG, "onStatusChanged() called with: provider = ["
        + provider
        + "], status = ["
        + status
        + "], extras = ["
        + extras
        + "]");
  }

  @Override public boolean onMyLocationButtonClick() {
    Log.d(TAG, "onMyLocationButtonClick: ");
    return false;
  }

  @Override public void onProviderDisabled(String provider) {
    Log.d(TAG, "onProviderDisabled() called with: provider = [" + provider + "]");
  }

  /**
   * Every place whose coordinates exactly equal the marker's is highlighted in turn, so the last
   * match wins. Markers are then redrawn so the red icon moves to the tapped one. Returning false
   * lets the map keep its default marker-click behaviour.
   */
  @Override public boolean onMarkerClick(Marker marker) {
    if (marker == null) {
      return false;
    }
    LatLng cur_position = marker.getPosition();
    if (cur_position == null) {
      return false;
    }
    Place place;
    int index, totalSize = nearList.size();

    int indexOfMarker = -1;
    for (index = 0; index < totalSize; index++) {

      place = nearList.get(index);
      if (place.getLatitude() == cur_position.latitude
          && place.getLongitude() == cur_position.longitude) {
        adapter.setClickedPlaceId(place.getId());
        adapter.notifyDataSetChanged();
        clickedPalce = place;
        indexOfMarker = index;
      }
    }
    addNearLocation2MapView(nearList);
    if (indexOfMarker > -1) {
      back2PointPostion(indexOfMarker);
    }
    return false;
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.sharelocation_v2_actionbar, menu);
    return true;
  }

  /**
   * Any item other than home geocodes the current camera target. The loading dialog shows on
   * subscribe and is dismissed when the stream ends. A successful result finishes the activity,
   * and an error shows a toast. The disposable is tracked so onDestroy can cancel it.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      finish();
    } else {//发送当前位置
      final Disposable disposable = getCurPlaceByLocationFr(mMap.getCameraPosition().target).compose(
          RxHelper.applySchedulers())
          .doOnSubscribe(disposable1 -> this.showLoadingDialog())
          .doFinally(() -> ProgressDialogUtil.dismiss(this))
          .subscribe(place -> {
            resutlLogic(place.getLatitude(), place.getLongitude(), place.getName(),
                place.getVicinity());
          }, throwable -> {
            Toast.makeText(ShareLocationActivityEx.this, R.string.location_error,
                Toast.LENGTH_SHORT).show();
          });
      mCompositeDisposable.add(disposable);
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Opens the search screen; its result comes back to onActivityResult under request code 204.
   */
  private void turn2SearchFuntion() {
    Intent i = new Intent(this, ShareLocationSearchFuntion.class);
    startActivityForResult(i, 204);
  }

  /**
   * 弹出加载进度条
   */
  protected void showLoadingDialog() {
    ProgressDialogUtil.showLoading(this, dialog -> {
      // Cancelling the loading dialog also cancels every command whose path matches "/lornevo/.*".
      CommandCenter.getInstance().cancelCommand("/lornevo/.*");
      dialog.dismiss();
    });
  }

  @Override
  public void onProviderEnabled(String provider) {
    Log.d(TAG, "onProviderEnabled() called with: provider = [" + provider + "]");
  }

  /*
   * 验证Play SErvice是否可用,如果不可用用google applicaton 中下载
   */
  private boolean servicesConnected() {
    // Returns true only for ConnectionResult.SUCCESS; any other code shows Play services' own
    // error dialog (request code 10) when one is available and returns false.
    boolean isGooglePlayServicesConnected = false;
    // Check that Google Play services is available
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    // If Google Play services is available
    if (resultCode == ConnectionResult.SUCCESS) {
      // In debug mode, log the status
      Log.d(TAG, "Google Play services is available.");
      isGooglePlayServicesConnected = true;
    } else {
      // Get the error dialog from Google Play services
      final ConnectionResult mConnectionResult = new ConnectionResult(resultCode, null);
      Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(mConnectionResult.getErrorCode(),
          this, 10);
      // If Google Play services can provide an error dialog
      if (errorDialog != null) {
        errorDialog.show();
      }
    }
    return isGooglePlayServicesConnected;
  }

  /**
   * @param nearList 调用地图类,在地图上标出搜寻到的点
   */
  protected void addNearLocation2MapView(SortedMap<String, Place> nearList) {
    LogEx.d(TAG, "addNearLocation2MapView() nearList size == " + (nearList != null ? nearList.size()
        : null));
    if (nearList == null) return;
    // 清空地图上的overlay
    mMap.clear();
    for (int i = 0; i < nearList.size(); i++) {
      Place place = nearList.get(i);
      int markerResource = getMarkerIconDrable(place);
      LatLng point = new LatLng(place.getLatitude(), place.getLongitude());
      mMap.addMarker(new MarkerOptions()
          .position(point)
          .icon(BitmapDescriptorFactory.fromResource(markerResource)));
    }
  }

  /**
   * The search-result check runs first, so a place matching both the search result and the clicked
   * place gets location_cur; a null place stays green.
   */
  private int getMarkerIconDrable(Place p) {
    int resource = R.drawable.location_green;

    /**
     *地图 设置marker图标规则：
     *1.正常显示 drawable 为 location_green
     *2.如果遍历数据的当前 place 用户点击的这个，则显示 location_red
     *3.如果遍历数据的当前 place 为搜索结果定位（显示在地图中心），则显示 location_cur
     */
    if (p != null
        && searchResultPlace != null
        && (p.getLatitude() == searchResultPlace.getLatitude()
        && p.getLongitude() == searchResultPlace.getLongitude())) {
      resource = R.drawable.location_cur;
    } else if (p != null
        && clickedPalce != null
        && (p.getLatitude() == clickedPalce.getLatitude()
        && p.getLongitude() == clickedPalce.getLongitude())) {
      resource = R.drawable.location_red;
    }

    return resource;
  }

  /**
   * Does nothing until onMapReady has set mMap.
   */
  private void animateCameraToPointMarker(double la, double lo) {
    if (mMap != null) {
      LatLng point = new LatLng(la, lo);
      mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, mZoom));
      addPointMarker(la, lo);
    }
  }

  /*
   * 清空地图,视角移动到搜索结果或者当前位置
   */
  private void clearAllAndMove2CurOverlay() {
    LogEx.d(TAG, "clearAllAndMove2CurOverlay()");
    mMap.clear();
    if (nearList != null && nearList.size() > 0) {
      nearList.clear();
      clickedPalce = null;
      adapter.setLocationData(nearList);
      adapter.notifyDataSetChanged();
    }
    double lat = 0, lon = 0;
    if (searchResultPlace != null) {
      lat = searchResultPlace.getLatitude();
      lon = searchResultPlace.getLongitude();
    } else if (curPlace != null) {
      lat = curPlace.getLatitude();
      lon = curPlace.getLongitude();
    }

    animateCameraToPointMarker(lat, lon);
  }

  /**
   * A fix in [0, 15) m of the stored one only refreshes curPlace and keeps curLocation. Example:
   * steps of 10 m then 10 m are both measured from the old point, so the second (20 m) is
   * accepted. Any other distance, including a negative one, becomes the new curLocation and
   * AppBuffer.location.
   */
  private void dealWithChangedLocation(Location location, boolean isFirst) {
    double changedDistance = LocationUtil.getDistance(location, curLocation);
    Log.d(TAG, "dealWithChangedLocation: changedDistance == " + changedDistance);
    if (changedDistance >= 0 && changedDistance < 15) {
      curPlace = getCurPlaceByLocation(location);
      LogEx.d(TAG, "dealWithChangedLocation: < 15m will abandon the recived location");
      return;
    }

    curLocation = location;
    AppBuffer.location = location;
    curPlace = getCurPlaceByLocation(location);
    Log.d(TAG, "dealWithChangedLocation: isMapReady == " + isMapReady);
    if (!isMapReady) {
      Log.d(TAG, "dealWithChangedLocation: google map is not ready now");
      return;
    }

    if (isFirst) {
      animateCameraToPointMarker(curLocation.getLatitude(), curLocation.getLongitude());
      addPointMarker(curLocation.getLatitude(), curLocation.getLongitude());
    }
  }

  /**
   * Geocodes lazily on subscribe, on whatever scheduler RxHelper.applySchedulers sets. A null
   * latLng signals an error. An IOException, or get(0) on an empty address list, is thrown inside
   * create and so also reaches the subscriber's error handler.
   */
  private Observable<Place> getCurPlaceByLocationFr(LatLng latLng) {
    return Observable.create(emitter -> {
          Place p = null;
          if (latLng != null) {
            p = new Place();
            List<Address> addrList =
                mGeocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            p.setId(curPlaceId);
            p.setLatitude(latLng.latitude);
            p.setLongitude(latLng.longitude);
            p.setName(addrList.get(0).getAddressLine(0));
          }
          if (p == null) {
            emitter.onError(new Throwable("get location error"));
          }

          emitter.onNext(p);
          emitter.onComplete();
        }
    );
  }

  /**
   * Geocodes synchronously on the calling thread and always returns a Place. A null location gives
   * an empty one, an IOException leaves id and coordinates unset, and the name is set only when an
   * address is found.
   */
  private Place getCurPlaceByLocation(Location location) {
    Place p = new Place();
    if (location != null) {
      try {
        List<Address> addrList =
            mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        p.setId(curPlaceId);
        p.setLatitude(location.getLatitude());
        p.setLongitude(location.getLongitude());
        if (addrList != null && !addrList.isEmpty()) {
          p.setName(addrList.get(0).getAddressLine(0));
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return p;
  }

  @Override protected void onResume() {
    super.onResume();
  }

  /**
   * The caller reads the extras "latitude", "longitude", "addName" and "addStreet" from the
   * RESULT_OK intent; finishing here ends the picker.
   */
  private void resutlLogic(double latitude, double longitude, String addName, String addStreet) {
    Intent i = new Intent();
    i.putExtra("latitude", latitude);
    i.putExtra("longitude", longitude);
    i.putExtra("addName", addName);
    i.putExtra("addStreet", addStreet);
    setResult(RESULT_OK, i);
    this.finish();
  }

  private void addPointMarker(double lat, double lon) {
  }
}
