/*
 * Builds a LiveData of paged sticker suits for one category through a data source factory, and
 * exposes the network state of whichever data source that factory currently holds. getSticker must
 * run before getLoadStatus because the state LiveData is only assigned there; each call creates a
 * new factory and replaces the previous state LiveData.
 */
package com.lornevo.activities.manager.dummy;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.lornevo.activities.manager.StickerListDataSource;
import com.lornevo.data.StickerSuit;

public class StickerViewModel extends ViewModel {

    private MutableLiveData<NetworkState> mNetworkStateLiveData;

    public LiveData<PagedList<StickerSuit>> getSticker (int offset, int defaultCount, String category, String categoryId) {

        // Both the page size and the first load equal defaultCount, and placeholders are off, so
        // the list never holds nulls. With 20, the first load asks for 20 items, and the next page
        // is requested within 5 items of the end.
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(defaultCount)
                .setInitialLoadSizeHint(defaultCount)
                .setPrefetchDistance(5)
                .setEnablePlaceholders(false)
                .build();

        StickerDataSouceFactory factory = new StickerDataSouceFactory(category, categoryId);


        // switchMap follows the factory's current data source, so after an invalidation the state
        // switches to the new source. The cast holds because switchMap returns a MediatorLiveData,
        // which extends MutableLiveData.
        mNetworkStateLiveData = (MutableLiveData<NetworkState>) Transformations.switchMap(factory.getStickerListDataSourceMutableLiveData(),
                StickerListDataSource::getNetworkStateMutableLiveData);

        // offset becomes the data source's initial load key. The boundary callbacks only call
        // their base methods.
        return new LivePagedListBuilder<>(factory, config)
                .setInitialLoadKey(offset)
                .setBoundaryCallback(new PagedList.BoundaryCallback<StickerSuit>() {
                    @Override
                    public void onZeroItemsLoaded() {
                        super.onZeroItemsLoaded();
                    }

                    @Override
                    public void onItemAtFrontLoaded(@NonNull StickerSuit itemAtFront) {
                        super.onItemAtFrontLoaded(itemAtFront);
                    }

                    @Override
                    public void onItemAtEndLoaded(@NonNull StickerSuit itemAtEnd) {
                        super.onItemAtEndLoaded(itemAtEnd);

                    }
                })
                .build();


    }




    /**
     * Returns null until getSticker has been called.
     */
    public MutableLiveData<NetworkState> getLoadStatus() {
        return mNetworkStateLiveData;
    }

}
