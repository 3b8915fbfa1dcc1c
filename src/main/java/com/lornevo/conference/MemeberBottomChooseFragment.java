/*
 * Shows a full-screen bottom sheet where the user picks up to eight contacts, and hands the picks
 * back through OnSelectListener. On view creation it fetches the session detail for the "teid"
 * argument. Each remote command posts its result onto the fragment's Handler, which stores entries
 * in tempList keyed by id; a GETPARTICIPANTS_SUCCESS message then copies tempList into the
 * adapter's list, sorted by first letter. Tapping a user entry toggles it in selectionList.
 * Tapping any other entry clears tempList and chains two commands, sub-groups then sub-users, that
 * refill it with that entry's children. Typing filters tempList into list by name, and the picks
 * survive these reloads until Done, Back or dismissal clears them.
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult.ResultType;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Desc: 成员选择器bottomSheetFragment
 */
public class MemeberBottomChooseFragment extends BottomSheetDialogFragment {
    private RelativeLayout mSearchFrame;
    private TextView mSearchBtn;
    private EditText mSearchEdit;
    private ImageView mSearchCancel;
    private RecyclerView mGroupNumberChooseListview;
    private Toolbar mTl;
    private BottomSheetBehavior<View> mSheetBehavior;
    private TextView mTvSelectCounr;
    private ProgressBar mPbLoading;
    private ImageView mBtnBack;
    private MaterialButton mBtnDone;
    /**
     * Session id read from the arguments in onAttach and passed to getParticipants; it stays null
     * when the fragment was built without arguments.
     */
    private String mTeid;
    /**
     * Built over the same list instance, so list is only ever changed in place and then followed
     * by a notify call.
     */
    private MemberChooseAdapter mChosseAdapter;
    private AppCompatActivity mActivity;
    /**
     * Handler message codes: the two success codes lead to different next steps, while both
     * failure codes share one branch that toasts msg.obj.
     */
    private static final int GETPARTICIPANTS_SUCCESS = 0;
    private static final int GETPARTICIPANTS_FAILED = 1;
    private static final int GET_USERGROUPS_SUCCESS = 2;
    private static final int GET_USERGROUPS_FAILED = 3;
    /**
     * Entries currently shown: a filtered, sorted copy of tempList, rebuilt on each
     * GETPARTICIPANTS_SUCCESS message and on each search.
     */
    private List<ContactUserGroup> list =new ArrayList<>();
    /**
     * Every entry of the level being browsed, keyed by id, so a second entry with the same id
     * replaces the first.
     */
    private SortedMap<String, ContactUserGroup> tempList = new SortedMap<String, ContactUserGroup>();

    /**
     * Built without a looper argument, it binds to the looper of the thread that creates the
     * fragment; all command results are posted here, so they run on the same thread as the click
     * and search code that also touches tempList.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case GET_USERGROUPS_SUCCESS:
                    Bundle data = msg.getData();
                    String groupId = data.getString("groupId");
                    String parentCRID = data.getString("parentCRID");
                    // By now the sub-groups are already in tempList; this fetches the same group's
                    // users, and the spinner is hidden before that second reply arrives.
                    getSubUsers(groupId, parentCRID);
                    mPbLoading.setVisibility(View.GONE);
                    break;
                case GETPARTICIPANTS_SUCCESS:
                    mPbLoading.setVisibility(View.GONE);
                    // The list is refilled in place from all of tempList and sorted, so any search
                    // filter in effect is dropped when new data lands.
                    if (list != null) {
                        list.clear();
                        list.addAll(tempList.values());
                        Collections.sort(list, nameComparator);
                        mChosseAdapter.notifyDataSetChanged();
                    }
                    break;
                case GET_USERGROUPS_FAILED:
                case GETPARTICIPANTS_FAILED:
                    mPbLoading.setVisibility(View.GONE);
                    String errorMessage = (String)msg.obj;
                    // After the fragment detaches, getActivity returns null and the error is
                    // dropped instead of shown.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), errorMessage,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /** 可选最大数*/
    private int canSelectCount = 8;
    /**
     * Current user, set in onViewCreated; its id is removed from participants and skipped among
     * sub-users, so the user can never pick themselves.
     */
    private SimpleUser loginer;
    /**
     * Picks kept across group navigation and searches; contains and remove depend on
     * ContactUserGroup equality, and this same instance is handed to the listener on Done.
     */
    private ArrayList<ContactUserGroup> selectionList = new ArrayList<>();

