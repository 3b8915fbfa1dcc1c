/*
 * Shows a contact's profile screen: it first fills the name, account and icon from a user passed
 * in the intent or found in the cache, then fetches the full profile over HTTP and reveals the
 * optional detail rows that have values. The message row sends a command to create a one-to-one
 * chat, and MyHandler relays the command's result back to the activity to open the session. The
 * audio and video rows start a conference through the HTTP conference service, then open either a
 * web view or the native conference screen. HTTP subscriptions live in one CompositeDisposable
 * that is cleared on destroy, while command results travel through a weakly referenced handler
 * that drops them once the activity is gone.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.conference.ConferenceWebViewActivity;
import com.lornevo.data.AcuUser;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.contacts.ContactsService;
import com.lornevo.http.webrtc_conference.WebRTCConferenceService;
import com.lornevo.http.webrtc_conference.request.StartConferenceRequest;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.AcuTextView;
import com.lornevo.ui.CustomListDialog;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.JsonUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.UserCacheManager;
import com.lornevo.util.Utils;
import com.lornevo.webrtc_conference.data.TCRuntime;
import com.calviren.data.ConferenceCaller;
import com.calviren.data.MemberBean;
import com.calviren.views.ConferenceActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult.ResultType;
import org.exception.MException;

public class UserProfileActivity extends BaseNewActivity implements View.OnClickListener {
	private final static String TAG = "UserProfileActivity";
	
	/**
	 * Message codes dispatched by MyHandler.handleMessage; each value must stay distinct because
	 * failure codes are grouped by case labels. DIALOG_VOICE_CALL is a dialog id for
	 * onCreateDialog, not a handler code.
	 */
	private static final int GOTO_TARGET_WHISPER = 2;
	private static final int CREATE_SINGLESESSION_FAILED = 3;
	private static final int GET_ACUUSER_SUCESS = 4;
	private static final int GET_ACUUSER_FAILED = 5;
	private static final int CREATE_SINGLEVOICESESSION_SUCCESS = 6;
	private static final int CREATE_SINGLEVOICESESSION_FAILED = 7;
	private static final int STARTWEBRTC_FROMSERVER_SUCCESS = 40;
	private static final int STARTWEBRTC_FROMSERVER_FAILED = 41;
	private static final int DIALOG_VOICE_CALL = 105;

	private RoundedImageView userIv;
	private TextView mUserNameTv;
	private TextView mAccountNameTv;
	private RelativeLayout companyLayout;
	private TextView companyTv;
	private RelativeLayout jobLayout;
	private TextView jobTv;
	private RelativeLayout departmentLayout;
	private TextView departmentTv;
	private RelativeLayout commentLayout;
	private TextView commentTv;
	private RelativeLayout mobilelayout;
	private AcuTextView mobileTv;
	private RelativeLayout emailLayout;
	private AcuTextView emailTv;
	private RelativeLayout addressLayout;
	private TextView addressTv;
	private TextView lastLoginTv;
	private LinearLayout sendMsgLayout;
	private LinearLayout adiocallLayout;
	private LinearLayout vedioCallLayout;
	
	private ImageView ivAudio;
	private ImageView ivVideo;
	
	private TextView personalProfileTv;
	private LinearLayout mRelativeLayout;
	
	/**
	 * Lightweight user taken from the intent or the cache, and possibly null; acuUser below holds
	 * the full profile returned by the server and replaces what this one showed.
	 */
	private SimpleUser user;
	private AcuUser acuUser;
	/**
	 * Set only when the handler receives CREATE_SINGLEVOICESESSION_SUCCESS, and read later by
	 * turn2WebRTCActivityLogical for the icon path.
	 */
	private TopicEntity voiceTe;
	private WebRTCConfig webRTCConfig;
	/**
	 * Decides whether the bottom action row (mRelativeLayout) is shown; onActivityCreate forces it
	 * true for type 6 users and the call assistant.
	 */
	private boolean canChatInChat;

	/**
	 * Collects the profile and conference subscriptions so onDestroy can stop them all at once;
	 * clear() disposes them while keeping the container usable.
	 */
	private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposing here stops pending HTTP replies from reaching views of a destroyed activity.
		// Command-based requests are not tracked here; their results are guarded by MyHandler's
		// weak reference instead.
		mCompositeDisposable.clear();
	}

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so these two
		// calls must stay in this order.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);

		setContentView(R.layout.userprofile);

		getIntent().getStringExtra("fromTeId");
		String userId = getIntent().getStringExtra("userId");
		// A user object supplied in the intent wins; otherwise the cache is looked up by userId,
		// which can leave user null when nothing is cached.
		SimpleUser tempUser = (SimpleUser) getIntent().getSerializableExtra("user");
		if (tempUser != null) {
			user = tempUser;
		} else {
			user = UserCacheManager.getInstance().getUserIfExist(userId);
		}
		canChatInChat = getIntent().getBooleanExtra("chatInChat", false);
		
		// initView must run before the code below touches ivAudio, ivVideo and mRelativeLayout; it
		// also shows cached data at once so the screen isn't blank while the request runs.
		initView();
		initActionBar();
		
		// Asynchronous: the reply arrives later on the main thread and overwrites the name and
		// account set by initView.
		getUserProfile(userId);

		// add video call
		if ((user != null && user.getType() == 6) || 
    			getString(R.string.callassistantID).equals(userId)) {
    	   	// Type 6 users and the call assistant get disabled call icons and no click listeners
    	   	// on the call rows, so onClick never receives those views for them. canChatInChat is
    	   	// forced true so the message row can still appear.
    	   	ivAudio.setEnabled(false);
    	   	ivVideo.setEnabled(false);
    	   	canChatInChat = true;
        } else {
        	ivAudio.setEnabled(true);
        	ivVideo.setEnabled(true);
        	vedioCallLayout.setOnClickListener(this);
        	adiocallLayout.setOnClickListener(this);
        }
		
		// The action row is hidden when chatting isn't allowed, when no user is known, or when the
		// profile belongs to the signed-in user, so onClick can only reach the message row with a
		// non-null user while the row is visible.
		if (!canChatInChat || user == null || Runtime.getInstance().getCurrentUser().getId().equals(user.getId())) {
			mRelativeLayout.setVisibility(View.GONE);
		} else {
			mRelativeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The flatMap turns the raw response into an AcuUser; a missing or non-object "user" field
	 * yields an empty AcuUser rather than an error, so the success branch still runs and simply
	 * reveals no rows. The loading dialog appears on subscribe and doFinally dismisses it on
	 * success, error or disposal.
	 */
	private void getUserProfile(String userId) {
		Disposable disposable = NetClient.create(ContactsService.class)
				.getUserProfileById(userId)
				.flatMap(new Function<JsonObject, ObservableSource<AcuUser>>() {
					@Override
					public ObservableSource<AcuUser> apply(JsonObject jsonObject) throws Exception {
						String data = jsonObject.toString();
						JsonObject obj = JsonUtil.parseResponseData(data);
						JsonElement element = obj.get("user");
						AcuUser user = new AcuUser();
						if (element != null && element.isJsonObject()) {
							user.fromJsonObject(element.getAsJsonObject());
						}
						// Emits exactly one item and completes, so the subscriber runs once per
						// request.
						return Observable.just(user);
					}
				}).compose(RxHelper.applySchedulers())
				.doOnSubscribe(disposable1 -> showLoadingDialog())
				.doFinally(() -> ProgressDialogUtil.dismiss(UserProfileActivity.this))
				.subscribe(user -> {
					// The lambda parameter shadows the SimpleUser field: here user is the parsed
					// AcuUser. RxJava 2 never emits null items, so this check always passes.
					if (user != null) {
						acuUser = user;
						profileShowLogica();
					}
				}, throwable -> {
					// Any network or parsing failure ends here; the toast shows the throwable's
					// own message and the empty profile rows stay as the layout left them.
					Toast.makeText(UserProfileActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
					Logger.e(throwable,"");
				});
		mCompositeDisposable.add(disposable);
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setTitle(getString(R.string.profile_title));
		}
	}

	/**
	 * Binds every view and registers clicks only for the icon and the message row; the call rows
	 * get their listeners later in onActivityCreate, depending on the user type.
	 */
	private void initView() {
		userIv = (RoundedImageView) findViewById(R.id.user_iv);
		ImageUtil.initIv2RoundCorner(userIv);
		mUserNameTv = (TextView) findViewById(R.id.username_tv);
		mAccountNameTv = (TextView) findViewById(R.id.accountname_tv);
		companyLayout = (RelativeLayout) findViewById(R.id.company_layout);
		LinearLayout hidell = (LinearLayout) findViewById(R.id.hideL);
		companyTv = (TextView) findViewById(R.id.company_tv);
		jobLayout = (RelativeLayout) findViewById(R.id.jobtitle_layout);
		jobTv = (TextView) findViewById(R.id.jobtitle_tv);
		departmentLayout = (RelativeLayout) findViewById(R.id.department_layout);
		departmentTv = (TextView) findViewById(R.id.department_tv);
		commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
		commentTv = (TextView) findViewById(R.id.comment_tv);
		mobilelayout = (RelativeLayout) findViewById(R.id.mobile_layout);
		mobileTv = (AcuTextView) findViewById(R.id.mobile_tv);
		emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
		emailTv = (AcuTextView) findViewById(R.id.email_tv);
		addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
		addressTv = (TextView) findViewById(R.id.address_tv);
		lastLoginTv = (TextView) findViewById(R.id.lastlogin_tv);
		sendMsgLayout = (LinearLayout) findViewById(R.id.userprofile_message_layoot);
		adiocallLayout = (LinearLayout) findViewById(R.id.userprofile_audiocall_layout);
		vedioCallLayout = (LinearLayout) findViewById(R.id.userprofile_vediocall_layout);
		personalProfileTv = (TextView) findViewById(R.id.userprofile_personal_profile);
		mRelativeLayout = (LinearLayout) findViewById(R.id.userprofile_linearlayout);
		ivAudio = (ImageView) findViewById(R.id.iv_audio);
		ivVideo = (ImageView) findViewById(R.id.ivVideo);
		userIv.setOnClickListener(this);
		sendMsgLayout.setOnClickListener(this);
		
		// Prefills from the cached user so the header shows immediately; profileShowLogica
		// replaces these values once the server replies.
		if (user != null) {
			mUserNameTv.setText(user.getName());
			mAccountNameTv.setText(user.getAccount());

			userIconShowLogical(userIv,user.getIcon());
		}
	}

	/**
	 * Called from both the Rx reply and the handler's GET_ACUUSER_SUCESS path. Rows are only ever
	 * switched to VISIBLE here: a field with a null or empty value leaves its row with whatever
	 * visibility the layout gave it.
	 */
	private void profileShowLogica() {
		if (acuUser == null) {
			return;
		}
		mAccountNameTv.setText(acuUser.getAccount());
		mUserNameTv.setText(acuUser.getName());
		// The personal profile heading appears when at least one of mobile, email, address or
		// comment has text; with all four empty it is hidden.
		if (((acuUser.getMobile() != null) && acuUser.getMobile().length() != 0)
				|| ((acuUser.getEmail() != null) && acuUser.getEmail().length() != 0)
				|| ((acuUser.getAddress() != null) && acuUser.getAddress().length() != 0)
				|| ((acuUser.getComment() != null) && acuUser.getComment().length() != 0)) {
			personalProfileTv.setVisibility(View.VISIBLE);
		} else {
			personalProfileTv.setVisibility(View.GONE);
		}

		if ((acuUser.getCompany() != null) && acuUser.getCompany().length() > 0) {
			companyLayout.setVisibility(View.VISIBLE);
			companyTv.setText(acuUser.getCompany());
		}

		if ((acuUser.getJobTitle() != null) && acuUser.getJobTitle().length() > 0) {
			jobLayout.setVisibility(View.VISIBLE);
			jobTv.setText(acuUser.getJobTitle());
		}

		if ((acuUser.getDepartment() != null) && acuUser.getDepartment().length() > 0) {
			departmentLayout.setVisibility(View.VISIBLE);
			departmentTv.setText(acuUser.getDepartment());
		}

		if ((acuUser.getComment() != null) && acuUser.getComment().length() > 0) {
			commentLayout.setVisibility(View.VISIBLE);
			commentTv.setText(acuUser.getComment());
		}

		if ((acuUser.getMobile() != null) && acuUser.getMobile().length() > 0) {
			mobilelayout.setVisibility(View.VISIBLE);
			mobileTv.setText(acuUser.getMobile());
		}

		if ((acuUser.getAddress() != null) && acuUser.getAddress().length() > 0) {
			addressLayout.setVisibility(View.VISIBLE);
			addressTv.setText(acuUser.getAddress());
		}

		if ((acuUser.getEmail() != null) && acuUser.getEmail().length() > 0) {
			emailLayout.setVisibility(View.VISIBLE);
			emailTv.setText(acuUser.getEmail());
		}
		// A null login time leaves whatever text the layout put in lastLoginTv.
		if (acuUser.getLastLoginTime() != null) {
			lastLoginTv.setText(TimeUtil.formatNoteTime(acuUser.getLastLoginTime()));
		}
	}
	
	private void userIconShowLogical(ImageView imageView, String icon) {
		// The default icon is set synchronously first, so a null or empty icon, or a slow or
		// failed load, still shows a picture.
		imageView.setImageResource(R.drawable.icon_singlechat);
		if (icon!=null && !"".equals(icon)) {
			String imageStr = DataUtil.formatImageUrl(icon);
			ImageOptions options = new ImageOptions.Builder()
					.targetView(imageView)
					.placeHodler(R.drawable.icon_singlechat)
					.url(imageStr)
					.withCustomHeader(true)
					.build();
			AcuImageLoader.getInstance().loadImage(this, options);
		}
	}

	/**
	 * Command-based profile fetch. Results are posted to handler, which was created on the main
	 * thread when the activity was built, so the UI updates in handleMessage run there whatever
	 * thread the listener uses.
	 */
	@Deprecated
	protected void getUserProfileById(String userId) {
		Command command = Command.create("/lornevo/IUserModule/getUserProfileById", userId);
		command.addOnCommandResultListener(result -> {
            ResultType type = result.getResultType();
            switch (type) {
                case Success: {
                    AcuUser resultUser = (AcuUser) result.getResult();
                    Logger.t("UserProfileActivity").d("Command getUserProfileById"+resultUser);
                    Message msg = handler.obtainMessage();
                    msg.obj = resultUser;
                    msg.what = GET_ACUUSER_SUCESS;
                    handler.sendMessage(msg);
                }   break;
                case Failed: {
                    Message msg = handler.obtainMessage();
                    msg.obj = result.getError().getMessage();
                    msg.what = GET_ACUUSER_FAILED;
                    handler.sendMessage(msg);
                }   break;
            }
        });
		// A synchronous send failure is reported with the same GET_ACUUSER_FAILED code as an
		// asynchronous one, so the handler dismisses the dialog and shows a toast either way.
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = GET_ACUUSER_FAILED;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Asks the session module for a "singlechat" topic whose only listed member is userId. On
	 * success the handler opens that session and closes this screen; on failure it dismisses the
	 * loading dialog that onClick opened and shows the error.
	 */
	protected void createSingleSession(String userId) {
		Command command = Command.create("/lornevo/ISessionModule/createChatByType",
				"singlechat", null, null,
                new String[] {userId}, null);
		command.addOnCommandResultListener(result -> {
		    ResultType type = result.getResultType();
		    switch (type) {
		        case Success: {
		            TopicEntity te = (TopicEntity) result.getResult();
		            Message msg = handler.obtainMessage();
		            msg.obj = te;
		            msg.what = GOTO_TARGET_WHISPER;
		            handler.sendMessage(msg);

                    LogEx.d(TAG, "createSingleSession resutl latestSeq= "
                            + (te != null ? te.getLatesMsgUser() : null));
                }   break;

                case Failed: {
                    Message msg = handler.obtainMessage();
                    msg.obj = result.getError().getMessage();
                    msg.what = CREATE_SINGLESESSION_FAILED;
                    handler.sendMessage(msg);
                }   break;
            }
        });
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = CREATE_SINGLESESSION_FAILED;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Cancelling the loading dialog cancels every pending command whose path matches "/lornevo/.*",
	 * not just the one started here.
	 */
	protected void showLoadingDialog() {
		// Cancelling the dialog also dismisses it; any HTTP subscription still running is not
		// disposed by this callback, only by onDestroy or its own completion.
		ProgressDialogUtil.showLoading(UserProfileActivity.this, dialog -> {
			CommandCenter.getInstance().cancelCommand("/lornevo/.*");
			dialog.dismiss();
		});
	}
	/**
	 * Joins the names with "&" and no trailing separator, counting entries so the last one is
	 * written without "&". For a map holding A, B and C it returns "A&B&C", for a single entry
	 * "A", and for an empty map "". Order follows the map's iteration order.
	 */
	private String getInfo(Map<String, StartConferenceEvent.ConferenceBean.User> map) {
		StringBuilder name = new StringBuilder();
		int i = 0;
		for (StartConferenceEvent.ConferenceBean.User user : map.values()) {
			if (i != map.size() - 1) {
				name.append(user.getName()).append("&");
			} else {
				name.append(user.getName());
			}
			i++;
		}
		return name.toString();
	}

	/**
	 * type is 1 for audio and 2 for video, as chosen in onClick. The waiting dialog's cancel
	 * callback disposes the request, which still runs doFinally.
	 */
	private void startConference(ArrayList<String> pids, int type) {
		StartConferenceRequest request = new StartConferenceRequest();
		request.setCallType(type);
		request.setPIds(pids);
		Disposable disposable = NetClient.create(WebRTCConferenceService.class).startConference(request)
				.compose(RxHelper.applySchedulers())
				.doOnSubscribe(disposable1 -> {
					ProgressDialogUtil.showWaiting(UserProfileActivity.this,
							dialog -> {
								if (!disposable1.isDisposed()) {
									disposable1.dispose();
								}
							}, true);
				})
				.doFinally(() -> {
					// The caller's list is emptied after every outcome, including cancellation, so
					// a list passed in here should not be reused.
					pids.clear();
					ProgressDialogUtil.dismiss(UserProfileActivity.this);
				})
				.subscribe(response -> {
					Logger.t("Conference").d("startConferenceResponse:" + response);
					// Only code 1 counts as success; any other code clears the current conference
					// and shows the server's description.
					if (response.getCode() == 1) {
						String classUrl = response.getClassUrl();
						String enterCode = null;
						String serverUrlAcu = null;
						// Stored before branching so both the web view and the native conference
						// screen can read the active conference.
						TCRuntime.setCurTcConference(response.getConference());
						if (Runtime.isUseWebViewTC) {
							ConferenceWebViewActivity.show(UserProfileActivity.this, classUrl,
									response.getConference());
						} else {
							Uri uri = Uri.parse(classUrl);
							String protocol = uri.getScheme();
							String authority = uri.getEncodedAuthority();
							Uri serverUri = new Uri.Builder().scheme(protocol)
									.encodedAuthority(authority)
									.build();
							serverUrlAcu = serverUri.toString();
							String[] enterCodeArr = classUrl.split("/");
							enterCode = enterCodeArr[enterCodeArr.length - 1];
							// split never yields null elements, so this check always passes once
							// classUrl has been parsed.
							if (enterCode != null) {
								long connectTimeout = response.getConference().getWsConnectTimeout();
								StartConferenceEvent.ConferenceBean conferenceBean = response.getConference();
								Map<String, StartConferenceEvent.ConferenceBean.User> userMap = conferenceBean.getUserMap();
								// Describes the signed-in user for the conference screen; name and
								// avatar are filled only when the response's user map contains
								// that user.
								MemberBean memberBean = new MemberBean(Runtime.getInstance().getUserId());
								String nameTitle = "";
								if (userMap != null) {
									StartConferenceEvent.ConferenceBean.User me = userMap.get(Runtime.getInstance().getUserId());
									if (me != null) {
										memberBean.setName(me.getName());
										memberBean.setAvatar(me.getIcon());
									}
									// Removing the signed-in user makes the title list only the
									// other participants. For a map with the current user, A and
									// B, nameTitle becomes "A&B".
									userMap.remove(Runtime.getInstance().getUserId());
                                    nameTitle = getInfo(userMap);
								}
								ConferenceCaller conferenceCaller = new ConferenceCaller();
								conferenceCaller.setNameTitle(nameTitle);
								conferenceCaller.setCallerId(conferenceBean.getCallerId());
								conferenceCaller.setCurMemberBean(memberBean);
								conferenceCaller.setConferenceId(conferenceBean.getIdX());
								ConferenceActivity.openActivity(UserProfileActivity.this, "caller",
										enterCode, serverUrlAcu, type,
										connectTimeout, conferenceCaller);
							}
							Logger.t("Conference").d("enterCode :" + enterCode);
						}
					} else {
						TCRuntime.setCurTcConference(null);
						Toast.makeText(UserProfileActivity.this, response.getDescription(), Toast.LENGTH_SHORT).show();
					}
				}, throwable -> {
                    // A failed request also clears the stored conference, so no earlier conference
                    // stays active after an error.
                    TCRuntime.setCurTcConference(null);
					Log.e(TAG, "accept: ", throwable);
					Toast.makeText(UserProfileActivity.this, "create conference failed", Toast.LENGTH_SHORT).show();
				});
		mCompositeDisposable.add(disposable);
	}
	
	@Override
	public void onClick(View view) {
		 // The loading dialog shown here is dismissed by the handler on GOTO_TARGET_WHISPER or
		 // CREATE_SINGLESESSION_FAILED. The row is reachable only while mRelativeLayout is
		 // visible, which needs a non-null user.
		 if (view == sendMsgLayout) {
			showLoadingDialog();
			createSingleSession(user.getId());
		} else if (view == userIv && user != null) {
			Utils.call4ImageBrower(this, 0, DataUtil
					.filterImageUrlFromSimpleUser(user, null));
		} else if (view == vedioCallLayout) {
			ArrayList<String> pIds = new ArrayList<>();
			pIds.add(user.getId());
			startConference(pIds, 2);
		} else if (view == adiocallLayout) {
			ArrayList<String> pIds = new ArrayList<>();
			pIds.add(user.getId());
			startConference(pIds, 1);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		switch(id) {
		case DIALOG_VOICE_CALL:
			List<String> items = new ArrayList<String>();
			items.add(getString(R.string.video_call_show));
			items.add(getString(R.string.audio_call_show));
			CustomListDialog customDialog = new CustomListDialog(this, items,
					CustomListDialog.ITEMSTYLE_ALIGN_LEFT);
			// items do nothing when picked
			customDialog.SetOnClickListener((dialog, position) -> {});
			return customDialog.showCustomListDialog();
		}
		return super.onCreateDialog(id);
	}

	@Deprecated
	private void createSingleVoiceSession(String userId) {
		Command command = Command.create("/lornevo/ISessionModule/createChatByType",
				"singlechat", null,
                null, new String[] {userId}, null);
		command.addOnCommandResultListener(result -> {
		    ResultType type = result.getResultType();
		    switch (type) {
		        case Success: {
		            TopicEntity te = (TopicEntity) result.getResult();
		            Message msg = handler.obtainMessage();
		            msg.obj = te;
		            msg.what = CREATE_SINGLEVOICESESSION_SUCCESS;
		            handler.sendMessage(msg);

                    LogEx.d(TAG, "createSingleSession resutl latestSeq= "
                            + (te != null ? te.getLatesMsgUser() : null));
                }   break;
                case Failed: {
                    Message msg = handler.obtainMessage();
                    msg.obj = result.getError().getMessage();
                    msg.what = CREATE_SINGLEVOICESESSION_FAILED;
                    handler.sendMessage(msg);
                }   break;
            }
        });
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = CREATE_SINGLESESSION_FAILED;
			handler.sendMessage(msg);
		}
	}

	@Deprecated
	private void startOrJoinWebRTC(String sessionId, final int callType) {
		
		Command command = Command.create("/acucom/IMessageModule/startWebRTC2Server", sessionId,callType);
        command.addOnCommandResultListener(result -> {
            ResultType type = result.getResultType();
            switch (type) {
                case Failed: {
                    Message msg = new Message();
                    msg.obj = result.getError().getMessage();
                    msg.what = STARTWEBRTC_FROMSERVER_FAILED;
                    handler.sendMessage(msg);
                }   break;
                case Success: {
                    WebRTCConfig config = (WebRTCConfig) result.getResult();
                    Message msg = new Message();
                    msg.what = STARTWEBRTC_FROMSERVER_SUCCESS;
                    msg.obj = config;
                    handler.sendMessage(msg);
                }   break;
            }
        });
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = e.getMessage();
			msg.what = STARTWEBRTC_FROMSERVER_FAILED;
			handler.sendMessage(msg);
		}
	}
	
	@Deprecated
	private void turn2WebRTCActivityLogical(WebRTCConfig config) {
		if (config != null) {
			config.setRemoteLocalIconPath(DataUtil.getIconStorePathByTe(voiceTe));
		}
	}
	
	/**
	 * Built during field initialisation on the main thread, so the handler is bound to the main
	 * looper and handleMessage runs there.
	 */
	private final MyHandler handler = new MyHandler(this);
    /**
     * Static, with only a weak reference to the activity, so messages still queued do not keep a
     * finished activity in memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<UserProfileActivity> mActivity;

        MyHandler(UserProfileActivity activity) {
        	mActivity = new WeakReference<UserProfileActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserProfileActivity activity = mActivity.get();
            // If the activity has been garbage-collected, the message is logged and dropped
            // instead of touching dead views.
            if (activity == null) {
                LogEx.d("BaseNewActivity", "handleMessage: WeakReference activity is null we will drop it");
                return;
            }
            switch (msg.what) {
            // Both failure codes share one path: dismiss the loading dialog and show the error
            // string carried in msg.obj.
            case CREATE_SINGLESESSION_FAILED:
            case GET_ACUUSER_FAILED:
            	ProgressDialogUtil.dismiss(activity);
            	Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_LONG).show();
            	break;
            // Opens the new session, reports RESULT_OK to the caller, broadcasts type 104 on the
            // session receiver action, and then finishes this screen. A non-null TopicEntity is
            // expected in msg.obj.
            case GOTO_TARGET_WHISPER:
            	ProgressDialogUtil.dismiss(activity);
            	TopicEntity te = (TopicEntity)msg.obj;
            	Intent intent = new Intent(activity,SessionActivity.class);
            	intent.putExtra("sessionId",te.getId());
            	activity.startActivity(intent);
            	activity.setResult(Activity.RESULT_OK, new Intent());
                // 提示SessionActivity刷新
                Intent ctIntent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
                ctIntent.putExtra("type", 104);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(ctIntent);
            	activity.finish();
            	break;
            // Same result as the Rx success path in getUserProfile, reached through the
            // command-based fetch.
            case GET_ACUUSER_SUCESS:
            	ProgressDialogUtil.dismiss(activity);
            	AcuUser resultUser = (AcuUser)msg.obj;
            	if (resultUser != null) {
            		activity.acuUser = resultUser;
            		activity.profileShowLogica();
            	}
            	break;
            // Keeps the loading dialog open and chains into the WebRTC start; the dialog is
            // dismissed only by one of the three final outcomes below.
            case CREATE_SINGLEVOICESESSION_SUCCESS:
            	activity.voiceTe = (TopicEntity) msg.obj;
            	activity.startOrJoinWebRTC(activity.voiceTe.getId(), activity.voiceCallType);
            	break;
            case CREATE_SINGLEVOICESESSION_FAILED:
            	ProgressDialogUtil.dismiss(activity);
	        	// Each final outcome of the voice-call chain resets voiceCallType to 0, so the
	        	// next attempt starts from no call type.
	        	activity.voiceCallType = 0;
	        	Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_LONG).show();
	        	break;
            case STARTWEBRTC_FROMSERVER_FAILED:
	        	ProgressDialogUtil.dismiss(activity);
	        	activity.voiceCallType = 0;
	        	Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_LONG).show();
	        	break;
	        case STARTWEBRTC_FROMSERVER_SUCCESS:
	        	ProgressDialogUtil.dismiss(activity);
	        	activity.voiceCallType = 0;
	        	activity.webRTCConfig = (WebRTCConfig) msg.obj;
	        	Runtime.getInstance().setWebRTCConfig(activity.webRTCConfig);
	        	activity.turn2WebRTCActivityLogical(activity.webRTCConfig);
	    		break;
            }
        }
    }
    
    /**
     * Call type carried between the two steps of the voice-call chain, and passed to
     * startOrJoinWebRTC once the session exists.
     */
    int voiceCallType = 0;
}
