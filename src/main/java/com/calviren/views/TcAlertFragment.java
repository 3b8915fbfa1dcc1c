/*
 * Shows an incoming conference call alert with answer and reject buttons. newInstance stores the
 * call type, title, action origin and a serializable ConferenceCaller in the arguments; onCreate
 * restores them, and onViewCreated binds the widgets, sets text and background by call type and
 * wires both buttons. Answering sets the shared TCRuntime.isClickAnswer flag, hides the alert
 * through HideAlertListener and passes the conference id to OnClickAnswerListener. Rejecting sends
 * a reject through the globally configured WebRTCConferenceConfig.mConferenceReject and then runs
 * the cancel listener. Listeners are plain fields, so the host must set them again after the
 * fragment is re-created.
 */
package com.calviren.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.calviren.cloud.R;
import com.calviren.config.WebRTCConferenceConfig;
import com.calviren.data.ConferenceCaller;
import com.calviren.views.webrtc.TCRuntime;
import com.orhanobut.logger.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

public class TcAlertFragment extends Fragment {
    /**
     * Argument keys. The caller travels through putSerializable, so it is stored in the Bundle as
     * a Serializable and cast back to ConferenceCaller in onCreate.
     */
    private static final String ARG_CALL_TYPE = "arg_call_type";
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_ACTION_FROM = "arg_action_from";
    private static final String ARG_CALLER_BEAN = "arg_caller_bean";
    private TextView mUserNameTv;
    private TextView mVoipInfoTv;
    private ImageView mVideoCallNoTv;
    private ImageView mVideoCallYesTv;
    private CircleImageView mUserIv;
    private ConstraintLayout mRootCon;
    private int mCallType;
    private ConferenceCaller mCallerBean;
    private String mConnTitle;
    private OnClickAnswerListener mOnClickAnswerListener;
    private View.OnClickListener mOnCancelClickListener;
    private HideAlertListener mOnAlertListener;

    public TcAlertFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whenever arguments exist the caller bean must be present, because its conference id is
        // read here for logging and again by both button handlers.
        if (getArguments() != null) {
            mCallType = getArguments().getInt(ARG_CALL_TYPE);
            mConnTitle = getArguments().getString(ARG_TITLE);
            mCallerBean = (ConferenceCaller) getArguments().getSerializable(ARG_CALLER_BEAN);
            Logger.t("Conference").d("onCreate" + mCallerBean.getConferenceId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert, container, false);
        return view;
    }

    /**
     * Create the fragment only through this factory, since the no-argument constructor leaves
     * mCallerBean null and both button handlers read from it.
     */
    public static TcAlertFragment newInstance(int callType,
                                              String title,
                                              String actionFrom,
                                              ConferenceCaller caller) {
        TcAlertFragment fragment = new TcAlertFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CALL_TYPE, callType);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_ACTION_FROM, actionFrom);
        args.putSerializable(ARG_CALLER_BEAN, caller);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUserIv = view.findViewById(R.id.user_iv);
        mUserNameTv = view.findViewById(R.id.user_name_tv);
        mVoipInfoTv = view.findViewById(R.id.voip_info_tv);
        mVideoCallNoTv = view.findViewById(R.id.video_call_no_tv);
        mVideoCallYesTv = view.findViewById(R.id.video_call_yes_tv);
        mRootCon = view.findViewById(R.id.root_con);
        // Types 1 and 2 pick the voice or video text and background; any other type keeps the
        // layout's defaults.
        switch (mCallType) {
            case 2:
                mRootCon.setBackgroundResource(R.drawable.transparent);
                mVoipInfoTv.setText(getString(R.string.incoming_video_call));
                break;
            case 1:
                mVoipInfoTv.setText(getString(R.string.incoming_voice_call));
                mRootCon.setBackgroundResource(R.drawable.iv_back);
                break;
            default:
                break;
        }
        // The button is disabled so a second tap cannot report the answer twice. The alert is
        // hidden before the answer listener receives the conference id.
        mVideoCallYesTv.setOnClickListener(view1 -> {
            mVoipInfoTv.setText(getResources().getString(R.string.conference_connect));
            TCRuntime.isClickAnswer = true;
            mVideoCallYesTv.setEnabled(false);
            doAnswerLogical();
            if (mOnAlertListener != null) {
                mOnAlertListener.hideAlert();
            }
            if (mOnClickAnswerListener != null)
                mOnClickAnswerListener.click(mCallerBean.getConferenceId());
        });
        mUserNameTv.setText(mConnTitle);
        // The reject is sent first, then the host's cancel listener runs. If no reject sender is
        // configured, only an error is logged and the cancel listener still runs.
        mVideoCallNoTv.setOnClickListener(view1 -> {
            doRejectLogical();
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onClick(view1);
            }
        });
    }

    private void doRejectLogical() {
        if (null != WebRTCConferenceConfig.mConferenceReject) {
            WebRTCConferenceConfig.mConferenceReject.sendReject(mCallerBean.getConferenceId(), mCallerBean.getCallerId());
        } else {
            Logger.t("Conference").e("doRejectLogical error you must config ConferenceReject");
        }
    }

    private void doAnswerLogical() {
    }

    public interface HideAlertListener {
        void hideAlert();
    }

    /**
     * Package-private, so only classes in com.calviren.views can register the answer or cancel
     * listener, whereas the hide listener setter is public.
     */
    void setOnClickAnswerListener(OnClickAnswerListener listener) {
        this.mOnClickAnswerListener = listener;
    }

    public interface OnClickAnswerListener {
        void click(String conferenceId);
    }

    void setOnCancelClickListener(View.OnClickListener listener) {
        this.mOnCancelClickListener = listener;
    }

    public void setOnAlertListener(HideAlertListener listener) {
        this.mOnAlertListener = listener;
    }
}
