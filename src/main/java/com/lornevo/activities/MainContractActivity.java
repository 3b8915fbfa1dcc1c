/*
 * Loads the device's contacts into a checkable list, reading them in the background and showing
 * them as they arrive. Building the adapter opens a contacts cursor sorted by display name and
 * reads the first few rows at once. A background thread then reads one row at a time and posts a
 * message to a main-thread handler, which publishes the new list size to the adapter. A row is
 * kept only if its contact has a phone number that formats, matches and was not seen before. Taps
 * toggle a per-position selection flag and a list of selected users, and the cursor is closed once
 * reading completes or the activity is destroyed.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.SimpleUser;
import com.lornevo.ui.util.MobileHeader;
import com.lornevo.ui.util.TextViewUtils;
import com.lornevo.util.RegexMatchUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 主联系人页面
 */
public class MainContractActivity extends Activity {
	
	private static final int SPAN_TO_READ_CONTACT_MOBILE = 1; // 读取手机通讯录时一个(1)联系人作为一次读取
	private static final int MSG_ADD_CONTACT_MOBILE = 2;
	/**
	 * Passed to Thread.sleep, so the reader pauses this many milliseconds between rows.
	 */
	private static final int SLEEP_READING_CONTACT_THREAD_MOBILE = 3;
	/**
	 * Number of cursor rows read synchronously in the adapter constructor, before the reader
	 * thread starts.
	 */
	private static final int INITIAL_READ_CONTACT_MOBILE = 4;
	private static final int MSG_UPDATE_CHECKED_USER_MOBILE = 5;
	/**
	 * Sent by the reader once the cursor has no row at the current position.
	 */
	private final int MSG_READ_CONTACT_COMPLETED_MOBILE = 0;
	
	private MyBaseAdapter baseAdapter;// 联系人的适配器
	
	/**
	 * Shared by the adapter constructor, the reader thread and the handler, which closes it when
	 * reading completes.
	 */
	private Cursor cursorMobile = null; // 手机通讯录中的cursor
	
	private List<SimpleUser> contactListMobile;
	/**
	 * Row count reported to the list. It is set only on the main thread from contactListMobile's
	 * size, so the list shows just the rows the handler has published.
	 */
	private int currentListCountMobile = 0;
	
	private volatile boolean isReadingMobile; // 是否正在读取联系人
	/**
	 * Next cursor row to read, set by initContactList and advanced by addContacts. It counts
	 * cursor rows, not list entries, because rows without a usable phone are skipped.
	 */
	private int currentPositionMobile = 0;
	private int totalCountMobile = 0; // 手机通讯录的联系人总数
	
	/**
	 * Keys are formatted phone numbers already added, so two contacts sharing a number yield one
	 * list entry.
	 */
	private Hashtable<String, String> recordMobile = new Hashtable<String, String>(); // 手机联系人手机号的hashtable
	
	/** 选中的联系人列表 */
	private List<SimpleUser> selectedList;
	
	/**
	 * Keyed by list position; a missing key means the row is unselected.
	 */
	private HashMap<Integer, Boolean> selectFlagsMobile = new HashMap<Integer, Boolean>(); // 手机联系人的选中状态
	
	private ListView invitate_list;
	
