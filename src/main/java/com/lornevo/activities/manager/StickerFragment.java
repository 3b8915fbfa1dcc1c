/*
 * Shows the sticker suits of one category in a RecyclerView and refreshes single rows when a
 * suit's download progress changes or a delete event arrives. The list comes from StickerViewModel
 * as a PagedList. Both the adapter and the list are kept per category, the adapter in
 * StickerConstant.sAdapterHashMap and the list in the host activity's mPagedListSortedMap, so a
 * recreated fragment reuses them and sends no new query. onCreateView registers the fragment
 * through CommandCenter for StickerSuitChangedEvent and, when the layout is a RecyclerView,
 * subscribes to StickerDeleteEvent on RxBus. onDestroy clears the subscriptions and unregisters.
 * Both event paths find the suit's position by a linear search in mStickerSuits and notify the
 * adapter at that position on the main thread.
 */
package com.lornevo.activities.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.manager.dummy.DummyContent;
import com.lornevo.activities.manager.dummy.NetStatus;
import com.lornevo.activities.manager.dummy.StickerConstant;
import com.lornevo.activities.manager.dummy.StickerDeleteEvent;
import com.lornevo.activities.manager.dummy.StickerListAdapter;
import com.lornevo.activities.manager.dummy.StickerViewModel;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.data.StickerSuit;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.StickerSuitChangedEvent;
import com.lornevo.util.LogEx;
import com.obralia.ui.event.StickerDownloadUIManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.command.CommandCenter;
import org.exception.MException;

