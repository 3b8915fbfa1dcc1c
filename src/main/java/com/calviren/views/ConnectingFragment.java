/*
 * Shows the connecting screen of a one-to-one call. newInstance packs the call type, title and
 * action origin into the fragment's arguments, and onCreate reads them back. Once the view exists,
 * initView binds the widgets, forwards cancel taps to a listener set from outside, and picks the
 * status text and back-area background. Call type 1 selects the voice variants and 2 the video
 * variants, while the action origin "enter", "answer" or "caller" chooses the status string.
 */
package com.calviren.views;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calviren.cloud.R;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;

import de.hdodenhof.circleimageview.CircleImageView;

public class ConnectingFragment extends Fragment {

    /**
     * Argument keys: the argument Bundle is kept when the fragment is re-created, so these values
     * survive where plain fields set through a setter would not.
     */
    private static final String ARG_CALL_TYPE = "param1";
    private static final String ARG_TITLE = "param2";
    private static final String ARG_ACTION_FROM = "arg_action_from";

    private static final int[] DRAWABLE_IDS = new int[]{
            R.drawable.free_stock_photo,
            R.drawable.ic_track_changes_black_24dp,
            R.drawable.nezha
    };
    /**
     * Source list for getUrls, which copies a leading run of it, so its nine entries cap how many
     * images can be requested.
     */
    private String[] IMG_URL_ARR = {
            "http://img.hb.aicdn.com/eca438704a81dd1fa83347cb8ec1a49ec16d2802c846-laesx2_fw658",
            "http://img.hb.aicdn.com/729970b85e6f56b0d029dcc30be04b484e6cf82d18df2-XwtPUZ_fw658",
            "http://img.hb.aicdn.com/85579fa12b182a3abee62bd3fceae0047767857fe6d4-99Wtzp_fw658",
            "http://img.hb.aicdn.com/2814e43d98ed41e8b3393b0ff8f08f98398d1f6e28a9b-xfGDIC_fw658",
            "http://img.hb.aicdn.com/a1f189d4a420ef1927317ebfacc2ae055ff9f212148fb-iEyFWS_fw658",
            "http://img.hb.aicdn.com/69b52afdca0ae780ee44c6f14a371eee68ece4ec8a8ce-4vaO0k_fw658",
            "http://img.hb.aicdn.com/9925b5f679964d769c91ad407e46a4ae9d47be8155e9a-seH7yY_fw658",
            "http://img.hb.aicdn.com/e22ee5730f152c236c69e2242b9d9114852be2bd8629-EKEnFD_fw658",
            "http://img.hb.aicdn.com/73f2fbeb01cd3fcb2b4dccbbb7973aa1a82c420b21079-5yj6fx_fw658"
    };
    /**
     * Filled from the arguments in onCreate. Without arguments they stay 0 and null, so neither
     * call type switch matches and the title text is set to null.
     */
    private int mCallType;
    private String mConnTitle;

    private TextView mConnectCancelTv;
    private TextView mConnectTitleTv;
    private TextView mConnectStateTv;
    private ImageView iVBack;
    private FrameLayout mPopRoot;
    private CircleImageView ivUserIcon;

    /**
     * Kept as a field because the cancel handler reads it at tap time, not at bind time.
     */
    private View.OnClickListener mOnCancelClickListener;
    private String mActionFrom;


    public ConnectingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this instead of the constructor so the values live in the argument Bundle. Example:
     * newInstance(2, title, "answer") leads initView to show the incoming video call text and a
     * transparent back area.
     */
    public static ConnectingFragment newInstance(int callType, String title, String actionFrom) {
        ConnectingFragment fragment = new ConnectingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CALL_TYPE, callType);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_ACTION_FROM, actionFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCallType = getArguments().getInt(ARG_CALL_TYPE);
            mConnTitle = getArguments().getString(ARG_TITLE);
            mActionFrom = getArguments().getString(ARG_ACTION_FROM);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        this.mOnCancelClickListener = listener;
    }
    public void setUser(){
    }

    /**
     * Returns the first length URLs in order. Length 0 gives an empty array, and a negative length
     * or one above nine throws before anything is returned.
     */
    private String[] getUrls(int length) {
        String[] newArr = new String[length];
        System.arraycopy(IMG_URL_ARR, 0, newArr, 0, length);
        return newArr;
    }
    /**
     * Merges the images at the first length URLs into one grid image of size 180 with gaps of 3 in
     * light grey, and sets it on imageView. Tapping a tile only logs its index. It needs an
     * attached context, because requireContext throws otherwise.
     */
    private void loadWechatBitmap(ImageView imageView, int length) {
        CombineBitmap.init(requireContext())
                .setLayoutManager(new WechatLayoutManager())
                .setSize(180)
                .setGap(3)
                .setGapColor(Color.parseColor("#E8E8E8"))
                .setUrls(getUrls(length))
                .setImageView(imageView)
                .setOnSubItemClickListener(position -> Log.e("SubItemIndex", "--->" + position))
                .build();
    }
    private void initView(View view) {
        mPopRoot = view.findViewById(R.id.pop_root);
        ivUserIcon = view.findViewById(R.id.iv_user_icon);
        mConnectTitleTv = view.findViewById(R.id.connect_title_tv);
        iVBack = view.findViewById(R.id.iv_back);
        mConnectStateTv = view.findViewById(R.id.connect_state_tv);
        mConnectCancelTv = view.findViewById(R.id.connect_cancel_tv);
        // The listener is read inside the lambda, so one set after initView still takes effect;
        // with no listener set, a tap does nothing.
        mConnectCancelTv.setOnClickListener(view1 -> {
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener.onClick(view1);
            }
        });
        // A null or unknown origin keeps the layout's default status text. For "answer", only call
        // types 1 and 2 set text.
        if (mActionFrom != null) {
            switch (mActionFrom) {
                case "enter":
                    mConnectStateTv.setText(getString(R.string.preparing));
                    break;
                case "answer":
                    switch (mCallType) {
                        case 2:
                            mConnectStateTv.setText(getString(R.string.incoming_video_call));
                            break;
                        case 1:
                            mConnectStateTv.setText(getString(R.string.incoming_voice_call));
                            break;
                        default:
                            break;
                    }
                    break;
                case "caller":
                    mConnectStateTv.setText(getString(R.string.calling));
                    break;
            }
        }
        // Runs regardless of the origin: type 2 makes the back area transparent, type 1 uses the
        // iv_back drawable, and other types keep the layout's background.
        switch(mCallType){
            case 2:
                iVBack.setBackgroundResource(R.drawable.transparent);
                break;
            case 1:
                iVBack.setBackgroundResource(R.drawable.iv_back);
                break;
            default:break;
        }
        mConnectTitleTv.setText(mConnTitle);
    }


    /**
     * Only inflates the layout; lookups and wiring wait for onViewCreated. attachToRoot is false
     * because the fragment manager adds the view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_connecting_tc_p2p, container, false);

        return view;
    }
}