	private Thread readingThreadMobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_layout);
		
		initHeaderPart();
		
		invitate_list = (ListView) findViewById(R.id.contact_list);
		
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the flag lets the reader loop exit at its next check. Joining waits for it, so
		// clearCursor runs only after the thread has stopped.
		isReadingMobile = false;
		if (readingThreadMobile != null)
		{
			readingThreadMobile.interrupt();
			try
			{
				readingThreadMobile.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		clearCursor();
		super.onDestroy();
	}
	
	private void initHeaderPart()
	{
		MobileHeader mb = (MobileHeader)findViewById(R.id.mobile_header);
		mb.setTitleText("Contacts");
		mb.setLeftButtonText("");
		mb.setHeaderType(MobileHeader.SHOWNONE);
	}
	
	@SuppressWarnings("unchecked")
	private void init() {
		isReadingMobile = true;
		contactListMobile = new ArrayList<SimpleUser>();
		selectedList = new ArrayList<SimpleUser>();
		
		// The reader starts after the adapter has opened the cursor and read the initial contacts.
		baseAdapter = new MyBaseAdapter(this);
		readingThreadMobile = new ReadContactThread();
		readingThreadMobile.start();
		invitate_list.setAdapter(baseAdapter);
		invitate_list.setItemsCanFocus(true);
		invitate_list.setClickable(true);
		
		invitate_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// A position already in the map is toggled; a position with no key is being
				// selected for the first time.
				if (selectFlagsMobile.containsKey(position))
				{
					SimpleUser u = contactListMobile.get(position);
					boolean newSelectFlag = !getSelectFlag(position);
					setSelectFlag(position, newSelectFlag);
					if (newSelectFlag)
					{	
						selectedList.add(u);
					}
					else
					{
						// Removing the key returns the position to the absent state, so the next
						// tap goes to the else branch and selects it again.
						if (selectFlagsMobile.containsKey(position))
							selectFlagsMobile.remove(position);
						if (selectedList.contains(u))
							selectedList.remove(u);
					}
				}
				else
				{
					selectFlagsMobile.put(position, true);
					SimpleUser u = contactListMobile.get(position);
					selectedList.add(u);
				}
				
				// Redraws rows so the checkboxes reflect the changed flags.
				myHandlerMobile.sendEmptyMessage(MSG_UPDATE_CHECKED_USER_MOBILE);
			}
		});
	}
	

	private class MyBaseAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		
		public MyBaseAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			// Opening the cursor also sets totalCountMobile, which initContactList uses as its
			// upper bound.
			cursorMobile = getContactCursor();
			initContactList(INITIAL_READ_CONTACT_MOBILE);
		}
		
		@Override
		public int getCount() {
			return currentListCountMobile;
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the user; rows are looked up in contactListMobile
			// directly.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			SimpleUser user = contactListMobile.get(position);
			
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.local_contact_pick_item, null);
			}
			
			// The holder cached in the view's tag avoids repeating findViewById when a row view is
			// reused.
			ViewHolder viewholder = (ViewHolder) convertView.getTag();
			if (null == viewholder) {
				
				viewholder = new ViewHolder();
				
				viewholder.tvName = (TextView) convertView.findViewById(R.id.contact_name_tv);
				viewholder.tvPhone = (TextView) convertView.findViewById(R.id.contact_phone_tv);
				viewholder.cbSelected = (CheckBox) convertView.findViewById(R.id.contact_select_cb);
				
				convertView.setTag(viewholder);
			}
			
			String name = user.getName();
			TextViewUtils.setBoldText(viewholder.tvName, name);
			// With the checkbox non-focusable, taps reach the list's item click listener, which
			// owns the selection state.
			viewholder.cbSelected.setFocusable(false);
			viewholder.cbSelected.setFocusableInTouchMode(false);
			
			Boolean isSelect;
			if (selectFlagsMobile == null)
			{
				isSelect = false;
			}
			else
			{
				isSelect = getSelectFlag(position);
			}
			
			viewholder.cbSelected.setChecked(isSelect);
			
			return convertView;
		}
		
		private class ViewHolder {
			TextView tvName;
			TextView tvPhone;
			CheckBox cbSelected;
		}
		
	};
	
	public void clearCursor() {
		
		if (cursorMobile != null && !cursorMobile.isClosed())
		{
			cursorMobile.close();
		}
		cursorMobile = null;
	}
	
	/** 追加numbers条数据 */
	public void addContacts(int numbers) {
		
		// End is the smaller of current plus numbers and the total. For example, current 4,
		// numbers 1 and total 10 give end 5, so only row 4 is read.
		final int toGetCount = currentPositionMobile + numbers;
		int end = (toGetCount >= totalCountMobile ? totalCountMobile : toGetCount);
		for (; currentPositionMobile < end; currentPositionMobile++)
		{
			// Stops early when the cursor has been cleared or the position cannot be reached.
			if ((cursorMobile != null) && cursorMobile.moveToPosition(currentPositionMobile))
			{
				cursorMobile.moveToPosition(currentPositionMobile);
				getContact(cursorMobile);
			}
			else
			{
				break;
			}
		}
	}
	
	/**
	 * 读取手机通讯录的线程，每次读取一个联系人信息，并发送消息
	 */
	class ReadContactThread extends Thread {
		@Override
		public void run() {
			while (isReadingMobile)
			{
				// With 10 rows, the constructor reads rows 0 to 3 and this loop reads rows 4 to 9.
				// At position 10 moveToPosition fails, so the completion message is sent.
				if (cursorMobile == null || cursorMobile.moveToPosition(currentPositionMobile))
				{
					addContacts(SPAN_TO_READ_CONTACT_MOBILE);
					// Each row read is followed by a message, so the main thread republishes the
					// list size after every step.
					myHandlerMobile.sendEmptyMessage(MSG_ADD_CONTACT_MOBILE);
					try
					{
						Thread.sleep(SLEEP_READING_CONTACT_THREAD_MOBILE);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					myHandlerMobile.sendEmptyMessage(MSG_READ_CONTACT_COMPLETED_MOBILE);
					break;
				}
			}
		}
	};
	
	/**
	 * Created without an explicit looper during activity construction, so messages are handled on
	 * the main thread, where adapter updates happen.
	 */
	Handler myHandlerMobile = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case MSG_READ_CONTACT_COMPLETED_MOBILE:
				isReadingMobile = false;
				clearCursor();
				
				// Publishes the final size after the cursor is closed, covering any rows added
				// since the last add message.
				currentListCountMobile = contactListMobile.size();
				baseAdapter.notifyDataSetChanged();
				
				break;
			case MSG_ADD_CONTACT_MOBILE:
				currentListCountMobile = contactListMobile.size();
				baseAdapter.notifyDataSetChanged();
				break;
			case MSG_UPDATE_CHECKED_USER_MOBILE:
				baseAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	/**
	 * 读取cursor当前位置的联系人，电话号码有效且未重复时加入列表
	 */
	public void getContact(final Cursor cursor) {
		
		// Column indices 0, 1 and 2 follow the projection in getContactCursor: _ID, DISPLAY_NAME
		// and HAS_PHONE_NUMBER.
		String name = cursor.getString(1);
		
		String hasPhone = cursor.getString(2);
		// Contacts whose phone flag is empty or "0" are skipped without querying phone rows.
		if ((!hasPhone.equals("")) && (!hasPhone.equals("0")))
		{
			// 根据联系人的ID获得此人的电话号码
			String contractId = cursor.getString(0);
			String phoneId = getPhoneNumberById(contractId);
			
			// 过滤获取指定电话号码
			if ((null != phoneId) && (phoneId.length() > 0))
			{
				phoneId = RegexMatchUtil.getFomattedPhone(phoneId);
				boolean isValidate = RegexMatchUtil.uidMatcher(phoneId);
				if (isValidate)
				{
					// Dedup runs on the formatted number, so numbers written differently but
					// formatting alike count as one.
					boolean isValidate2 = recordMobile.containsKey(phoneId);
					if (!isValidate2)
					{
						// Only the name is stored on the user; the phone number is kept only as a
						// key in recordMobile.
						SimpleUser user = new SimpleUser();
						user.setName(name);
						contactListMobile.add(user);
						recordMobile.put(phoneId, phoneId);
					}
				}
			}
		}
	}
	
	/**
	 * 根据联系人的ID获得此人的电话号码
	 */
	public String getPhoneNumberById(String contractId) {
		
		String phoneNumber = null;
		
		// Reads the API level from the string SDK field to choose the query form.
		int version = Integer.parseInt(Build.VERSION.SDK);
		
		ContentResolver cr = getContentResolver();
		
		// At level 7 or below, only mobile-type numbers are selected; above it, every phone row of
		// the contact is read.
		if (version <= 7)
		{
			String[] projection = { ContactsContract.CommonDataKinds.Phone.DATA1 };
			String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contractId + " AND "
					+ ContactsContract.CommonDataKinds.Phone.DATA2 + "=" + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
			Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, null, null);
			while (phones.moveToNext())
			{
				// Each row overwrites the previous value, so the last returned number wins.
				phoneNumber = phones.getString(0);
			}
			phones.close();
		}
		else if (version > 7)
		{
			String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contractId;
			// 根据联系人的ID查找到相应的记录集
			Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, null, null);
			// 从记录集里面取电话号码
			while (phones.moveToNext())
			{
				int phoneFieldColumnIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
				phoneNumber = phones.getString(phoneFieldColumnIndex);
			}
			phones.close();
		}
		return phoneNumber;
	}
	
	/**
	 * 根据位置获取选中标记
	 */
	private boolean getSelectFlag(int location) {
		// A key mapped to null is treated as unselected and rewritten as false.
		if (selectFlagsMobile.containsKey(location))
		{
			Boolean flg = selectFlagsMobile.get(location);
			if (flg == null)
			{
				flg = false;
				selectFlagsMobile.put(location, flg);
			}
			return flg;
		}
		return false;
	}
	
	/**
	 * 设置选中标记
	 */
	private void setSelectFlag(int location, boolean selected) {
		selectFlagsMobile.put(location, selected ? true : false);
	}
	
	/**
	 * 获取cursor
	 */
	public Cursor getContactCursor() {
		// Rows are sorted by display name using the localized collation, which sets the list
		// order.
		String[] projection = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER };
		
		ContentResolver cr = getContentResolver();
		Cursor cs = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, null,
				null,
				"display_name COLLATE LOCALIZED ASC");// Order-by clause
		// Row total taken before any reading; it bounds both initContactList and addContacts.
		totalCountMobile = cs.getCount();
		return cs;
	}
	
	/**
	 * 读取固定条数的联系人
	 * @param nums
	 */
	public void initContactList(int nums) {
		
		// Reads at most nums rows from the start: with nums 4 and total 2, rows 0 and 1 are read
		// and currentPositionMobile ends at 2.
		final int end = (nums >= totalCountMobile ? totalCountMobile : nums);
		for (currentPositionMobile = 0; currentPositionMobile < end; currentPositionMobile++)
		{
			cursorMobile.moveToPosition(currentPositionMobile);
			getContact(cursorMobile);
		}
		
	}
}
