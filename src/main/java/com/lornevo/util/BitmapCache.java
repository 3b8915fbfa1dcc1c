/*
 * In-memory bitmap cache keyed by string, holding each bitmap through a soft reference that the
 * garbage collector may clear under memory pressure. On a miss, the main getBitmap decodes a file
 * (or a fallback resource), optionally scales or crops it by a preset, optionally rounds its
 * corners, and stores the result. Cleared references land on a shared ReferenceQueue, and
 * cleanCache, run before every insert, drains it to drop their stale map entries.
 */
package com.lornevo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lornevo.runtime.Runtime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache {
	private final static String TAG = "BitmapCache";
	/**
	 * An entry may still hold a reference whose bitmap has already been cleared, so every lookup
	 * must handle a null result.
	 */
	private Hashtable<String, BtimapRef> bitmapRefs;
	/**
	 * The garbage collector enqueues each cleared BtimapRef here.
	 */
	private ReferenceQueue<Bitmap> refQueue;
	 
	private static BitmapCache cache;
	private BitmapCache(){
		bitmapRefs = new Hashtable<String, BtimapRef>();
		refQueue = new ReferenceQueue<Bitmap>();
	} 
	public static BitmapCache getInstance() {
		if (cache == null) {
			cache = new BitmapCache();
		}
		return cache;
	}
	/**
	 * Draining first keeps stale entries from piling up; put then replaces any entry already
	 * stored under the same key.
	 */
	private void addCacheBitmap(Bitmap bmp, String key) {
		cleanCache();
		BtimapRef ref = new BtimapRef(bmp, refQueue,key);
		bitmapRefs.put(key, ref);
	}
	 public Bitmap getBitmap(String filename,String localFilePath,Boolean needRound,float roundPx,
			 Integer defaultImageId,Integer compressType){
		 return getBitmap(filename, localFilePath, needRound, roundPx, defaultImageId, compressType, false);
	 }
	 
	/**
	 * 
	 * @param filename 	cache key
	 * @param localFilePath	file location
	 * @param needRound	whether it needs round picture
	 * @param roundPx	round picture params
	 * @param defaultImageId	resource used when the file can't be decoded
	 * @param compressType	scaling preset, or null to keep the decoded size
	 * @param specialPro	if specialPro is true then the picture is cropped instead of scaled, only for sticker 
	 * @return the bitmap, or null
	 */
	public Bitmap getBitmap(String filename,String localFilePath,Boolean needRound,float roundPx,
			Integer defaultImageId,Integer compressType,boolean specialPro) {		
		Bitmap bitmap = null;
		// The key may be present while its referent is gone, giving null and forcing a fresh
		// decode below.
		if(bitmapRefs.containsKey(filename)){
		    bitmap = bitmapRefs.get(filename).get();
		}
		
		if(bitmap == null){
			BitmapFactory.Options opt = new BitmapFactory.Options();				  
			// RGB_565 stores two bytes per pixel and no alpha channel.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inInputShareable = true;
	        opt.inPurgeable = true;
	        opt.inTempStorage = new byte[16384];
	        //using bitmapfactory
			Context c = Runtime.getInstance().getContext();
			try {
				File file = new File(localFilePath);
				// Decodes only when the SD-card flag is set and the file exists; otherwise bitmap
				// stays null and nothing is cached.
				if(AppBuffer.isSDCardExist&&file.exists()){
					bitmap = BitmapFactory.decodeFile(localFilePath,opt); 
					if(bitmap==null){ 
						LogEx.d(TAG, "bitmapImage isnull localFilePath == "+localFilePath);
						//if the file can't be decoded then decode image with defaultImageId 
						if(defaultImageId != null){
							bitmap = BitmapFactory.decodeResource(c.getResources(),defaultImageId);
						}
					}
				}
			} catch (Throwable e) {
				// Any Throwable, including OutOfMemoryError, is replaced with a system placeholder
				// image, and that placeholder is then cached under filename.
				LogEx.d(TAG, "getBitmap Exception localFilePath == "+localFilePath);
				e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(
						 c.getResources(),android.R.drawable.ic_menu_report_image);
			}
			
			if(compressType != null && bitmap != null){
				//calcate targetWidth and targetHeight
				int srcWidth = bitmap.getWidth();
				int srcHeight = bitmap.getHeight();
				int targetWidth = srcWidth;
				int targetHeight = srcHeight;
				int[] targetWHs = null;
				// Presets 0, 1, 3, 4, 6, 8, 9 and 10 pass 1000, 200, 100, 60, 640, 300, 400 and
				// 2000 to getTargetWHByMaxHeight; preset 2 and unknown values keep the decoded
				// size.
				if(!specialPro){
					switch (compressType) {
					case 0:
						targetWHs = Utils.getTargetWHByMaxHeight(1000, srcWidth, srcHeight, srcWidth, srcHeight);
						break;
					case 1:
						targetWHs = Utils.getTargetWHByMaxHeight(200, srcWidth, srcHeight, srcWidth, srcHeight);
						break;
					case 3:
						targetWHs = Utils.getTargetWHByMaxHeight(100, srcWidth, srcHeight, srcWidth, srcHeight);
						break;
					case 4:
						targetWHs = Utils.getTargetWHByMaxHeight(60, srcWidth, srcHeight, srcWidth, srcHeight);
						break;
					case 5:
						targetWHs = Utils.getTargetWHByMaxHeight(30, srcWidth, srcHeight, srcWidth, srcHeight);
						// falls through to the sticker sizing below
					case 7:
						LogEx.d("ggg", "before 1.5 the srcWidth= "+srcWidth+" the srcHeight= "+srcHeight);
						// Compound assignment truncates to int, so 100x80 becomes 150x120. If the
						// scaled width is below MIN_STICKER_LENGTH, the scaled and original sizes
						// go to getTargetWHByMinWidth; otherwise the 1.5x size is used directly.
						srcWidth *= 1.5;
						srcHeight *= 1.5;
						
						if(srcWidth < AppBuffer.MIN_STICKER_LENGTH){
							targetWHs = Utils.getTargetWHByMinWidth(AppBuffer.MIN_STICKER_LENGTH, srcWidth, srcHeight, bitmap.getWidth(), bitmap.getHeight());
						}else{
							targetWHs = new int[]{srcWidth, srcHeight};
						}
						break;
					case 6:
						targetWHs = Utils.getTargetWHByMaxHeight(640, srcWidth, srcHeight, srcWidth, srcHeight);
						break;
					case 8:
						targetWHs = Utils.getTargetWHByMaxHeight(300, srcWidth, srcHeight, srcWidth, srcHeight);
						break;
					case 9:
						targetWHs = Utils.getTargetWHByMaxHeight(400, srcWidth, srcHeight, srcWidth, srcHeight);
						break;
					case 10:
						targetWHs = Utils.getTargetWHByMaxHeight(2000, srcWidth, srcHeight, srcWidth, srcHeight);
						break;
					default:
						break;
					}
				}
				
				// specialPro skips the preset and crops from the top-left corner; createBitmap
				// takes right and down as width and height.
				if(specialPro){
					int margin = Utils.dip2px(c, 160.0f);
					//initial crop rectangle
					int left = 0;
					int top = 0;
					int right = 0;
					int down = 0;
					boolean cropFlag = true;
					// A square at least margin wide is cropped to margin by margin; with margin
					// 480 px, 600x600 becomes 480x480. Smaller squares are kept whole.
					if(srcWidth == srcHeight){	//pic is 1:1
						if(srcWidth < margin){
							right = srcWidth;
							down = srcHeight;
							cropFlag = false;
						}else{
							right = margin;
							down = margin;
						}
					}else if(srcWidth < srcHeight){ 	//pic is 1:x
						// The height is cut to 3/5 at least once, then repeatedly until it is at
						// most twice the width. For 100x1000: 600, 360, 216, 129, giving a 100x129
						// crop.
						int base = srcWidth*2;
						int y = srcHeight * 3 / 5;
						while(y > base){
							y = y * 3 / 5;
						}
						right = srcWidth;
						down = y;
					}else if(srcWidth > srcHeight){ 	//pic is x:1
						// Mirror of the tall case: the width shrinks by 3/5 until it is at most
						// twice the height.
						int base = srcHeight*2;
						int x = srcWidth * 3/5;
						while(x > base){
							x = x * 3 /5;
						}
						right = x;
						down = srcHeight;
					}
					
					if(cropFlag){
						bitmap = Bitmap.createBitmap(bitmap, left, top, right, down);
					}
				}else{
					if(targetWHs != null && targetWHs.length != 0){
						targetWidth = targetWHs[0];
						targetHeight = targetWHs[1];
						
						// A scaling failure is only logged, and the unscaled bitmap is kept and
						// cached.
						if(targetWidth > 0 && targetHeight > 0){
							try {
								bitmap = Bitmap.createScaledBitmap(bitmap,targetWidth,targetHeight, true);
							} catch (Throwable e) {
								e.printStackTrace();
								LogEx.d(TAG, "sm wrong happend in Bitmap.createScaledBitmap !!!!!!");
							}
						}
					}
				}
				if(bitmap != null){
					LogEx.d("ggg", "compressType= "+compressType+" srcWidth= "+srcWidth+" srcHeight= "+srcHeight+" targetWidth= "+targetWidth+" targetHeight= "+targetHeight+"   after compress the bmp width= "+bitmap.getWidth() + "  the height= "+bitmap.getHeight());
				}else{
					LogEx.d("ggg", "compressType= "+compressType+" srcWidth= "+srcWidth+" srcHeight= "+srcHeight+" targetWidth= "+targetWidth+" targetHeight= "+targetHeight+"   after compress the bitmapImage null !!!!!!");
				}
				
			}
			
			// Rounding runs after scaling or cropping, so roundPx applies to the final size.
			if(needRound && bitmap != null){
				bitmap = ImageUtil.createRoundcornerBitmap(bitmap, roundPx);
			}
			if(bitmap!=null){
				addCacheBitmap(bitmap, filename);
			}
			 
		}
		return bitmap;
	}
	
	/**
	 * Get big Bitmap According to drawable id.
	 * @param drawableId resource id of the drawable
	 * @return a Bitmap
	 */
	public Bitmap getDefaultBmpByRid(int drawableId,Boolean needRound,float roundPx){
		Bitmap bitmap = null;
		// The resource id as a decimal string shares the map with filename keys.
		String key = drawableId+"";
		if(bitmapRefs.containsKey(key)){
		    bitmap = bitmapRefs.get(key).get();
		}

		if(bitmap == null){
			InputStream is = Runtime.getInstance().getContext()
          		  .getResources().openRawResource(drawableId);
			try {
				// Decodes at full size with default options, unlike the file path in getBitmap.
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(needRound){
				bitmap = ImageUtil.createRoundcornerBitmap(bitmap, roundPx);
			}
			addCacheBitmap(bitmap, key);
		}
		return bitmap;
	}
	
	/**
	 * Decodes once more with the given options, returning null when an Exception is thrown.
	 */
	private Bitmap retryDecodeFile(String localPath,BitmapFactory.Options opt){
		Bitmap bitmapImage = null;
		LogEx.d(TAG, "retry localPath___________ = "+localPath);
		try {
			bitmapImage = BitmapFactory.decodeFile(localPath,opt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bitmapImage;
	}
	
	public Bitmap getBitmap(Context c,String mobile){
		Bitmap bmp = null;
		// Null or empty keys return null without any lookup; only non-null photos are cached.
		if(mobile != null && !"".equals(mobile)){
			if(bitmapRefs.containsKey(mobile)){
				bmp = bitmapRefs.get(mobile).get();
			}
			
			if(bmp == null){
				bmp = Utils.getFacebookPhoto(c, mobile);
				if(bmp != null){
					addCacheBitmap(bmp, mobile);
				}
			}
		}
		return bmp;
	}
	/**
	 * Lookup only: never decodes, and returns null when the key is absent or its bitmap was
	 * reclaimed.
	 */
	public Bitmap getBitmap(String filename){
		Bitmap bitmap = null;
		if(filename != null){
			if(bitmapRefs.containsKey(filename)){
			    bitmap = bitmapRefs.get(filename).get();
			}
		}
		
		return bitmap;
	}
	private void cleanCache() {
		BtimapRef ref = null;
		while ((ref = (BtimapRef) refQueue.poll()) != null) {
			// A newer reference may have replaced this key. The identity check removes the entry
			// only while the map still points to this cleared reference, keeping newer bitmaps.
			if(bitmapRefs.get(ref._key) == ref){
				bitmapRefs.remove(ref._key);
				ref.clear();
			}
		}
	}
	public void clearCache() {
		cleanCache();
		bitmapRefs.clear();
		// The gc and finalization calls are only hints to the VM.
		System.gc();
		System.runFinalization();
	}
	/**
	 * Each reference remembers its key so cleanCache can find the map entry after its bitmap is
	 * gone.
	 */
	private class BtimapRef extends SoftReference<Bitmap> {
		private String _key = "";
		public BtimapRef(Bitmap bmp, ReferenceQueue<Bitmap> q,String _key) {
			super(bmp, q);
			this._key = _key;
		}
	}
}
