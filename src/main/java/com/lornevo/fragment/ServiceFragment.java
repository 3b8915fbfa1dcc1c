/*
 * Shows a grid of service entries. It first shows the shared AppBuffer cache if that cache holds
 * any entries; otherwise it shows a shimmer skeleton. Either way it then requests a fresh list
 * through the command center. The result listener filters the new list and posts to MyHandler,
 * which gives the list to the adapter, hides the skeleton and rewrites the cache in place. Tapping
 * an entry opens a video screen or a launcher list, chosen by its logogram. onAttach and onDetach
 * maintain the activity reference that these steps check.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lornevo.R;
import com.lornevo.activities.LauncherListActivity;
import com.lornevo.activities.VedioActivity;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.data.ServicePerDao;
import com.lornevo.ui.adapter.ServicePerAdapter;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ServicePerUtil;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.ViewSkeletonScreen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

/**
 * 服务列表
 */
public class ServiceFragment extends Fragment {
	/**
	 * Message codes for MyHandler. The failure message carries the error text in obj.
	 */
	private static final int GETSERVICEPER_SUCCESS = 1;
	private static final int GETSERVICEPER_FAILE = 2;
	private AppCompatActivity activity;

	GridView gridView;
	ServicePerAdapter adapter;
	private View mView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// Steps run in this order: the action bar, then the adapter in initView, then the
			// cache or skeleton and the request in initData, then the unread dot.
			mView = inflater.inflate(R.layout.servicefragment, container,false);
		initActionBar();
		gridView = mView.findViewById(R.id.servicefragment_gridView);
		initView();
		initData();
		initPoint();
		return mView;
	}

	private void initView() {
		// The adapter starts on the current list object. The success path later replaces the list
		// field, so MyHandler must pass the new list through setDataList.
		adapter = new ServicePerAdapter(activity,list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent();
			// Only "vd", "ev" and "sv" do anything on tap; entries with other logograms ignore the
			// click.
			if (TextUtils.equals(list.get(position).getLogogram(), "vd")) {
				intent.setClass(activity, VedioActivity.class);
				activity.startActivity(intent);
			}else if (TextUtils.equals(list.get(position).getLogogram(), "ev") ||TextUtils.equals(list.get(position).getLogogram(), "sv") ){
				intent.setClass(activity, LauncherListActivity.class);
				intent.putExtra("type", list.get(position).getType());
				// If this cell still shows its unread dot, the dot is hidden and its type is
				// removed from ServicePerUtil before the launcher list opens.
				if (view.findViewById(R.id.serviceper_pointimg).getVisibility() == View.VISIBLE){
					view.findViewById(R.id.serviceper_pointimg).setVisibility(View.GONE);
					ServicePerUtil.removeEntryByType(list.get(position).getType());
				}
				activity.startActivity(intent);
			} 
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	private void initPoint() {
		// Shows the host's unread icon while ServicePerUtil lists any entries and hides it when
		// the list is null or empty. This needs the host to be an AcuMain1Activity.
		List<String> list = ServicePerUtil.getList(false);
		if (!isAdded()) return;
		if (null == activity) return;
		if (list != null && list.size() > 0) {
			((AcuMain1Activity) activity).vedioUnreadIv.setVisibility(View.VISIBLE);
		} else {
			((AcuMain1Activity) activity).vedioUnreadIv.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaced as a whole by the command result, so any reference to the old list goes stale.
	 */
	List<ServicePerDao> list = new ArrayList<>();

   

	/**
	 * Cleared by MyHandler on the first result message of either kind; nothing shown here reads
	 * it.
	 */
	boolean isFirstShow = true;

	private void initData() {
		if (!isAdded()) return;
		if (null == activity) return;
		// Cached entries are copied into list so the grid fills at once while the fresh request is
		// in progress.
		if(AppBuffer.servicePerDaos != null && AppBuffer.servicePerDaos.size() > 0)
		{
			if(list != null && list.size()>0)
			{
				list.clear();
			}
			if(list != null)
			{
				list.addAll(AppBuffer.servicePerDaos);
			}
			adapter.notifyDataSetChanged();
		}
		// The skeleton is created only when the cache is null or empty, so mSkeletonScreen stays
		// null whenever cached data was shown.
		if (AppBuffer.servicePerDaos == null || AppBuffer.servicePerDaos.size() == 0) {
			mSkeletonScreen = Skeleton.bind(gridView)
					.load(R.layout.service_skeleton_screen)
					.duration(1000)
					.color(R.color.shimmer_color)
					.angle(0)
					.show();
		}

		getServiceData();
	}
	private ViewSkeletonScreen mSkeletonScreen;

	private void getServiceData() {
		Command command = Command
				.create("/lornevo/ILauncherModule/getServicePerList");

		// The listener may run off the UI thread, so it only builds the list and posts a message;
		// MyHandler changes the views.
		command.addOnCommandResultListener(result -> {
			System.out.println("result:" + result.toString());
			CommandResult.ResultType type = result.getResultType();
			switch (type) {
			case Success:
				list  = (List<ServicePerDao>) result.getResult();
				// The loop walks from the end so removals do not shift the indices still to visit.
				// An entry with value 0 and logogram "ck" is removed by the first call; the second
				// remove finds nothing and changes nothing.
				for(int i = list.size() - 1;i>=0;--i){
					ServicePerDao temp =  list.get(i);
					if (temp.getValue() == 0){
						list.remove(temp);
					}
					if (temp.getLogogram().equals("ck")){
						list.remove(temp);
					}
				}
				Message message = handler.obtainMessage();
				message.what = GETSERVICEPER_SUCCESS;
				handler.sendMessage(message);
				break;
			case Failed:
				Message message1 = handler.obtainMessage();
				message1.what = GETSERVICEPER_FAILE;
				message1.obj = result.getError().getMessage();
				handler.sendMessage(message1);
				break;
			default:
				break;
			}
		});
		// A send that throws is reported through the same failure message as a failed result.
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message message = handler.obtainMessage();
			message.obj = e.getMessage();
			message.what = GETSERVICEPER_FAILE;
			handler.sendMessage(message);
		}

	}

	/**
	 * Static, holding the fragment only through a WeakReference, so pending messages do not keep a
	 * destroyed fragment alive.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<ServiceFragment> weakReference;
		MyHandler(ServiceFragment sf){
			weakReference = new WeakReference<>(sf);
		}
		@Override
		public void handleMessage(Message msg) {
			ServiceFragment sf =  weakReference.get();
			if(sf == null || !sf.isAdded() || null ==sf.activity)
			{
				return;
			}
			sf.isFirstShow = false;
			switch (msg.what) {
			case GETSERVICEPER_SUCCESS:
				// the skeleton only exists when no cached data was shown
				if (sf.mSkeletonScreen != null) {
					sf.mSkeletonScreen.hide();
				}
				sf.adapter.setDataList(sf.list);
				sf.adapter.notifyDataSetChanged();
				// The cache is updated in place, so other code holding AppBuffer.servicePerDaos
				// sees the new entries next time.
				if (AppBuffer.servicePerDaos != null) {
					AppBuffer.servicePerDaos.clear();
					AppBuffer.servicePerDaos.addAll(sf.list);
				}
				break;
			case GETSERVICEPER_FAILE:
				if (sf.mSkeletonScreen != null) {
					sf.mSkeletonScreen.hide();
				}
				String info = (String) msg.obj;
				Toast.makeText(sf.activity, info, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Besides the title, this applies the app's action-bar background through AppBarNewUtil.
	 */
	private void initActionBar() {
		if (!isAdded()) return;
		if (null == activity) return;
		ActionBar actionBar = activity.getSupportActionBar();
		if(null == actionBar)return ;
		AppBarNewUtil.setBackgroundDrawable(actionBar, activity);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle(getString(R.string.slidemenu_services));
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast assumes the host is an AppCompatActivity; initPoint further assumes it is an
		// AcuMain1Activity.
		this.activity = (AppCompatActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		activity = null;
		super.onDetach();
	}

	/**
	 * Initialized with the fragment itself; it is only used after onCreateView starts the request.
	 */
	private MyHandler handler = new MyHandler(this);
}
