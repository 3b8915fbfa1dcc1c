/*
 * Fragment that shows a connecting screen with a title and a cancel button, configured by a call
 * type and a title passed in its arguments bundle. newInstance stores both values and onCreate
 * reads them back. onCreateView inflates the layout, then onViewCreated binds the views, picks the
 * background from the call type and sets the title text. A cancel click is forwarded to whatever
 * listener setOnCancelClickListener holds at that moment, and is ignored when none is set.
 */
package com.lornevo.webrtc_conference.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lornevo.R;

public class ConnectingFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate; if they differ, onCreate reads back 0 and
     * null.
     */
    private static final String ARG_CALL_TYPE = "param1";
    private static final String ARG_TITLE = "param2";

    private int mCallType;

    private String mConnTitle;

    private OnFragmentInteractionListener mListener;
    private View.OnClickListener mOnCancelClickListener;
    private TextView mConnectCancelTv;
    private TextView mConnectStateTv;
    private LinearLayout mPopRoot;
    private TextView mConnectTitleTv;

    public ConnectingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param callType call type
     * @param title    connecting title
     *
     * @return A new instance of fragment ConnectingFragment.
     */
    public static ConnectingFragment newInstance(int callType, String title) {
        // Values go through setArguments rather than fields, so they survive when the system
        // recreates the fragment through the empty constructor.
        ConnectingFragment fragment = new ConnectingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CALL_TYPE, callType);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example after the bare constructor, mCallType stays 0 and
        // mConnTitle stays null.
        if (getArguments() != null) {
            mCallType = getArguments().getInt(ARG_CALL_TYPE);
            mConnTitle = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        mOnCancelClickListener = onCancelClickListener;
    }

    private void initView(View view) {
        mPopRoot = (LinearLayout) view.findViewById(R.id.pop_root);
        mConnectTitleTv = (TextView) view.findViewById(R.id.connect_title_tv);
        mConnectStateTv = (TextView) view.findViewById(R.id.connect_state_tv);
        mConnectCancelTv = (TextView) view.findViewById(R.id.connect_cancel_tv);
        // The lambda reads mOnCancelClickListener at click time, so a listener set after the view
        // is built still receives the click.
        mConnectCancelTv.setOnClickListener(v -> {
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onClick(v);
            }
        });
        // Type 1 gets the video background and type 2 a transparent one; any other value,
        // including the default 0, keeps the layout's own background.
        switch (mCallType) {
            case 1:
                mPopRoot.setBackgroundResource(R.drawable.video_background);
                break;
            case 2:
                mPopRoot.setBackgroundResource(R.drawable.transparent);
                break;
        }
        mConnectTitleTv.setText(mConnTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_connecting_tc_p2p, container, false);
    }

    public void onButtonPressed(Uri uri) {
        // The call is skipped while mListener is null, and onDetach sets it back to null.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
