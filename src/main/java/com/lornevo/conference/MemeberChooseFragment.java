/*
 * Shows a full-screen dialog in which the user picks up to a set number of individual users and
 * hands the picks to an OnSelectListener. onAttach reads the arguments that newInstance stores,
 * and onViewCreated then binds views, wires search and buttons, builds the adapter and loads data.
 * For the teid "ALL" a single network query fills the list; any other value fetches participants
 * through a command. Tapping a group entry chains two more commands, whose results reach the views
 * through the Handler. tempList holds every loaded entry keyed by id, while list is the filtered,
 * sorted copy the adapter displays.
 */
package com.lornevo.conference;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.webrtc_conference.WebRTCConferenceService;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.google.android.material.button.MaterialButton;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class MemeberChooseFragment extends DialogFragment {
  private static final String TAG = "MemeberChooseFragment";
  /**
   * Message what codes for the Handler below; GETPARTICIPANTS_SUCCESS also ends a group expansion,
   * since getSubUsers reports success with it.
   */
  private static final int GETPARTICIPANTS_SUCCESS = 0;
  private static final int GETPARTICIPANTS_FAILED = 1;
  private static final int GET_USERGROUPS_SUCCESS = 2;
  private static final int GET_USERGROUPS_FAILED = 3;
  private Toolbar mTl;
  private TextView mTvSelectCounr;
  private ProgressBar mPbLoading;
  private MaterialButton mBtnDone;
  private ImageView mBtnBack;
  private RelativeLayout mSearchFrame;
  private TextView mSearchBtn;
  private EditText mSearchEdit;
  private ImageView mSearchCancel;
  private RecyclerView mGroupNumberChooseListview;
  /**
   * Upper bound on selected users; onAttach overwrites it from the arguments, where a missing
   * "selectCount" gives 3 rather than this 8.
   */
  private int canSelectCount = 8;
  /**
   * Entries shown by the adapter; the adapter is built over this same instance, so it is only
   * cleared and refilled, never replaced.
   */
  private List<ContactUserGroup> list = new ArrayList<>();
  /**
   * Every loaded entry keyed by id, the source from which searches and the Handler rebuild list;
   * the code reads it both by key and by position.
   */
  private SortedMap<String, ContactUserGroup> tempList = new SortedMap<>();
  private AppCompatActivity mActivity;
  private MemberChooseAdapter mChosseAdapter;
  private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
  private String mTeid;
  /**
   * Users picked so far, in tap order; cleared on done, back, toolbar navigation and dismiss.
   */
  private ArrayList<ContactUserGroup> selectionList = new ArrayList<>();
  /**
   * Orders only by the first letter, upper-cased, so "adam" and "Alice" tie; Collections.sort is
   * stable, so tied entries keep their incoming order.
   */
  private Comparator<ContactUserGroup> nameComparator = new Comparator<ContactUserGroup>() {
    @Override
    public int compare(ContactUserGroup o1, ContactUserGroup o2) {
      return o1.getName().toUpperCase().charAt(0) - o2.getName().toUpperCase().charAt(0);
    }
  };

  private SimpleUser loginer;
  private OnSelectListener mOnSelectListener;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast requires the host to be an AppCompatActivity; any other host throws
    // ClassCastException here.
    mActivity = (AppCompatActivity) context;
    // Arguments are expected from newInstance; without them mTeid stays null, and initData calls
    // equals on it.
    Bundle arguments = getArguments();
    if (arguments != null) {
      mTeid = arguments.getString("teid");
      canSelectCount = arguments.getInt("selectCount", 3);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // STYLE_NO_TITLE makes DialogFragment request Window.FEATURE_NO_TITLE before the dialog gets
    // its content; requesting it later, once the view is in the dialog, throws.
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullScreen);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs once the dialog exists, replacing its window background with the colour resource as a
    // drawable.
    getDialog().getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.main_text_color));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.member_choose_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Read before initData so the participant and sub-user callbacks can drop the current user by
    // id.
    loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
    initView(view);
    initEvent();
    initListView();
    // Called last because the load paths touch mPbLoading and mChosseAdapter, which the earlier
    // calls create.
    initData();
  }

  public static MemeberChooseFragment newInstance(String teid, int selectCount) {
    MemeberChooseFragment fragment = new MemeberChooseFragment();
    Bundle bundle = new Bundle();
    bundle.putString("teid", teid);
    bundle.putInt("selectCount", selectCount);
    fragment.setArguments(bundle);
    return fragment;
  }

  private void initData() {
    // "ALL" selects the query over all users; any other value is passed to getParticipants.
    if (mTeid.equals("ALL")) {
      Disposable disposable = NetClient.create(WebRTCConferenceService.class)
        .queryAllUser().compose(RxHelper.applySchedulers()).doOnSubscribe(disposable1 -> {
          mPbLoading.setVisibility(View.VISIBLE);
        }).doFinally(() -> mPbLoading.setVisibility(View.GONE)).subscribe(userResq -> {
          Logger.t("MemeberChooseFragment").d("query all user:" + userResq);
          // Only a code of 1 updates the lists; any other code keeps the previous content and only
          // logs the response above.
          if (userResq.getCode() == 1) {
            if (list != null) {
              list.clear();
              list.addAll(userResq.getUserGroups());
              tempList.clear();
              // tempList is refilled too so later searches filter this same set; unlike
              // getParticipants, this path does not remove the current user.
              for (ContactUserGroup group : userResq.getUserGroups()) {
                tempList.put(group.getId(), group);
              }
              Collections.sort(list, nameComparator);
              mChosseAdapter.notifyDataSetChanged();
            }
          }
        },
          throwable -> Logger.t("MemeberChooseFragment").e(throwable, "query all user error"));
      // Tracked so onDismiss can cancel the request if the dialog closes first.
      mCompositeDisposable.add(disposable);
    } else {
      mPbLoading.setVisibility(View.VISIBLE);
      getParticipants(mTeid);
    }
  }

  /**
   * Runs on the looper of the thread that constructs the fragment; the command callbacks only post
   * work or send messages here, so all view and list changes happen in this handler whatever
   * thread the results arrive on.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // Rebuilds the displayed list from every entry in tempList, which also drops any search
        // filter currently typed.
        case GETPARTICIPANTS_SUCCESS:
          mPbLoading.setVisibility(View.GONE);
          if (list != null) {
            list.clear();
            list.addAll(tempList.values());
            Collections.sort(list, nameComparator);
            mChosseAdapter.notifyDataSetChanged();
          }
          break;
        case GETPARTICIPANTS_FAILED:
        case GET_USERGROUPS_FAILED:
          mPbLoading.setVisibility(View.GONE);
          String errorMessage = (String) msg.obj;
          if (getActivity() != null) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
          }
          break;
        case GET_USERGROUPS_SUCCESS:
          // Second step of a group expansion: the sub-groups are already in tempList, so the
          // group's users are fetched next and a later GETPARTICIPANTS_SUCCESS refreshes the list.
          Bundle data = msg.getData();
          String groupId = data.getString("groupId");
          String parentCrid = data.getString("parentCRID");
          getSubUsers(groupId, parentCrid);
          mPbLoading.setVisibility(View.GONE);
          break;
      }
    }
  };

  private void getParticipants(String teId) {
    Command command = Command.create("/lornevo/ISessionModule/getDetailTeById", teId);
    command.addOnCommandResultListener((result) -> {
      CommandResult.ResultType resultType = result.getResultType();
      switch (resultType) {
        case Success:
          TopicEntity topicEntity = (TopicEntity) result.getResult();
          SortedMap<String, ContactUserGroup> map =
            DataUtil.sortTeAndUeParticipantsByLetter(topicEntity.getParticipants(), topicEntity.getAdmins(), null);
          // A null or empty result leaves tempList as it was; only a non-empty map replaces the
          // previous entries.
          if (map != null && map.size() > 0) {
            if (tempList != null && tempList.size() > 0) {
              tempList.clear();
            }
            for (int i = 0; i < map.size(); i++) {
              ContactUserGroup contactUserGroup = map.get(i);
              tempList.put(contactUserGroup.getId(), contactUserGroup);
            }
          }
          // The current user is removed so they cannot select themselves.
          if (tempList.containsKey(loginer.getId())) {
            tempList.remove(loginer.getId());
          }
          // Sent for every Success, even when the map was empty, so the progress bar is hidden in
          // that case as well.
          handler.sendEmptyMessage(GETPARTICIPANTS_SUCCESS);
          break;

        case Failed:
          Message message1 = handler.obtainMessage();
          message1.obj = result.getError().getMessage();
          message1.what = GETPARTICIPANTS_FAILED;
          handler.sendMessage(message1);
          break;
      }
    });
    try {
      // An MException thrown by sendCommand is reported through the same failure message as a
      // failed result.
      CommandCenter.getInstance().sendCommand(command);
    } catch (MException e) {
      e.printStackTrace();
      Message message = handler.obtainMessage();
      message.obj = e.getMessage();
      message.what = GETPARTICIPANTS_FAILED;
      handler.sendMessage(message);
    }
  }

  private void initListView() {
    mChosseAdapter = new MemberChooseAdapter(list, getContext());
    mChosseAdapter.addOnSelectionListener(new MemberChooseAdapter.OnSelectionListener() {
      @Override
      public void onClick(ContactUserGroup contactUserGroup, View v, int position) {
        // VIEWTYPE_USER is a single user; any other entry is a group that gets expanded
        if (contactUserGroup.getType() == ContactUserGroup.VIEWTYPE_USER) {
          // Tapping a selected user deselects it; the match relies on ContactUserGroup.equals.
          if (selectionList.contains(contactUserGroup)) {
            selectionList.remove(contactUserGroup);
            mChosseAdapter.select(false, position);
            mTvSelectCounr.setText(String.format("Selected :%d", selectionList.size()));
          } else {
            // With canSelectCount 3 and three picks, a fourth tap shows the limit toast and
            // returns before any label changes.
            if (canSelectCount <= selectionList.size()) {
              Toast.makeText(getActivity(),
                String.format(getResources().getString(R.string.selection_limiter_pix), selectionList.size()),
                Toast.LENGTH_SHORT).show();
              return;
            }

            selectionList.add(contactUserGroup);
            mChosseAdapter.select(true, position);
          }

          // Both branches end here, so this label replaces the one set in the removal branch; with
          // 2 picked and a limit of 3, done_show is formatted with 2 and 3.
          mTvSelectCounr.setText(String.format(getString(R.string.select_count), selectionList.size()));
          mBtnDone.setText(
            String.format(getString(R.string.done_show), selectionList.size(), MemeberChooseFragment.this.canSelectCount));
        } else {
          // Expanding a group drops every loaded entry, while the current selection is kept; list
          // itself is only rebuilt once the chain finishes.
          if (tempList != null && tempList.size() > 0) {
            tempList.clear();
          }
          mPbLoading.setVisibility(View.VISIBLE);
          // Starts the chain getSubUserGroups, GET_USERGROUPS_SUCCESS, getSubUsers,
          // GETPARTICIPANTS_SUCCESS.
          getSubUserGroups(contactUserGroup.getId(), contactUserGroup.getCompanyRelation());
        }
      }

      @Override
      public void onLongClick(ContactUserGroup contactUserGroup, View v, int position) {
      }
    });

    mGroupNumberChooseListview.setLayoutManager(new LinearLayoutManager(getContext()));
    mGroupNumberChooseListview.setAdapter(mChosseAdapter);
  }

  private void initEvent() {
    mSearchBtn.setOnClickListener(v -> {
      // afterTextChanged already filters on every edit, so this mainly repeats the search and
      // hides the keyboard.
      doSearchLogical(mSearchEdit.getText().toString().trim());
      Utils.hideSoftKeyboard(getActivity());
    });
    // Setting empty text fires afterTextChanged, which hides this icon and restores the full list.
    mSearchCancel.setOnClickListener(v -> mSearchEdit.setText(""));
    mSearchEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        String fitler = mSearchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(fitler)) {
          mSearchCancel.setVisibility(View.GONE);
        } else {
          mSearchCancel.setVisibility(View.VISIBLE);
        }
        // An empty filter matches every entry because contains("") is true.
        doSearchLogical(fitler);
      }
    });

    mSearchEdit.setOnEditorActionListener((v, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        if (!TextUtils.isEmpty(mSearchEdit.getText())) {
          doSearchLogical(mSearchEdit.getText().toString().trim());
        }
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
          .hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
      }
      // Returning false lets the editor's default handling of the action continue.
      return false;
    });
    mBtnDone.setOnClickListener(v -> {
      if (selectionList.size() > 0) {
        // Nothing happens with zero picks. The listener receives the same list instance that is
        // cleared on the next line, so it must copy what it keeps before returning.
        // setOnSelectListener must have been called, or this throws NullPointerException.
        mOnSelectListener.onSelectComplete(selectionList);
        selectionList.clear();
        dismiss();
      }
    });
  }

  private void initView(View view) {
    mSearchFrame = (RelativeLayout) view.findViewById(R.id.search_frame);
    mSearchBtn = (TextView) view.findViewById(com.lornevo.acuchat.R.id.search_btn);
    mSearchEdit = (EditText) view.findViewById(com.lornevo.acuchat.R.id.search_edit);
    mSearchCancel = (ImageView) view.findViewById(com.lornevo.acuchat.R.id.search_cancel);
    mGroupNumberChooseListview = (RecyclerView) view.findViewById(com.lornevo.acuchat.R.id.group_number_choose_listview);
    mSearchCancel.setVisibility(View.GONE);
    mTl = (Toolbar) view.findViewById(com.lornevo.acuchat.R.id.tl);
    mTvSelectCounr = (TextView) view.findViewById(com.lornevo.acuchat.R.id.tv_select_counr);
    mPbLoading = (ProgressBar) view.findViewById(com.lornevo.acuchat.R.id.pb_loading);
    mBtnBack = (ImageView) view.findViewById(com.lornevo.acuchat.R.id.btn_back);
    mBtnDone = (MaterialButton) view.findViewById(com.lornevo.acuchat.R.id.btn_done);
    // Initial label showing only the limit; the first tap switches it to done_show with count and
    // limit.
    mBtnDone.setText(String.format(getString(R.string.done), canSelectCount));
    mTl.setNavigationIcon(R.drawable.actionbar_back);
    // The toolbar and the back button close the dialog the same way, dropping the selection.
    mTl.setNavigationOnClickListener(v -> {
      dismiss();
      selectionList.clear();
    });
    mBtnBack.setOnClickListener(v -> {
      dismiss();
      selectionList.clear();
    });
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // clear disposes a pending "ALL" query while leaving the container usable for later adds.
    mCompositeDisposable.clear();
    selectionList.clear();
  }

  private void doSearchLogical(String keyStr) {
    list.clear();
    // Filters the full set in tempList, not the shown list, so both narrowing and widening the
    // query work.
    for (int i = 0; i < tempList.size(); i++) {
      ContactUserGroup contactUserGroup = tempList.get(i);
      // Two case-folded comparisons; a match on either adds the entry.
      if (contactUserGroup.getName().toLowerCase().contains(keyStr.toLowerCase())
        || contactUserGroup.getName().toUpperCase().contains(keyStr.toUpperCase())) {
        list.add(contactUserGroup);
      }
    }
    Collections.sort(list, nameComparator);
    mChosseAdapter.notifyDataSetChanged();
  }

  private void getSubUserGroups(final String groupId, final String parentCRID) {
    Command command =
      Command.create("/lornevo/ISessionModule/getSubUserGroups", groupId, 0, Integer.MAX_VALUE - 1, parentCRID);
    command.addOnCommandResultListener(result -> {
      CommandResult.ResultType resultType = result.getResultType();

      switch (resultType) {
        case Success:
          SortedMap subGroups = (SortedMap) result.getResult();
          // The put is posted so tempList changes only on the handler's thread. Because it is
          // queued before the message sent below, the sub-groups are present by the time
          // getSubUsers starts.
          handler.post(() -> tempList.putAll(subGroups));
          Message message1 = handler.obtainMessage();
          Bundle bundle = new Bundle();
          bundle.putString("groupId", groupId);
          bundle.putString("parentCRID", parentCRID);
          message1.what = GET_USERGROUPS_SUCCESS;
          message1.setData(bundle);
          handler.sendMessage(message1);
          break;

        case Failed:
          Message message = handler.obtainMessage();
          message.what = GET_USERGROUPS_FAILED;
          message.obj = result.getError().getMessage();
          handler.sendMessage(message);
          break;
      }
    });
    try {
      CommandCenter.getInstance().sendCommand(command);
    } catch (MException e) {
      Message message = handler.obtainMessage();
      message.what = GET_USERGROUPS_FAILED;
      message.obj = e.getMessage();
      handler.sendMessage(message);
    }
  }

  public void setOnSelectListener(OnSelectListener onSelectListener) {
    mOnSelectListener = onSelectListener;
  }

  private void getSubUsers(String groupId, String parentCRID) {
    Command command = Command.create(
      "/lornevo/ISessionModule/getSubUsers", groupId, 0, Integer.MAX_VALUE - 1, false, false, parentCRID);

    command.addOnCommandResultListener((result) -> {
      CommandResult.ResultType resultType = result.getResultType();
      switch (resultType) {
        case Success:
          SortedMap users = (SortedMap) result.getResult();
          for (int i = 0; i < users.size(); i++) {
            ContactUser contactUser = (ContactUser) users.get(i);
            // The current user is skipped so they cannot select themselves.
            if (!TextUtils.equals(contactUser.getId(), loginer.getId())) {
              // Each user is wrapped as a ContactUserGroup so users and groups share one list and
              // adapter.
              ContactUserGroup contactUserGroup = new ContactUserGroup();
              contactUserGroup.setId(contactUser.getId());
              // VIEWTYPE_USER marks a single selectable user, which the click handler checks.
              contactUserGroup.setType(ContactUserGroup.VIEWTYPE_USER);
              contactUserGroup.setName(contactUser.getName());
              contactUserGroup.setIcon(contactUser.getIcon());
              // These posted puts are queued ahead of the message sent below, so list is rebuilt
              // only after every user is in tempList.
              handler.post(() -> tempList.put(contactUserGroup.getId(), contactUserGroup));
            }
          }
          // Reuses the participants-success path to rebuild list from tempList.
          handler.sendEmptyMessage(GETPARTICIPANTS_SUCCESS);
          break;

        case Failed:
          Message message1 = handler.obtainMessage();
          message1.what = GETPARTICIPANTS_FAILED;
          message1.obj = result.getError().getMessage();
          handler.sendMessage(message1);
          break;
      }
    });

    try {
      CommandCenter.getInstance().sendCommand(command);
    } catch (MException e) {
      Message message = handler.obtainMessage();
      message.what = GETPARTICIPANTS_FAILED;
      message.obj = e.getMessage();
      handler.sendMessage(message);
    }
  }

  /**
   * Receives the picked users when Done is tapped with at least one selection.
   */
  public interface OnSelectListener {
    void onSelectComplete(ArrayList<ContactUserGroup> selectionList);
  }
}
