/*
 * Loads images for an ImageView and decides how they are decoded, cached and shown. A request
 * first checks the memory caches, then shows a preset and starts one shared fetch per URL; later
 * requests for the same URL wait in pendingCallbacks and are painted when callback runs.
 * Downloaded or file data is decoded by getResizedImage (GIF first, else a sampled bitmap with
 * optional EXIF rotation and rounded corners), and transform replaces a failed decode with a
 * fallback resource, a blank marker or the preset. Results go into one of three static
 * size-bounded LRU caches, chosen by pixel count or failure. setImageWithAnimation applies
 * visibility, ratio cropping and fade or resource animations.
 */
package com.androidquery.callback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.androidquery.auth.AccountHandle;
import com.androidquery.util.AQUtility;
import com.androidquery.util.Common;
import com.androidquery.util.RatioDrawable;
import com.androidquery.util.Constants;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Callback for ImageView related methods.
 * 
 * 
 */
@NBSInstrumented
public class DrawableAjaxCallback extends AbstractAjaxCallback<Drawable, DrawableAjaxCallback> {

	/**
	 * Shows or hides the view from the decoded bitmap and returns the drawable unchanged;
	 * drawables that are not BitmapDrawable leave the visibility untouched.
	 */
	private static Drawable updateVisibility(final View iv, Drawable dr, final int fallback) {

		if (dr instanceof BitmapDrawable) {

			Bitmap bm = ((BitmapDrawable) dr).getBitmap();

			// A 1x1 bitmap counts as no image, so the blankBitmap marker from transform hides the
			// view; emptyBitmap is exempt and still makes the view visible.
			if (bm != null && bm.getWidth() == 1 && bm.getHeight() == 1 && bm != emptyBitmap) {
				bm = null;
			}

			if (bm != null) {
				iv.setVisibility(View.VISIBLE);
			} else {
				// With a null bitmap and any other fallback value, the current visibility is left
				// as it is.
				if (fallback == Constants.GONE) {
					iv.setVisibility(View.GONE);
				} else if (fallback == Constants.INVISIBLE) {
					iv.setVisibility(View.INVISIBLE);
				} 
			}
		}

		return dr;

	}
	
	/**
	 * Entry-count limits for the small-image cache and the large-image cache.
	 */
	private static int iconCacheLimit = 20;
	private static int cacheLimit = 20;
	
	/**
	 * A bitmap of at most 2500 pixels (for example 50x50) goes to the small cache, while 51x50 =
	 * 2550 goes to the large cache; pixelLimit is the largest single image the large and error
	 * caches accept, and maxPixelLimit is the large cache's total pixel budget.
	 */
	private static int smallPixelLimit = 2500;
	private static int pixelLimit = 160000;
	private static int maxPixelLimit = 1000000;
	
	/**
	 * isStreamingContent reports the inverse of this flag to the base class.
	 */
	private static boolean delayWrite = false;
	/**
	 * Requests in flight, keyed by URL; a null value means one request is running with no extra
	 * waiters, and a map holds each further view and callback waiting for the same URL.
	 */
	private static final HashMap<String, WeakHashMap<ImageView, DrawableAjaxCallback>> pendingCallbacks = new HashMap<String, WeakHashMap<ImageView, DrawableAjaxCallback>>();
	/**
	 * Returned by getEmptyBitmap; updateVisibility treats it as a real image even though it is
	 * 1x1.
	 */
	private static final Bitmap emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
	/**
	 * Marker used by transform when the fallback asks to hide the view; being 1x1, it makes
	 * updateVisibility apply GONE or INVISIBLE.
	 */
	private static final Bitmap blankBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
	
	/**
	 * Created lazily by their getters and dropped together by clearCache, so they are rebuilt with
	 * the current limits.
	 */
	private static Map<String, Drawable> largeCache, smallCache, errorCache;
	
	/**
	 * Held weakly so a pending request does not keep a destroyed view alive; callback and the
	 * async methods read it back with get().
	 */
	private WeakReference<ImageView> iv;
	/**
	 * A drawable set through bitmap(), which getFromMemory returns in place of any cache lookup.
	 */
	private Drawable bitmap;
	private Drawable preset;
	private int targetWidth;
	private boolean rotate;
	private float ratio;
	private int round;
	private float anchor;
	private int animation;
	/**
	 * A positive value is a drawable resource id; the Constants values GONE, INVISIBLE and PRESET
	 * choose other behaviour in transform and updateVisibility.
	 */
	private int fallback;
	/**
	 * Set when a decode failed with a non-200 status, which makes putInMemory store the result in
	 * the error cache.
	 */
	private boolean failed;
	/**
	 * A local file that accessFile returns instead of the usual cache file whenever it exists.
	 */
	private File file;
	
	private final boolean ready = true;

	/**
	 * Create a callback to handle async image loading task.
	 */
	
	public DrawableAjaxCallback(){
		// Defaults to memory and file caching with a dynamic anchor; the URL starts as an empty
		// string until url() is called.
		type(Drawable.class);
		anchor = Constants.ANCHOR_DYNAMIC;
		memCache(true).fileCache(true);
		url("");
	}
	
	@Override
	protected boolean isStreamingContent(){
		return !delayWrite;
	}
	
	@Override
	protected Drawable memGet(String url){
		return getFromMemory(url);
	}
	
	@Override
	protected void memPut(String url, Drawable result){
		putInMemory(url, result);
	}
	
