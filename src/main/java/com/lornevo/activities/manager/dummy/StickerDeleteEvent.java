/*
 * Single shared holder for the id of a deleted sticker suit and a success flag. StickerFragment
 * receives events of this type from RxBus and refreshes the row matching getDeleteId. Because
 * every caller gets the same instance, each setter overwrites what all holders see.
 */
package com.lornevo.activities.manager.dummy;

public class StickerDeleteEvent {
    private boolean isDeleteSuccess;
    private String deleteId;

    private StickerDeleteEvent(){

    }

    private static StickerDeleteEvent mStickerDeleteEvent=null;

    /**
     * Created on the first call; the re-check inside the lock keeps two first callers from both
     * creating one.
     */
    public static StickerDeleteEvent getInstance(){
        if (mStickerDeleteEvent==null){
            synchronized (StickerDeleteEvent.class){
                if (mStickerDeleteEvent==null){
                    mStickerDeleteEvent=new StickerDeleteEvent();
                }
            }
        }
        return mStickerDeleteEvent;
    }

    public boolean isDeleteSuccess() {
        return isDeleteSuccess;
    }

    public void setDeleteSuccess(boolean deleteSuccess) {
        isDeleteSuccess = deleteSuccess;
    }

    public String getDeleteId() {
        return deleteId==null?"":deleteId;
    }

    public void setDeleteId(String deleteId) {
        this.deleteId = deleteId;
    }

    @Override
    public String toString() {
        return "StickerDeleteEvent{" +
                "isDeleteSuccess=" + isDeleteSuccess +
                ", deleteId='" + deleteId + '\'' +
                '}';
    }
}
