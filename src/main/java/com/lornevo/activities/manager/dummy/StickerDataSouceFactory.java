package com.lornevo.activities.manager.dummy;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import com.lornevo.activities.manager.StickerListDataSource;
import com.lornevo.data.StickerSuit;

/**
 * Every create() builds a new data source for the same category and category id and publishes it, so
 * observers can follow the state of the current source.
 */
public class StickerDataSouceFactory extends DataSource.Factory<Integer, StickerSuit> {
    private MutableLiveData<StickerListDataSource> mStickerListDataSourceMutableLiveData;
    private final String mCategoryId;
    private final String mCategory;
    StickerDataSouceFactory(String category,String categoryId) {
        mStickerListDataSourceMutableLiveData=new MutableLiveData<>();
        this.mCategoryId=categoryId;
        this.mCategory=category;
    }

    @NonNull
    @Override
    public DataSource<Integer, StickerSuit> create() {
       StickerListDataSource dataSource= new StickerListDataSource(mCategoryId,mCategory);
       // postValue allows create() to run off the main thread. Observers receive only the latest
       // source posted.
       mStickerListDataSourceMutableLiveData.postValue(dataSource);
        return dataSource;
    }

    public MutableLiveData<StickerListDataSource> getStickerListDataSourceMutableLiveData() {
        return mStickerListDataSourceMutableLiveData;
    }
}