	@Override
	protected File accessFile(File file, String url){
		
		// An explicit file given through file() takes priority, but only if it exists on disk;
		// otherwise the base class resolves the cached file.
		File f = this.file;
		if(f != null && f.exists()){
			return f;
		}
		
		return super.accessFile(file, url);
	}
	
	@Override
	protected void skip(String url, Drawable bmp, AjaxStatus status){
		
		// Drops the whole pending entry for the URL, so views waiting on it are not painted by
		// this request.
		removePending(url, bmp, status);
		
	}
	
	@Override
	protected Drawable fileGet(String url, File file, AjaxStatus status){
		
		return loadFile(url, file, status);
		
	}
	
	protected Drawable loadFile(String url, File file, AjaxStatus status){
				
		// Decodes from the file path with the callback's target width, rounding and rotation
		// settings.
		Drawable result = loadResized(file.getAbsolutePath(), null);
		
		return result;
	}
	
	protected void removePending(String url, Drawable bmp, AjaxStatus status){
		
		// Removes every waiter for the URL, not just this callback.
		pendingCallbacks.remove(url);
		
	}
	
	@Override
	public final void callback(String url, Drawable bm, AjaxStatus status) {
				

		// May be null if the view was collected; applyToView then skips it.
		ImageView ivTarget = iv.get();
	
		// Removing the entry first means a request started after this point for the same URL
		// begins a new fetch instead of joining this one.
		WeakHashMap<ImageView, DrawableAjaxCallback> map = pendingCallbacks.remove(url);
		
		// If this callback's own view also waits in the pending map, it is painted once by the
		// loop below instead of twice.
		boolean bypass = (map != null && map.containsKey(ivTarget));
		
		if(!bypass){
			applyToView(this, url, ivTarget, bm, status);
		}
		
		// Each waiting callback gets this request's status so its applyDrawable takes the
		// main-image path.
		if(map != null){
			//Part of the pending list
			for(ImageView iv: map.keySet()){
				DrawableAjaxCallback cb = map.get(iv);
				cb.status = status;
				applyToView(cb, url, iv, bm, status);
			}
		}
		
		
		
	}
	
	/**
	 * Paints only if the view's URL tag still equals this URL, so a recycled view now showing
	 * another URL is not overwritten; the progress indicator is hidden either way.
	 */
	private void applyToView(DrawableAjaxCallback cb, String url, ImageView ivTarget, Drawable bm, AjaxStatus status){
		
		if(ivTarget != null && cb != null){
			
			//make sure the url tag is matching
			if(url.equals(ivTarget.getTag(Constants.TAG_URL))){
				cb.showImage(url, ivTarget, bm, status);
			}
			
			cb.showProgress(false);
		}
		
	}
	
	protected void showImage(String url, ImageView iv, Drawable bm, AjaxStatus status){
		
		applyDrawable(url, iv, bm, false);
	}
	
	@Override
	public Drawable transform(String url, byte[] data, AjaxStatus status){
		
		// When the response was saved to a file, decoding reads that path instead of the byte
		// array.
		File file = status.getFile();
		
		String path = null;
		
		if(file != null){
			path = file.getAbsolutePath();
		}
		
		Drawable result = loadResized(path, data);
		
		if(result == null){
			
			// Only runs when decoding gave nothing, for example for corrupt data or an error page.
			int fb = fallback;
			
			// A positive fallback is treated as a drawable resource id and decoded through the
			// memory cache.
			if(fb > 0){
				
				result = loadFallbackDrawable();
				
			}else{
				
				// -2 and -1 hide the view, -3 falls back to the preset
				if(fb == Constants.GONE || fb == Constants.INVISIBLE){
					result = new BitmapDrawable(blankBitmap);
				}else if(fb == Constants.PRESET){
					result = preset;
				}
			}
			
			// Marks the result for the error cache so a later lookup can discard it once a request
			// succeeds.
			if(status.getCode() != 200){
				failed = true;
			}
			
			// A cached file holding undecodable network data is deleted so the next request
			// downloads it again.
			if(status.getSource() == AjaxStatus.NETWORK && file != null){
				AQUtility.debug("invalid bm from net");
				file.delete(); //remove unnecessary file cache
			}
			
		}
					
		return result;		
		
	}
	
	/**
	 * Decodes the fallback resource once and reuses it through the memory cache under the resource
	 * id as a string key; returns null if the view is gone.
	 */
	private Drawable loadFallbackDrawable(){
		
		ImageView iv = this.iv.get();
		
		if(iv != null){
			int id = fallback;
			String key = Integer.toString(id);
		
			// Goes through getFromMemory, so the key also gets this callback's width and round
			// suffixes.
			Drawable icon = getFromMemory(key);
			
			if(icon == null){
			
				Resources res = iv.getResources();
				
				// decodeResource returns null when the resource cannot be decoded as a bitmap, in
				// which case nothing is cached and null is returned.
				Bitmap bm = NBSBitmapFactoryInstrumentation.decodeResource(res, id);
				
				if(bm != null){
				
					icon = new BitmapDrawable(bm);
					
					putInMemory(key, icon);
				}					
			}	
			
			return icon;
		}
		
		return null;
		
	}
	
	/**
	 * asFile is fixed to true, so sampling uses only the image width.
	 */
	private Drawable loadResized(String file, byte[] data){
		
		return getResizedImage(file, data, targetWidth, true, round, rotate);
		
	}
	
	/**
	 * Reads from the path when one is given, else from the byte array; with inJustDecodeBounds
	 * set, only the dimensions are filled into opts and no bitmap is returned.
	 */
	private static Bitmap decodeBitmap(String file, byte[] data, Options opts, boolean rotate){
		
        Bitmap bm = null;
        
        if(file != null){
        	bm = decodeFromPath(file, opts, rotate);
        }else if(data != null){
	    	bm = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, opts);
        }
        
