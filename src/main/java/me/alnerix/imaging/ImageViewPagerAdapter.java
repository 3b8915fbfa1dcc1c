/*
 * A RecyclerView adapter for image editing pages. Each page is inflated from one layout and held
 * by a view holder that looks up, once, the editing canvas, the mode buttons, the color choices,
 * the caption field, the send button and the crop controls. The adapter stores the list of file
 * paths it is given, and the holder fields keep the controls ready so they never have to be
 * searched for again.
 */
package me.alnerix.imaging;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.alnerix.imaging.view.IMGColorGroup;
import me.alnerix.imaging.view.IMGColorRadio;
import me.alnerix.imaging.view.IMGView;

public class ImageViewPagerAdapter extends RecyclerView.Adapter<ImageViewPagerAdapter.ImageEditHolder>{

    private List<String> filePath;

    public ImageViewPagerAdapter(List<String> filePath){
        // The caller's list is kept by reference, so later changes made to it show through here.
        this.filePath = filePath;
    }

    @Override
    public ImageEditHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing false for attach lets RecyclerView add the view itself, while the parent still
        // provides the layout parameters.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_item, viewGroup, false);
        return new ImageEditHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageEditHolder imageEditHolder, int i) {

    }

    @Override
    public int getItemCount() {

        return 0;
    }

    /**
     * Being an inner class, each holder keeps a reference to the adapter that created it.
     */
    public class ImageEditHolder extends RecyclerView.ViewHolder{
        public ImageEditHolder(@NonNull View itemView) {
            super(itemView);
            // Each cast expects the view with that id in the layout to be of the matching type; a
            // different type throws ClassCastException when the holder is created, and an id not
            // found leaves the field null.
            mImageCanvas = (IMGView) itemView.findViewById(R.id.image_canvas);
            mVsOp = (ViewSwitcher) itemView.findViewById(R.id.vs_op);
            mTvCancel = (AppCompatImageView) itemView.findViewById(R.id.tv_cancel);
            mRgModes = (RadioGroup) itemView.findViewById(R.id.rg_modes);
            mBtnUndo = (ImageButton) itemView.findViewById(R.id.btn_undo);
            mRbDoodle = (RadioButton) itemView.findViewById(R.id.rb_doodle);
            mBtnText = (ImageButton) itemView.findViewById(R.id.btn_text);
            mRbMosaic = (RadioButton) itemView.findViewById(R.id.rb_mosaic);
            mBtnClip = (ImageButton) itemView.findViewById(R.id.btn_clip);
            mLayoutOpSub = (LinearLayout) itemView.findViewById(R.id.layout_op_sub);
            mVsOpSub = (ViewSwitcher) itemView.findViewById(R.id.vs_op_sub);
            mCgColors = (IMGColorGroup) itemView.findViewById(R.id.cg_colors);
            mCrRed = (IMGColorRadio) itemView.findViewById(R.id.cr_red);
            mEtCaption = (EditText) itemView.findViewById(R.id.et_caption);
            mBtnSend = (Button) itemView.findViewById(R.id.btn_send);
            mIbClipRotate = (ImageButton) itemView.findViewById(R.id.ib_clip_rotate);
            mIbClipCancel = (ImageButton) itemView.findViewById(R.id.ib_clip_cancel);
            mTvClipReset = (TextView) itemView.findViewById(R.id.tv_clip_reset);
            mIbClipDone = (ImageButton) itemView.findViewById(R.id.ib_clip_done);
        }

        /**
         * The fields are assigned only in the constructor and each one points to a view inside
         * this page's inflated layout.
         */
        private me.alnerix.imaging.view.IMGView mImageCanvas;
        private ViewSwitcher mVsOp;
        private androidx.appcompat.widget.AppCompatImageView mTvCancel;
        private RadioGroup mRgModes;
        private ImageButton mBtnUndo;
        private RadioButton mRbDoodle;
        private ImageButton mBtnText;
        private RadioButton mRbMosaic;
        private ImageButton mBtnClip;
        private LinearLayout mLayoutOpSub;
        private ViewSwitcher mVsOpSub;
        private IMGColorGroup mCgColors;
        private IMGColorRadio mCrRed;
        private EditText mEtCaption;
        private Button mBtnSend;
        private ImageButton mIbClipRotate;
        private ImageButton mIbClipCancel;
        private TextView mTvClipReset;
        private ImageButton mIbClipDone;
    }
}
