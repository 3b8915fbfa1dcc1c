package com.lornevo.activities;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.http.RxHelper;
import com.lornevo.location.Place;
import com.lornevo.ui.adapter.LocationAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.Locale;

import org.util.SortedMap;

/**
 * 位置搜索
 *
 * Finds places by name for the location picker (ShareLocationActivityEx, request 204): the words
 * typed are looked up with the platform Geocoder and the tapped place goes back under "place"
 * with RESULT_OK.
 */
public class ShareLocationSearchFuntion extends BaseNewActivity {
	private static final String TAG = "ShareLocationSearchFuntion";
	private static final int MAX_RESULTS = 20;

	private EditText searchEt;
	private final SortedMap<String, Place> resultList = new SortedMap<String, Place>();
	private LocationAdapter adapter;
	private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.share_location_search);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setTitle(getString(R.string.share_location_title));
		}
		searchEt = (EditText) findViewById(R.id.share_location_search_et);
		searchEt.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
				search(searchEt.getText().toString().trim());
				return true;
			}
			return false;
		});
		ListView listView = (ListView) findViewById(R.id.share_location_search_list);
		adapter = new LocationAdapter(this, new Handler(), resultList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			Place place = resultList.get(position);
			if (place != null) {
				Intent intent = new Intent();
				intent.putExtra("place", place);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void search(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		Utils.hideSoftKeyboard(this);
		final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		mCompositeDisposable.add(Observable.fromCallable(() -> toPlaces(geocoder.getFromLocationName(key, MAX_RESULTS)))
				.compose(RxHelper.applySchedulers())
				.doOnSubscribe(d -> ProgressDialogUtil.showLoading(this))
				.doFinally(() -> ProgressDialogUtil.dismiss(this))
				.subscribe(places -> {
					resultList.clear();
					resultList.putAll(places);
					adapter.notifyDataSetChanged();
					if (places.size() == 0) {
						Toast.makeText(this, getString(R.string.search_noresutl_for_searchkey), Toast.LENGTH_LONG).show();
					}
				}, throwable -> {
					LogEx.e(TAG, "search() " + throwable.getMessage());
					Toast.makeText(this, R.string.location_error, Toast.LENGTH_SHORT).show();
				}));
	}

	/**
	 * One place per address that has coordinates, keyed by its position: the first address line
	 * (or the feature name) as the name, the remaining lines as the vicinity.
	 */
	static SortedMap<String, Place> toPlaces(List<Address> addresses) {
		SortedMap<String, Place> places = new SortedMap<String, Place>();
		if (addresses == null) {
			return places;
		}
		for (Address address : addresses) {
			if (!address.hasLatitude() || !address.hasLongitude()) {
				continue;
			}
			StringBuilder vicinity = new StringBuilder();
			for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
				if (vicinity.length() > 0) {
					vicinity.append(", ");
				}
				vicinity.append(address.getAddressLine(i));
			}
			String name = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
			Place place = new Place();
			place.setId(String.valueOf(places.size()));
			place.setName(name);
			place.setVicinity(vicinity.toString());
			place.setLatitude(address.getLatitude());
			place.setLongitude(address.getLongitude());
			places.put(place.getId(), place);
		}
		return places;
	}

	@Override
	protected void onActivityDestroy() {
		mCompositeDisposable.clear();
	}
}