public class StickerFragment extends Fragment
        implements EventListener<StickerSuitChangedEvent>
{
    private static final String TAG = "StickerFragment";
    /**
     * Bundle keys for the two arguments; newInstance writes and onCreate reads only through these
     * constants.
     */
    private static final String TITLE = "mCategory";
    private static final String CATEGORY_ID = "url";
    /**
     * Category name; it is the key of the adapter cache and of the activity's list map, and it is
     * passed to the view model and to a new adapter.
     */
    private String mCategory;
    /**
     * Category id, used only as an argument of the view model query.
     */
    private String mCategoryId;

    /**
     * Holds the RxBus delete subscription and one disposable per posted progress notification;
     * onDestroy clears it, which disposes them all while keeping the container usable.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Last list known to this fragment, set by the view model observer or taken from the
     * activity's map; the search helpers find nothing while it is null.
     */
    private PagedList<StickerSuit> mStickerSuits;
    /**
     * Host activity; onCreateView casts getActivity() to NewStickerShopActivity, so any other host
     * activity throws ClassCastException there.
     */
    private NewStickerShopActivity mActivity;

    private OnListFragmentInteractionListener mListener;

    /**
     * Can be the same adapter instance that an earlier fragment of the same category used, since
     * it comes from the per-category cache.
     */
    private StickerListAdapter mStickerListAdapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StickerFragment() {

    }

    /**
     * Category and category id go into the arguments so that a fragment recreated by the fragment manager
     * through the empty constructor gets them back in onCreate.
     */
    public static StickerFragment newInstance(String mCategory,String categoryId) {
        StickerFragment fragment = new StickerFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, mCategory);
        args.putString(CATEGORY_ID,categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mCategory and mCategoryId stay null, and null is then used as the key of the
        // adapter cache and of the activity's list map.
        if (getArguments() != null) {
            mCategory = getArguments().getString(TITLE);
            mCategoryId = getArguments().getString(CATEGORY_ID);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        mActivity=(NewStickerShopActivity)getActivity();
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        // Registers for progress events before the list is wired, and does so again on every
        // onCreateView call.
        initListener();

        // Everything below runs only when the layout's root is a RecyclerView; otherwise the view
        // is returned with no adapter, list or delete subscription.
        if (view instanceof RecyclerView) {
            // adapters are cached per category so they survive fragment recreation
            mStickerListAdapter=StickerConstant.sAdapterHashMap.get(mCategory);
            // The first view for a category creates and caches the adapter; later views reuse it
            // together with the list already submitted to it.
            if (mStickerListAdapter==null){
                mStickerListAdapter=new StickerListAdapter(mCategory);
                StickerConstant.sAdapterHashMap.put(mCategory,mStickerListAdapter);
            }
            RecyclerView recyclerView = (RecyclerView) view;
            // ViewModelProviders.of(this) scopes the view model to this fragment, so a new
            // fragment instance gets a new view model.
            StickerViewModel stickerViewModel= ViewModelProviders.of(this).get(StickerViewModel.class);

            // Queries only when the activity has no list for this category yet; otherwise the
            // stored list is reused below and no observer is attached.
            if (mActivity.mPagedListSortedMap.get(mCategory)==null){
                stickerViewModel
                        .getSticker(0, 20, mCategory,mCategoryId)
                        .observe(this, new Observer<PagedList<StickerSuit>>() {
                            @Override
                            public void onChanged(PagedList<StickerSuit> stickerSuits) {
                                Log.d(TAG, "onChanged: "+stickerSuits);
                                // Stores the list both here, for the search helpers, and in the
                                // activity's map, so the next view for this category skips the
                                // query.
                                mStickerSuits=stickerSuits;
                                mActivity.mPagedListSortedMap.put(mCategory,mStickerSuits);
                                mStickerListAdapter.submitList(stickerSuits);
                            }
                        });
            }
            if (stickerViewModel.getLoadStatus()!=null){
                stickerViewModel.getLoadStatus().observe(this,
                        (networkState) -> {
                            if (networkState != null) {
                                NetStatus netStatus=networkState.getNetStatus();
                                switch (netStatus){
                                    case SUCCESS:{
                                        break;
                                    }
                                }
                            }


                        });
            }
            recyclerView.setAdapter(mStickerListAdapter);

            if (mActivity!=null){
                // Re-reads the activity's list so the adapter and the search helpers see the
                // cached list on a recreated view; on a first view the entry can still be null,
                // because the observer delivers later.
                mStickerSuits=mActivity.mPagedListSortedMap.get(mCategory);
                mStickerListAdapter.submitList(mStickerSuits);
            }
            // Refreshes the row of a deleted suit. findSuitDe returns -1 when the id is not in the
            // list, and then nothing is notified; notifyItemChanged without a payload rebinds the
            // whole row.
            Disposable disposable= RxBus.create().toObservableE(StickerDeleteEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stickerDeleteEvent -> {
                        int pos=findSuitDe(stickerDeleteEvent.getDeleteId(),-1);
                            if (pos!=-1){
                                mStickerListAdapter.notifyItemChanged(pos);
                            }
                    });
            // Added to the composite so that onDestroy's clear ends the subscription.
            mCompositeDisposable.add(disposable);


        }
        return view;
    }

    /**
     * Registers this fragment for StickerSuitChangedEvent through a CommandCenter command path; an
     * MException is only printed, which leaves the fragment without progress updates.
     */
    private void initListener() {
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/registerEventListener",
                    this,
                    StickerSuitChangedEvent.class);
        } catch (MException e) {
            e.printStackTrace();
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




    /**
     * For each event in the batch, findSuit locates the suit and writes its current download
     * progress into the model. The row is then notified with that progress as the payload, so the
     * adapter can update it without a full rebind.
     */
    @Override
    public void onEvent(List<StickerSuitChangedEvent> events) {
        for (StickerSuitChangedEvent event : events) {
            LogEx.d(TAG,"In StickerSuitListFragment CallBack " +
                    "categoryId= " + event.getCategoryId()
                    + " suitId= " + event.getSuitId()
                    + " proNum= " + event.getProNum());

            String suitId=event.getSuitId();
            // -1 is the not-found result; events for suits not in the list only log.
            int pos=findSuit(suitId,-1);
            Log.d(TAG, "onEvent: pos"+pos);
            Log.d(TAG, "onEvent: "+StickerDownloadUIManager.getInstance().getProNumBySuitId(suitId));
            if (pos!=-1){
                // Posts the notification to the main thread, where RecyclerView adapters must be
                // notified, whatever thread delivered the event. The progress is read again when
                // accept runs, so the payload is the value at that moment, which can be newer than
                // the one findSuit stored.
                Disposable disposable=Observable.just(pos).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        mStickerListAdapter.notifyItemChanged(pos,
                                StickerDownloadUIManager.getInstance().getProNumBySuitId(suitId)
                        );
                    }

                });
                // One disposable per found event; they stay in the composite until onDestroy
                // clears it.
                mCompositeDisposable.add(disposable);
            }

        }
    }



    /**
     * Linear search by suit id. It skips null items, returns the first matching index, or returns
     * pos unchanged when nothing matches, or while no list has been delivered.
     */
    private int findSuitDe(String suitId,int pos){
        for (int i=0;mStickerSuits!=null&&i<mStickerSuits.size();i++){
            if (mStickerSuits.get(i)!=null
                    && mStickerSuits.get(i)!=null
                    && mStickerSuits.get(i).getId().equals(suitId)){
                pos=i;
                break;
            }
        }
        return pos;
    }
    /**
     * Same search as findSuitDe, but it also sets the matched suit's progress from
     * StickerDownloadUIManager before returning its index. Example: for [A, null, B] and B's id it
     * skips index 1, updates B and returns 2; for an unknown id it returns pos, which callers pass
     * as -1.
     */
    private int findSuit(String suitId,int pos){
        for (int i=0;mStickerSuits!=null&&i<mStickerSuits.size();i++){
            if (mStickerSuits.get(i)!=null
                    && mStickerSuits.get(i)!=null
                    && mStickerSuits.get(i).getId().equals(suitId)){
                StickerSuit model=mStickerSuits.get(i);
                if (model !=null){
                    model.setProgress(StickerDownloadUIManager.getInstance().getProNumBySuitId(suitId));
                }
                pos=i;
                break;
            }
        }
        return pos;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing first stops pending main-thread notifications and the delete subscription
        // before the listener is removed.
        mCompositeDisposable.clear();
        try {
            // Undoes initListener's registration; a failure is only printed.
            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/unRegisterEventListener", this);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for interactions with items of this list.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.DummyItem item);
    }
}
