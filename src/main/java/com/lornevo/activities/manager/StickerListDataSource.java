/*
 * Positional paging source that fetches the sticker suits of one category through CommandCenter
 * and reports load state through a LiveData of NetworkState. The paging library calls loadInitial,
 * which records the start position and hands the callback to loadData. loadData picks the command,
 * sends it, and answers the callback from the asynchronous result listener. Results accumulate in
 * mStickerSuits, and the whole accumulated list goes to the callback.
 */
package com.lornevo.activities.manager;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PositionalDataSource;

import com.lornevo.activities.manager.dummy.NetworkState;
import com.lornevo.data.StickerSuit;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class StickerListDataSource
        extends PositionalDataSource<StickerSuit> {

    private static final String TAG = "StickerListDataSource";
    /**
     * Grows with each successful load of this instance and is never emptied.
     */
    private List<StickerSuit> mStickerSuits=new ArrayList<>();

    private MutableLiveData<NetworkState> mNetworkStateMutableLiveData;

    private final String mCategory;
    private final String mCategoryId;

    /**
     * Start position from loadInitial; it is sent with the command and returned to the callback as
     * the position of the first item.
     */
    private int startPos;

    /**
     * A result with fewer suits than this sets allDataDone.
     */
    private int mRequestedLoadSize;
    private boolean allDataDone;

    /**
     * Takes the id first and the name second, the reverse of the order in
     * StickerFragment.newInstance.
     */
    public StickerListDataSource(String categoryId,String mCategory) {
        mNetworkStateMutableLiveData=new MutableLiveData<>();
        this.mCategory =mCategory;
        this.mCategoryId=categoryId;
    }

    public void loadData(@NonNull final LoadInitialCallback<StickerSuit> callback){
        // postValue lets the state be published from whatever thread runs the load.
        mNetworkStateMutableLiveData.postValue(NetworkState.LOADING);
        Command command;
        // The literal "All" selects the query over every suit. Any other category, including null,
        // is loaded through mCategoryId.
        if (mCategory!=null && mCategory.equals("All")){
            command=Command.create("/lornevo/ISessionModule/getAllStickerSuit",
                    startPos,
                    mRequestedLoadSize);
        }else {
            Log.d(TAG, "loadData: "+mCategoryId);
            command=Command.create("/lornevo/ISessionModule/getStickerSuitByCategoryId",mCategoryId,startPos,mRequestedLoadSize);
        }

        command.addOnCommandResultListener(commandResult -> {
            CommandResult.ResultType resultType=commandResult.getResultType();
            switch (resultType){
                case Success:{
                    // The result is read as a SortedMap with integer keys from 0 to size-1.
                    // Example: with 20 requested and 7 returned, allDataDone becomes true and the
                    // 7 suits are appended in key order.
                    SortedMap suitMap=(SortedMap) commandResult.getResult();

                    if (suitMap.size() < mRequestedLoadSize){
                        allDataDone=true;
                    }
                    for (int i=0;i<suitMap.size();i++){
                        StickerSuit stickerSuit=(StickerSuit) suitMap.get(i);
                        mStickerSuits.add(stickerSuit);
                    }
                    // Reports the accumulated list starting at startPos, without a total count,
                    // and then marks the state as loaded.
                    callback.onResult(mStickerSuits,startPos);
                    mNetworkStateMutableLiveData.postValue(NetworkState.LOADED);
                    break;
                }
                case Failed:{
                    // On failure the callback is not called, so the initial load gets no data;
                    // only the error state is published.
                    String str=commandResult.getError().getMessage();
                    Log.d(TAG, "loadData: "+str);
                    mNetworkStateMutableLiveData.postValue(NetworkState.error(str));
                    break;
                }
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            // A send failure is published as an error state in the same way.
            mNetworkStateMutableLiveData.postValue(NetworkState.error(e.getMessage()));
        }
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<StickerSuit> callback) {
        startPos=params.requestedStartPosition;
        Logger.d("requestedLoadSize"+params.requestedLoadSize);
        Logger.d("requestedStartPosition"+params.requestedStartPosition);
        Logger.d("pagesize"+params.pageSize);
        loadData(callback);
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<StickerSuit> callback) {


    }

    public MutableLiveData<NetworkState> getNetworkStateMutableLiveData() {
        return mNetworkStateMutableLiveData;
    }
}