        // A null bitmap is logged only on a real decode, since the bounds-only pass always returns
        // null.
        if (opts != null && !opts.inJustDecodeBounds) {

            if(bm == null){
                AQUtility.debug("decode image failed", file);
            }
        }
        
        return bm;
    }
	
	/**
	 * Return the drawable after resized to given target width.
	 * 
	 * @param file
	 * @param data
	 * @param tw
	 * @param asFile
	 * @param round
	 * @return
	 */
	
	public static Drawable getResizedImage(String file, byte[] data, int tw, boolean asFile, int round){		
		// Same as the six-argument form without EXIF rotation.
		return getResizedImage(file, data, tw, asFile, round, false);
	}
	
	/**
	 * Get a cached drawable from this memory.
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	
	public static Drawable getMemoryCached(Context context, int id){
		
		// Resource drawables are cached under the resource id as a string, with no width or round
		// suffix.
		String key = Integer.toString(id);
		
		// A cached entry is looked up with width and round 0 so the plain id is the key.
		Drawable icon = getFromCaches(key, 0, 0);
		
		if(icon == null){	

			Resources res = context.getResources();
			
			Bitmap bm = NBSBitmapFactoryInstrumentation.decodeResource(res, id);
			
			if(bm != null){		
				icon = new BitmapDrawable(bm);				
				// Stored as a normal entry; a small icon goes to the small cache by its pixel
				// count.
				putToCache(key, 0, 0, icon, false);				
			}
						
		}	
		
		return icon;
		
	}
	
	/**
	 * Return the drawable that's been already cached with same tw parameter.
	 * 
	 * @param url
	 * @param tw
	 * @return
	 */
	
	public static Drawable getMemoryCached(String url, int tw){
		
		// Looks up the key built from url and tw with round 0, so rounded entries are not found
		// here.
		return getFromCaches(url, tw, 0);
		
	}
	
	/**
	 * Return if an object is cached in memory or not.
	 * 
	 * @param key
	 * @return
	 */
	
    public static boolean isMemoryCached(String key){
    	    	
		// Checks the raw key only; because putToCache stores a null placeholder under the plain
		// URL for resized images, such a URL also counts as cached.
		return getLargeCache().containsKey(key) || getSmallCache().containsKey(key) || getErrorCache().containsKey(key);		
				
	}
    
    /**
     * Doubles the sample size while the remaining size is at least twice the target, at most 10
     * times (up to 1024). Example: size 1000, tw 200 gives 1000 then 500 halved, result 4, leaving
     * 250.
     */
    private static int computeSampleSize(int size, int tw){
    	
    	int result = 1;
    	    	
    	for(int i = 0; i < 10; i++){
    		
    		if(size >= tw * 2){
    			result *= 2;
    			size /= 2;
    		}else{
    			break;
    		}
    		
    	}
    	
    	return result;
    	
    }
    
    private static Map<String, Drawable> getLargeCache(){
    	
    	if(largeCache == null){
    		// Large cache: at most cacheLimit entries, each at most pixelLimit pixels, and
    		// maxPixelLimit pixels in total; the synchronized wrapper serialises access to the
    		// shared static map.
    		largeCache = Collections.synchronizedMap(new DrawableCache(cacheLimit, pixelLimit, maxPixelLimit));
    	}
    	
    	return largeCache;
    	
    }
    
    private static Map<String, Drawable> getSmallCache(){
    	
    	if(smallCache == null){
    		// Small cache for icons: iconCacheLimit entries, each at most smallPixelLimit pixels,
    		// 250000 pixels in total.
    		smallCache = Collections.synchronizedMap(new DrawableCache(iconCacheLimit, smallPixelLimit, 250000));
    	}
    	
    	return smallCache;
    	
    }
    
    private static Map<String, Drawable> getErrorCache(){
    	
    	if(errorCache == null){
    		// Error cache: up to 100 entries, each at most pixelLimit pixels, 250000 pixels in
    		// total.
    		errorCache = Collections.synchronizedMap(new DrawableCache(100, pixelLimit, 250000));
    	}
    	
    	return errorCache;
    	
    }
    
    /**
     * Clear the cached bitmaps.
     */
    public static void clearCache(){
    	
    	// Only drops the references; the getters rebuild empty caches on the next access.
    	largeCache = null;
    	smallCache = null;
    	errorCache = null;
    	
    }
    
    public static Bitmap getEmptyBitmap(){
    	return emptyBitmap;
    }
    
    /**
     * True below API level 19, where inInputShareable is requested.
     */
    private static boolean isLegacyDevice(){
    	AQUtility.debug("level", Constants.SDK_INT);
    	return Constants.SDK_INT < 19;
    }
    	
    /**
     * Decodes through the file descriptor of an opened stream, then optionally rotates by EXIF;
     * I/O errors are reported and give null, and the stream is always closed.
     */
    private static Bitmap decodeFromPath(String file, Options opts, boolean rotate){
    	
    	Bitmap bm = null;
    	
    	if(opts == null){
    		opts = new Options();
    	}
    	
    	// Sets these flags on the caller's options too, including the bounds-only options from
    	// decodeDrawable.
    	opts.inInputShareable = isLegacyDevice();
    	opts.inPurgeable = true;
    	   	
    	
    	FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            bm = NBSBitmapFactoryInstrumentation.decodeFileDescriptor(fis.getFD(), null, opts);
            if(bm != null && rotate){
            	// Only for a real decode; in the bounds pass bm is null and no rotation is done.
            	bm = correctOrientation(file, bm);
            }
        } catch (IOException e) {
        	AQUtility.report(e);
        } finally {
            AQUtility.close(fis);
        }
        
        return bm;
    	
    }
    
    /**
     * Reads the EXIF orientation (1 when missing or unreadable) and redraws the bitmap through the
     * matching matrix; the input bitmap is recycled only when a new one was produced.
     */
    @SuppressLint("ExifInterface")
	private static Bitmap correctOrientation(String path, Bitmap bm){
    	
    	if(bm == null){
    		return null;
    	}
    	
    	int orientation = 1;
    	
    	try{
    		ExifInterface exif = new ExifInterface(path);
    		orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
    	}catch(Exception e){
    		AQUtility.debug(e);
    	}
    	
    	// Orientation 1 gives an identity matrix, and createBitmap may then hand back the same
    	// bitmap, which the identity check below keeps from being recycled.
    	if(orientation > 0){
    		    		
    		Matrix m = getOrientationMatrix(orientation);
    		Bitmap result = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
    		
    		AQUtility.debug("before", bm.getWidth() + ":" + bm.getHeight());
    		AQUtility.debug("after", result.getWidth() + ":" + result.getHeight());
    		
    		if(bm != result){
    			bm.recycle();
    		}
    		
    		return result;
    		
    	}else{
    		return bm;
    	}
    	
    	
    }
    
    /**
     * Maps EXIF orientation codes 2 to 8 to flips and rotations; any other value leaves the matrix
     * at identity.
     */
    private static Matrix getOrientationMatrix(int orientation){
    	
    	Matrix m = new Matrix();  
    	
  	    switch (orientation) {
    	    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: // 2
    	        m.setScale(-1, 1);
    	        break;
    	    case ExifInterface.ORIENTATION_ROTATE_180: // 3
    	        m.setRotate(180);
    	        break;
    	    case ExifInterface.ORIENTATION_FLIP_VERTICAL: // 4
    	        m.setRotate(180);
    	        m.postScale(-1, 1);
    	        break;
    	    case ExifInterface.ORIENTATION_TRANSPOSE: // 5
    	        m.setRotate(90);
    	        m.postScale(-1, 1);
    	        break;
    	    case ExifInterface.ORIENTATION_ROTATE_90: // 6
    	        m.setRotate(90);
    	        break;
    	    case ExifInterface.ORIENTATION_TRANSVERSE: //7
    	        m.setRotate(-90);
    	        m.postScale(-1, 1);
    	        break;
    	    case ExifInterface.ORIENTATION_ROTATE_270: //8
    	        m.setRotate(-90);
    	        break;
    	}
  	    
  	    return m;
    	
    }
    
    /**
     * Decodes into a BitmapDrawable in two passes when tw is positive: read dimensions, pick a
     * power-of-two sample size, then decode. Returns null when there is no input or decoding
     * fails.
     */
    private static Drawable decodeDrawable(String file, byte[] data, int tw, boolean asFile, int round, boolean rotate){
    	
    	if(file == null && data == null){
    		return null;
    	}
    	
    	Options opts = null;
    	
    	// With tw at or below 0, opts stays null and the image is decoded at full size.
    	if(tw > 0){
    		
    		opts = new BitmapFactory.Options();
        	opts.inJustDecodeBounds = true;
        	
        	decodeBitmap(file, data, opts, rotate);
            
            // Width alone is used when asFile is true; otherwise the larger side, so a tall
            // 300x1200 image with tw 200 samples from 1200 to scale 4.
            int size = opts.outWidth;
            
            if(!asFile){
            	size = Math.max(size, opts.outHeight);
            }
            
            int scale = computeSampleSize(size, tw);
            
            // Fresh options so the bounds-only flag of the first pass is not reused.
            opts = new Options();
            
            if(scale > 1){
            	opts.inSampleSize = scale;        	
            }
    		
    	}
    	    	    
        Bitmap bm = null;
        	
    	// On OutOfMemoryError all memory caches are dropped to free bitmaps, the error is reported
    	// and null is returned.
    	try{
        	bm = decodeBitmap(file, data, opts, rotate);
        }catch(OutOfMemoryError e){
        	clearCache();
        	AQUtility.report(e);
        }
    	
    	// Rounding draws into a new ARGB_8888 bitmap of the same size; a null bitmap passes
    	// through as null.
    	if(round > 0){
    		bm = roundCorners(bm, round);    		    		
    	}
    	
    	Drawable result = null;
    	
    	if(bm != null){
    		result = new BitmapDrawable(bm);
    	}
    	
    	return result;
    	
    }
    
    /**
     * Tries the GIF decoder first, from the path or from the bytes; any IOException from it sends
     * the input to the bitmap decoder instead.
     */
    public static Drawable getResizedImage(String file, byte[] data, int tw, boolean asFile, int round, boolean rotate){
    	
    	//handle gif
    	try{
    		
    		if(file != null){
    			return new GifDrawable(file);
    		}else if(data != null){
    			return new GifDrawable(data);
    		}
            
    	}catch(IOException e){}
    	
    	// Also reached when both file and data are null, which gives null.
    	return decodeDrawable(file, data, tw, asFile, round, rotate);
    	
    }
    
	/**
	 * Appends the target width and radius to the URL, each only when positive: key "img" with tw
	 * 200 and round 10 becomes "img#200#10", and with only tw 200 becomes "img#200".
	 */
	private static String buildCacheKey(String url, int tw, int round){
		
		if(tw > 0){
			url += "#" + tw;
		}
		
		if(round > 0){
			url += "#" + round;
		}
		
		return url;
		
	}
	
	/**
	 * The first request for a URL records a null value and fetches itself; the second turns the
	 * null into a map holding its view; later ones are added to that map. Callers must check
	 * pendingCallbacks before this to decide whether to start a fetch.
	 */
	private void addPending(String url, ImageView iv){
		
		WeakHashMap<ImageView, DrawableAjaxCallback> map = pendingCallbacks.get(url);
		
		// The null value and a missing key both give null here, so containsKey tells them apart.
		if(map == null){
			//no pending tasks
			if(!pendingCallbacks.containsKey(url)){
				// This caller runs the request and is painted by its own callback, so it does not
				// need a map entry.
				pendingCallbacks.put(url, null);
			}else{
				// A request for this URL is already running; this view now waits for it.
				map = new WeakHashMap<ImageView, DrawableAjaxCallback>();
				map.put(iv, this);
				pendingCallbacks.put(url, map);
			}
			
		}else{
			// A view already waiting is replaced by this newer callback, since WeakHashMap keeps
			// one value per view.
			map.put(iv, this);			
		}
				
	}
	
    /**
     * Looks in the large, then small, then error cache under the suffixed key; an error entry is
     * ignored when the last request status was 200.
     */
    private static Drawable getFromCaches(String url, int tw, int round){
    	
    	url = buildCacheKey(url, tw, round);
    	
    	// get reorders the access-ordered map, marking the entry as most recently used.
    	Drawable result = getLargeCache().get(url);
    	
		if(result == null){
			result = getSmallCache().get(url);
		}
		
		if(result == null){
			result = getErrorCache().get(url);
			if(result != null){
				// One successful request discards the whole error cache, so failed images are
				// retried after the network works again.
				int status = AbstractAjaxCallback.getLastStatus();
				if(status == 200){
					errorCache = null;
					result = null;
				}
			}
		}
		
		return result;
		
	}
	
    /**
     * Files a drawable by pixel count, or into the error cache for failures; null images are
     * ignored.
     */
    private static void putToCache(String url, int tw, int round, Drawable image, boolean error){
    	
    	if(image == null){
    		return;
    	}
    	
    	// A drawable that is not a BitmapDrawable counts as pixelLimit pixels and so normally goes
    	// to the large cache.
    	int pixels = pixelLimit;
    	
    	// Assumes the bitmap is non-null; a BitmapDrawable without a bitmap would fail here.
    	if(image instanceof BitmapDrawable){
        	Bitmap bm = ((BitmapDrawable) image).getBitmap();        	
        	pixels = bm.getWidth() * bm.getHeight();        	
    	}
    	
    	Map<String, Drawable> targetCache;
    	
    	if(error){
    		
    		targetCache = getErrorCache();
    		
    	}else{
    	
	    	// 2500 pixels or fewer goes to the small cache; one pixel more goes to the large
	    	// cache.
	    	if(pixels <= smallPixelLimit){
	    		targetCache = getSmallCache();
	    	}else{
	    		targetCache = getLargeCache();
	    	}
    	
    	}
    	
    	// Resized or rounded images are stored under the suffixed key, and a null placeholder
    	// marks the plain URL as present without overwriting an existing entry.
    	if(tw > 0 || round > 0){
    		targetCache.put(buildCacheKey(url, tw, round), image);
    		// Passes through DrawableCache.put, which refuses drawables larger than the cache's
    		// per-item limit.
    		if(!targetCache.containsKey(url)){
        		targetCache.put(url, null);
        	}    		
    	}else{
        	targetCache.put(url, image);
    	}
    	
    }
    
	/**
	 * Uses this callback's width, radius and failure flag, so the same URL can be cached once per
	 * width and radius.
	 */
	protected void putInMemory(String url, Drawable bm){
		
    	putToCache(url, targetWidth, round, bm, failed);
		
	}
	
	/**
	 * Serves from memory synchronously when possible; otherwise shows the preset and either joins
	 * a request already running for the URL or starts a new one.
	 */
	@Override
	public void async(Context context) {
		
		String url = getUrl();
		
		ImageView iv = this.iv.get();
		
		// A null URL clears the image and ends without any request.
		if(url == null){
			
			showProgress(false);
			applyDrawable(url, iv, null, false);
			return;
		}
		
		// Includes the bitmap() override, which wins over the caches.
		Drawable bm = getFromMemory(url);
		
		// The URL tag is set first so applyToView accepts the image inside callback.
		if(bm != null){
			// in-memory cached!
			iv.setTag(Constants.TAG_URL, url);
			status = new AjaxStatus().source(AjaxStatus.MEMORY).done();			
			callback(url, bm, status);
			return;
		}
		
		// Runs before the pending check so every joining view also shows its preset.
		showPreset(url, iv);

		
		
		// A request is already running for this URL: only register this view and show progress.
		if(pendingCallbacks.containsKey(url)){
			showProgress(true);
			addPending(url, iv);
		}else{							
			addPending(url, iv);
			super.async(iv.getContext());
		}
	
	}
	
	/**
	 * Tags the view with the URL and draws the preset, or clears the image, only when the URL
	 * changed or a preset is set, so a view already showing this URL keeps its image.
	 */
	private void showPreset(String url, ImageView iv){
				
		// When cacheAvailable(...) returns true for the view's context, the image is cleared
		// instead of drawing the preset.
		if(!url.equals(iv.getTag(Constants.TAG_URL)) || preset != null){			
			iv.setTag(Constants.TAG_URL, url);
			
			//first time/ new item or preset!=null
					
			if(preset != null && !cacheAvailable(iv.getContext())){
				// preset is true
				applyDrawable(url, iv, preset, true);
			}else{
				applyDrawable(url, iv, null, true);
			}
			
		}
				
	}
	
	/**
	 * Null clears the image; a preset is drawn only when it is a BitmapDrawable, with ratio
	 * cropping; a main image is drawn only when a status is set, since the fade choice needs its
	 * source.
	 */
	private void applyDrawable(String url, ImageView iv, Drawable bm, boolean preset){
		
		if(bm == null){
			
			iv.setImageDrawable(null);
			
		}else{
			
			// A preset that is not a BitmapDrawable is not shown.
			if(preset){
				
				if(bm instanceof BitmapDrawable){
					iv.setImageDrawable(createRatioDrawable(iv, ((BitmapDrawable) bm).getBitmap(), ratio, anchor));
				}
				
			}else{
				
				AjaxStatus status = this.status;
				
				if(status != null){
					// main image
					setImageWithAnimation(iv, bm, this.preset, fallback, animation, ratio, anchor, status.getSource());
				}
				
			}
			
		}
		
	}
    
    /**
     * A positive ratio wraps the bitmap in RatioDrawable with the anchor; otherwise it becomes a
     * plain BitmapDrawable tied to the view's resources.
     */
    private static Drawable createRatioDrawable(ImageView iv, Bitmap bm, float ratio, float anchor){
    
    	Drawable dr;
    	
    	if(ratio > 0){
    		
    		Resources res = iv.getResources();
    		dr = new RatioDrawable(res, bm, iv, ratio, anchor);
    		
    	}else{
    		Resources res = iv.getResources();
    		dr = new BitmapDrawable(res, bm);
    	}
    	
    	return dr;
    
    }
    
    
    /**
     * Sets visibility from the image, applies ratio cropping to bitmap images and picks the
     * animation: a built-in fade when shouldFade allows it, else the animation resource if
     * positive, else none.
     */
    private static void setImageWithAnimation(ImageView iv, Drawable bm, Drawable preset, int fallback, int animation, float ratio, float anchor, int source){
    			    	    	
    	// updateVisibility returns its input, so bm only becomes null if it was null already.
    	bm = updateVisibility(iv, bm, fallback);
    	
    	if(bm == null){
    		
    		iv.setImageBitmap(null);
    		
    	}else{
	    	    	    	
	    	if(bm instanceof BitmapDrawable){
	    		bm = createRatioDrawable(iv, ((BitmapDrawable) bm).getBitmap(), ratio, anchor);
	    	}
	    	
	    	Animation anim = null;
	    	
		    // With no preset, the whole view fades in over 300 ms; with a bitmap preset, the
		    // preset cross-fades into the new image over 300 ms instead.
		    if(shouldFade(animation, source)){

	    		if(preset == null){
		    		anim = new AlphaAnimation(0f, 1f);		    	    	
		        	anim.setInterpolator(new DecelerateInterpolator());
		    		anim.setDuration(300);
	    		}else{
	        		// A preset that is not a BitmapDrawable gives no fade at all.
	        		if(preset instanceof BitmapDrawable){

	        			BitmapDrawable bd = (BitmapDrawable) preset;
	        			Drawable from = createRatioDrawable(iv, bd.getBitmap(), ratio, anchor);
	        			Drawable[] layers = new Drawable[] { from, bm };
	        			TransitionDrawable td = new TransitionDrawable(layers);
	        			
	        			td.setCrossFadeEnabled(true);
	        			td.startTransition(300);
	        			
	        			bm = td;
	        			
	        		}	    			
	    		}
	    		
	    	}else if(animation > 0){
	    		
	    		// Only reached when no built-in fade applies for this source.
	    		anim = AnimationUtils.loadAnimation(iv.getContext(), animation);
				
	    	}
	    	    	
	    	iv.setImageDrawable(bm);
	    	    	
	    	if(anim != null){	    		
	    		// The start time is set to now so the animation begins immediately rather than
	    		// when next drawn.
	    		anim.setStartTime(AnimationUtils.currentAnimationTimeMillis());	    			    		
	    		iv.startAnimation(anim);
	    	}else{
	    		// Clears any animation left from an earlier image on this view.
	    		iv.setAnimation(null);
	    	}
    	
    	}
    	
    }
	
	/**
	 * A drawable set through bitmap() is returned before any cache lookup; with memory caching
	 * off, nothing else is found.
	 */
	protected Drawable getFromMemory(String url){
		
		if(bitmap != null){
			return bitmap;
		}
		
		// The lookup key includes the target width and radius.
		if(memCache){
			return getFromCaches(url, targetWidth, round);
		}else{
			return null;
		}		
	}
	
	/**
	 * Set the ImageView the callback will be applied on.
	 * @param iv
	 * @return self
	 */
	public DrawableAjaxCallback imageView(ImageView iv){
		// Wrapped in a weak reference; callers should read it back through get(), which may return
		// null.
		this.iv = new WeakReference<ImageView>(iv);
		return this;
	}
	
	/**
	 * Set the predefined bitmap.
	 * @param bm
	 * @return self
	 */
	public DrawableAjaxCallback bitmap(Drawable bm){
		
		// Returned by getFromMemory, so async paints it without a request.
		this.bitmap = bm;
		return this;
	}	
	
	/**
	 * Set the bitmap to resize to based on the target width.
	 * @param tw
	 * @return self
	 */
	public DrawableAjaxCallback targetWidth(int tw){
		
		this.targetWidth = tw;
		return this;
	}	
	
	/**
	 * Set the preset image while loading.
	 * @param preset
	 * @return self
	 */
	public DrawableAjaxCallback preset(Drawable preset){
		
		this.preset = preset;
		return this;
	}	
	
	public DrawableAjaxCallback rotate(boolean rotate){
		this.rotate = rotate;
		return this;
	}
	
	/**
	 * Set round image with radius.
	 * @param round
	 * @return self
	 */
	public DrawableAjaxCallback round(int round){
		
		this.round = round;
		return this;
	}	
	
	/**
	 * Set image ratio, 0 means not enabled. 0.5 means the image height is half the width.
	 * A ratio of 1 creates a square image.
	 * 
	 * @param ratio
	 * @return self
	 */
	public DrawableAjaxCallback ratio(float ratio){
		
		this.ratio = ratio;
		return this;
	}	
	
	/**
	 * Set the image anchor on crop. E.g. 0.5 means anchor image at center, 0 anchors at top.
	 * Only used when ratio higher than zero.
	 * 
	 * @param anchor
	 * @return self
	 */
	public DrawableAjaxCallback anchor(float anchor){
		
		this.anchor = anchor;
		return this;
	}	
	
	/**
	 * Set the animation resource. E.g. android.R.anim.fade_in
	 * @param animation
	 * @return self
	 */
	public DrawableAjaxCallback animation(int animation){		
		this.animation = animation;
		return this;
	}
	
	/**
	 * Set a fallback image resource to show on failure.
	 * No fallback: 0.
	 * @param fallback
	 * @return self
	 */
	public DrawableAjaxCallback fallback(int fallback){		
		this.fallback = fallback;
		return this;
	}
	
	
	
	
	/**
	 * Only used when the file exists at request time.
	 */
	public DrawableAjaxCallback file(File file){
		this.file = file;
		return this;
	}
	
	/**
	 * Each limit setter drops the current caches so they are rebuilt with the new limit on next
	 * use.
	 */
	public static void setCacheLimit(int limit){
    	cacheLimit = limit;
    	clearCache();
    }
	
    public static void setPixelLimit(int limit){
    	pixelLimit = limit;
    	clearCache();
    }
	
    public static void setMaxPixelLimit(int limit){
    	maxPixelLimit = limit;
    	clearCache();
    }
	
	public static void setIconCacheLimit(int limit){
    	iconCacheLimit = limit;
    	clearCache();
    }
	
    public static void setSmallPixel (int limit){
    	smallPixelLimit = limit;
    	clearCache();
    }
	
	/**
	 * Not followed by clearCache, since it only changes what isStreamingContent reports.
	 */
	public static void setDelayWrite(boolean delay){
		delayWrite = delay;
	}
	
	/**
	 * Shortcut for a plain request: a memory hit is painted directly with the MEMORY source and no
	 * callback object; otherwise a new callback is configured and started with the activity if
	 * given, else the context.
	 */
	public static void async(Activity act, Context context, ImageView iv, String url, boolean memCache, boolean fileCache, int targetWidth, int fallback, Drawable preset, int animation, float ratio, float anchor, Object progress, AccountHandle auth, int policy, int round, String proxyHost, int proxyPort, String networkUrl){
		
		Drawable cached;
		
		if(memCache){
			cached = getFromCaches(url, targetWidth, round);
		}else{
			cached = null;
		}
		
		// The URL tag is set before painting so any older request for this view no longer matches
		// it in applyToView.
		if(cached != null){
			
			//Use cached bitmap for new loading
			iv.setTag(Constants.TAG_URL, url);
			
			Common.showProgress(progress, url, false);
			setImageWithAnimation(iv, cached, preset, fallback, animation, ratio, anchor, AjaxStatus.MEMORY);
			
		}else{
			// The new callback repeats the memory lookup in its own async, which also covers a
			// bitmap() override.
			DrawableAjaxCallback cb = new DrawableAjaxCallback();
			cb.url(url).imageView(iv).memCache(memCache).fileCache(fileCache).targetWidth(targetWidth).fallback(fallback).preset(preset).animation(animation).ratio(ratio).anchor(anchor).progress(progress).auth(auth).policy(policy).round(round).networkUrl(networkUrl);
			
			if(proxyHost != null){
				cb.proxy(proxyHost, proxyPort);
			}
			
			if(act != null){
				cb.async(act);
			}else{
				cb.async(context);
			}
			
		}
		
		
	}
	
	/**
	 * Same as the method above but configures the caller's callback and skips the memory check
	 * here, which the callback's async performs.
	 */
	public static void async(Activity act, Context context, ImageView iv, String url, boolean memCache, boolean fileCache, int targetWidth, int fallback, Drawable preset, int animation, float ratio, float anchor, Object progress, AccountHandle auth, int policy, int round, String proxyHost, int proxyPort, String networkUrl, DrawableAjaxCallback cb){
		

		cb.url(url).imageView(iv).memCache(memCache).fileCache(fileCache).targetWidth(targetWidth).fallback(fallback).preset(preset).animation(animation).ratio(ratio).anchor(anchor).progress(progress).auth(auth).policy(policy).round(round).networkUrl(networkUrl);
		
		if(proxyHost != null){
			cb.proxy(proxyHost, proxyPort);
		}
		
		if(act != null){
			cb.async(act);
		}else{
			cb.async(context);
		}
		
		
	}
	
	
	/**
	 * Unpacks ImageOptions into the full parameter list, wrapping the preset bitmap as a drawable.
	 */
	public static void async(Activity act, Context context, ImageView iv, String url, Object progress, AccountHandle auth, ImageOptions opts, String proxyHost, int proxyPort, String networkUrl){
		
		async(act, context, iv, url, opts.memCache, opts.fileCache, opts.targetWidth, opts.fallback, presetOf(opts), opts.animation, opts.ratio, opts.anchor, progress, auth, opts.policy, opts.round, proxyHost, proxyPort, networkUrl);
		
	}
	
	public static void async(Activity act, Context context, ImageView iv, String url, Object progress, AccountHandle auth, ImageOptions opts, String proxyHost, int proxyPort, String networkUrl, DrawableAjaxCallback cb){
		
		async(act, context, iv, url, opts.memCache, opts.fileCache, opts.targetWidth, opts.fallback, presetOf(opts), opts.animation, opts.ratio, opts.anchor, progress, auth, opts.policy, opts.round, proxyHost, proxyPort, networkUrl, cb);
		
	}
	
	/**
	 * Returns a new ARGB_8888 copy with rounded corners of radius px; the source bitmap is not
	 * recycled.
	 */
	private static Bitmap roundCorners(Bitmap source, int px){
		
		if(source == null){
			return null;
		}
		
		// Starts fully transparent, so pixels outside the rounded rectangle stay clear.
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		
		final int color = 0xFF424242;
		   final Paint paint = new Paint();
		   final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		   final RectF rectF = new RectF(rect);
		   final float roundPx = px;

		   paint.setAntiAlias(true);
		   canvas.drawARGB(0, 0, 0, 0);
		   paint.setColor(color);

		   // Only the alpha of this paint matters; the rectangle acts as a mask.
		   canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		   // SRC_IN keeps source pixels only where the rounded rectangle was drawn.
		   paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		   
		   canvas.drawBitmap(source, rect, rect, paint);
		  		   
		   return result;
		
	}
	
	/**
	 * FADE_IN fades for any source; FADE_IN_FILE fades for file or network sources;
	 * FADE_IN_NETWORK only for network; other values, including MEMORY hits with the file and
	 * network modes, do not fade.
	 */
	private static boolean shouldFade(int animation, int source){
		
		switch (animation) {
			case Constants.FADE_IN:
				//Always fade in
				return true;
			case Constants.FADE_IN_FILE:
				if(source == AjaxStatus.FILE){
					return true;
				}
				//falls through to the network check
			case Constants.FADE_IN_NETWORK:
				//Fade if loaded from network
				return (source == AjaxStatus.NETWORK);
			default:
				return false;
		}
		
	}

	/** The preset bitmap of the options as a drawable, or null when there is none. */
	private static Drawable presetOf(ImageOptions opts){
		// Wraps the bitmap with the deprecated constructor, which does not take the display
		// density.
		return opts.preset == null ? null : new BitmapDrawable(opts.preset);
	}

	/**
	 * Drawable twin of AQuery's BitmapCache: an access-ordered map that keeps at most maxCount
	 * entries and maxTotalPixels pixels (oldest dropped first) and refuses drawables above
	 * maxPixels. A drawable that is not a BitmapDrawable counts as maxPixels.
	 */
	private static class DrawableCache extends LinkedHashMap<String, Drawable> {

		private static final long serialVersionUID = 1L;

		private final int maxCount;
		private final int maxPixels;
		private final int maxTotalPixels;
		private int pixels;

		DrawableCache(int maxCount, int maxPixels, int maxTotalPixels){
			// The true flag makes iteration order follow access, so shrink removes the least
			// recently used entries first.
			super(8, 0.75F, true);
			this.maxCount = maxCount;
			this.maxPixels = maxPixels;
			this.maxTotalPixels = maxTotalPixels;
		}

		@Override
		public Drawable put(String key, Drawable value){
			// Oversized drawables are dropped silently and null is returned, as if the key had no
			// old value.
			int px = pixels(value);
			if(px > maxPixels){
				return null;
			}
			Drawable old = super.put(key, value);
			// Replacing a key subtracts the old drawable's pixels, so the running total counts
			// each key once.
			pixels += px - pixels(old);
			shrink();
			return old;
		}

		@Override
		public Drawable remove(Object key){
			Drawable old = super.remove(key);
			pixels -= pixels(old);
			return old;
		}

		@Override
		public void clear(){
			super.clear();
			pixels = 0;
		}

		/**
		 * Pixel count used for the running total; a non-bitmap drawable counts as maxPixels.
		 */
		private int pixels(Drawable d){
			if(d == null){
				return 0;
			}
			if(d instanceof BitmapDrawable){
				Bitmap bm = ((BitmapDrawable) d).getBitmap();
				return bm == null ? 0 : bm.getWidth() * bm.getHeight();
			}
			// Since this equals maxPixels, such a drawable always passes the per-item check in
			// put.
			return maxPixels;
		}

		/**
		 * Walks from the least recently used entry, removing entries until both the count and the
		 * pixel total fit. Example: maxTotalPixels 250000 holding 200000 then adding 100000 drops
		 * the oldest entries until the total is at most 250000.
		 */
		private void shrink(){
			Iterator<Map.Entry<String, Drawable>> it = entrySet().iterator();
			// The newest entry comes last, so it is removed only if it alone exceeds the limits.
			while((size() > maxCount || pixels > maxTotalPixels) && it.hasNext()){
				pixels -= pixels(it.next().getValue());
				it.remove();
			}
		}
	}

}