    /**
     * 完成返回回调
     */
    private OnSelectListener mOnSelectListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default sheet style with a full-screen theme that has no title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; any other context makes this cast throw
        // ClassCastException.
        mActivity = (AppCompatActivity)context;
        Bundle arguments = getArguments();
        if(arguments!= null){
            mTeid = arguments.getString("teid");
        }
    }

    public void doclick(View view){
         mSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The id travels in the arguments Bundle, which the framework restores when it recreates the
     * fragment, and onAttach reads it back under the same "teid" key.
     */
    public static MemeberBottomChooseFragment newInstance(String teid) {
        MemeberBottomChooseFragment fragment = new MemeberBottomChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("teid",teid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.member_choose_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetched before initData because the result handlers dereference loginer when they filter
        // out the current user.
        loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
        //view init
        initView(view);
        initEvent();
        initListView();
        initData();

    }

    private void initData() {
        // Hidden again by the handler on either the success or the failure message.
        mPbLoading.setVisibility(View.VISIBLE);
        getParticipants(mTeid);
    }

    /**
     * 获取TE成员信息
     */
    private void getParticipants(String teId) {
        Command c = Command.create("/lornevo/ISessionModule/getDetailTeById", teId);
        // The reply is posted to the handler, so tempList is changed on the handler's thread
        // rather than on the thread that delivers the result.
        c.addOnCommandResultListener(r -> handler.post(() -> {
            ResultType resultType = r.getResultType();
            switch (resultType) {
                case Success:
                    TopicEntity topic = (TopicEntity)r.getResult();
                    SortedMap<String, ContactUserGroup> map = DataUtil
                            .sortTeAndUeParticipantsByLetter(topic.getParticipants(), topic.getAdmins(), null);
                    // tempList is cleared only when the new map has entries; an empty result keeps
                    // whatever it held before.
                    if (map != null && map.size() > 0) {
                        if (tempList != null && tempList.size() > 0) {
                            tempList.clear();
                        }
                        // The map is read by position, and each group is re-keyed by its id in
                        // tempList.
                        for (int i = 0; i < map.size(); i++) {
                            ContactUserGroup usergroup = map.get(i);
                            tempList.put(usergroup.getId(),usergroup);
                        }
                    }
                    if (tempList.containsKey(loginer.getId())){
                        //如果列表中有自己，需要排除自己
                        tempList.remove(loginer.getId());
                    }
                    // Rebuilding is left to a later handler message rather than done inline, so
                    // every load path shares the same rebuild code.
                    handler.sendEmptyMessage(GETPARTICIPANTS_SUCCESS);
                    break;
                case Failed:
                    Message message = handler.obtainMessage();
                    message.obj= r.getError().getMessage();
                    message.what = GETPARTICIPANTS_FAILED;
                    handler.sendMessage(message);
                    break;
                default:
                    break;
            }
        }));
        try {
            // sendCommand can throw MException synchronously; that case is sent as the same
            // failure message, so the spinner is hidden and the error is toasted as for a failed
            // reply.
            CommandCenter.getInstance().sendCommand(c);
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
                // VIEWTYPE_USER is the value getSubUsers gives to individual users, so only those
                // entries can be selected. Any other entry is opened instead: its children replace
                // the whole list, and the current selection is kept.
                if (contactUserGroup.getType() == ContactUserGroup.VIEWTYPE_USER) {
                    if (selectionList.contains(contactUserGroup)) {
                        selectionList.remove(contactUserGroup);
                        mChosseAdapter.select(false, position);
                        mTvSelectCounr.setText(String.format("Selected :%d",selectionList.size()));
                    } else {
                        // With the limit at 8, the ninth new pick finds size 8, gets a toast, and
                        // returns before the labels below are touched.
                        if (canSelectCount <= selectionList.size()) {
                            Toast.makeText(getActivity(), String.format(getResources().getString(R.string.selection_limiter_pix), selectionList.size()), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        selectionList.add(contactUserGroup);
                        mChosseAdapter.select(true, position);
                    }
                    // Both the add and the remove paths reach here, so the count label and the
                    // Done text always show the new selection size.
                    mTvSelectCounr.setText(String.format(getString(R.string.select_count), selectionList.size()));
                    mBtnDone.setText(String.format(getString(R.string.select_submit), selectionList.size()));
                } else {
                    // Emptied before the request, so a search typed during the load finds nothing;
                    // the visible list keeps the old rows until the rebuild message arrives.
                    if (tempList!=null && tempList.size() > 0){
                        tempList.clear();
                    }
                    mPbLoading.setVisibility(View.VISIBLE);
                    // The group's company relation is passed along as parentCRID, and the handler
                    // forwards it to getSubUsers.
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
        mSearchBtn.setOnClickListener(v->{
            doSearchLogical(mSearchEdit.getText().toString().trim());
            Utils.hideSoftKeyboard(getActivity());
        });

        mSearchCancel.setOnClickListener(v->{
            // Setting empty text fires afterTextChanged, which hides this icon and, since an empty
            // query matches every name, shows the full tempList again.
            mSearchEdit.setText("");
        });

        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                String str = mSearchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    mSearchCancel.setVisibility(View.GONE);
                } else {
                    mSearchCancel.setVisibility(View.VISIBLE);
                }
                // Filtering runs on every edit, so the button and the IME action repeat the search
                // already done here.
                doSearchLogical(str);
            }
        });

        mSearchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                if(!TextUtils.isEmpty(mSearchEdit.getText())){
                    doSearchLogical(mSearchEdit.getText().toString().trim());
                }
                // Hides the keyboard; returning false still lets the editor apply its default
                // handling of the action.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
            }
            return false;
        });

        mBtnDone.setOnClickListener(v->{
            // setOnSelectListener must be called first, since the callback is invoked without a
            // null check; the same list is cleared right after, so a listener that needs the picks
            // later must copy them during the call.
            mOnSelectListener.onSelectComplete(selectionList);
            selectionList.clear();
            dismiss();
        });
    }

    private void initView(View view) {
        mSearchFrame = (RelativeLayout)view.findViewById(R.id.search_frame) ;
        mSearchBtn = (TextView)view.findViewById(com.lornevo.acuchat.R.id.search_btn );
        mSearchEdit = (EditText)view.findViewById(com.lornevo.acuchat.R.id.search_edit );
        mSearchCancel = (ImageView)view.findViewById(com.lornevo.acuchat.R.id.search_cancel );
        mGroupNumberChooseListview = (RecyclerView)view.findViewById(com.lornevo.acuchat.R.id.group_number_choose_listview );
        // Starts hidden and is shown by afterTextChanged once the query is not blank.
        mSearchCancel.setVisibility(View.GONE);
        mTl = (Toolbar)view.findViewById(com.lornevo.acuchat.R.id.tl );
        mTvSelectCounr = (TextView)view.findViewById(com.lornevo.acuchat.R.id.tv_select_counr);
        mPbLoading = (ProgressBar)view.findViewById(com.lornevo.acuchat.R.id.pb_loading);
        mBtnBack = (ImageView)view.findViewById(com.lornevo.acuchat.R.id.btn_back);
        mBtnDone = (MaterialButton)view.findViewById(com.lornevo.acuchat.R.id.btn_done);

        // Back closes the sheet and drops the picks without calling the listener.
        mBtnBack.setOnClickListener((v)->{
            dismiss();
            selectionList.clear();
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal clears the picks, so a sheet shown again starts with an empty selection.
        selectionList.clear();
    }

    /**
     * 字母顺序比较
     */
    private Comparator<ContactUserGroup> nameComparator = (o1, o2) -> {
        String v1 = o1.getName().toUpperCase();
        String v2 = o2.getName().toUpperCase();
        // Only the first letter is compared, case-folded: "alice" before "Bob" gives 'A' - 'B' =
        // -1, while "Anna" and "Adam" compare equal and keep their tempList order, because
        // Collections.sort is stable.
        return v1.charAt(0) - v2.charAt(0);
    };
    /**
     * 关键字搜索：按名称匹配
     */
    private void doSearchLogical(String str) {
        // Cleared in place, because the adapter holds this list instance.
        list.clear();

        for (int i = 0; i < tempList.size(); i++) {
            ContactUserGroup usergroup = tempList.get(i);
            // Matching ignores case, and an empty query is contained in every name, so it keeps
            // every entry of tempList.
            if (usergroup.getName().toLowerCase().contains(str.toLowerCase())
                    || usergroup.getName().toUpperCase().contains(str.toUpperCase())) {
                list.add(usergroup);
            }
        }
        Collections.sort(list,nameComparator);
        mChosseAdapter.notifyDataSetChanged();
    }

    /**
     * 获取群成员数据
     *
     * @param groupId groupid
     */
    private void getSubUserGroups(final String groupId, final String parentCRID) {
        // The reply is expected to be a SortedMap of groups keyed by id, which is merged straight
        // into tempList.
        Command command = Command.create("/lornevo/ISessionModule/getSubUserGroups",
                groupId, 0, Integer.MAX_VALUE - 1, parentCRID);
        command.addOnCommandResultListener(r -> handler.post(() -> {
            ResultType resultType = r.getResultType();
            switch (resultType) {
                case Success:
                    SortedMap<String, ContactUserGroup> groupUserList = (SortedMap<String, ContactUserGroup>) r.getResult();
                    // Sub-groups are merged on the handler's thread before the handler message is
                    // sent, so getSubUsers adds users on top of them.
                    tempList.putAll(groupUserList);
                    // groupId and parentCRID ride in the message Bundle, so the handler can ask
                    // getSubUsers for the users of the same group.
                    Message msg = handler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("groupId", groupId);
                    data.putString("parentCRID", parentCRID);
                    msg.what = GET_USERGROUPS_SUCCESS;
                    msg.setData(data);
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    msg = handler.obtainMessage();
                    msg.what = GET_USERGROUPS_FAILED;
                    msg.obj = r.getError().getMessage();
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        }));
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            // A synchronous send failure is sent as the same failure message as a failed reply.
            Message msg = handler.obtainMessage();
            msg.what = GET_USERGROUPS_FAILED;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }
    }

/**
 * Receives selectionList when Done is tapped; it is called on the thread that runs the click
 * listener.
 */
public interface OnSelectListener{
    void onSelectComplete(ArrayList<ContactUserGroup> list);
}

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    private void getSubUsers(String groupId,String parentCRID){
        // The reply is expected as a SortedMap of ContactUser, which is converted to group-list
        // entries below.
        Command c = Command.create("/lornevo/ISessionModule/getSubUsers", groupId,0
                , Integer.MAX_VALUE - 1,false,false,parentCRID);
        c.addOnCommandResultListener(r -> handler.post(() -> {
            ResultType resultType = r.getResultType();
            switch (resultType) {
                case Success:
                    SortedMap<String,ContactUser> groupUserList =
                            (SortedMap<String,ContactUser>) r.getResult();
                    for (int i = 0; i < groupUserList.size(); i++) {
                        ContactUser user = groupUserList.get(i);
                        // Skips the current user, matching the exclusion done for participants.
                        if (TextUtils.equals(user.getId(),loginer.getId())){
                            continue;
                        }
                        ContactUserGroup data = new ContactUserGroup();
                        data.setId(user.getId());
                        // Marking the entry VIEWTYPE_USER is what lets the click listener select
                        // it instead of opening it.
                        data.setType(ContactUserGroup.VIEWTYPE_USER);
                        data.setName(user.getName());
                        data.setIcon(user.getIcon());
                        // Keyed by user id, so a user whose id matches an existing entry
                        // overwrites it.
                        tempList.put(data.getId(),data);
                    }
                    // Triggers the same rebuild as the participant load, showing sub-groups and
                    // users together.
                    handler.sendEmptyMessage(GETPARTICIPANTS_SUCCESS);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    msg.what = GETPARTICIPANTS_FAILED;
                    msg.obj = r.getError().getMessage();
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        }));
        try {
            CommandCenter.getInstance().sendCommand(c);
        } catch (MException e) {
            // A synchronous send failure for this second step is shown through the participant
            // failure message.
            Message msg1 = handler.obtainMessage();
            msg1.what =  GETPARTICIPANTS_FAILED ;
            msg1.obj = e.getMessage();
            handler.sendMessage(msg1);
        }
    }
}
