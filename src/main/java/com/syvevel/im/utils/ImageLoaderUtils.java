/*
 * Sets up Universal Image Loader once and offers static helpers that display or load images with
 * preset option bundles. init2 builds an Apache HttpClient over a thread-safe connection pool and
 * wraps it in HttpImageDownloader. It sets the pool size, queue order, memory limits and an
 * MD5-named disk cache, then initializes the shared ImageLoader. Every display and load helper
 * calls the imageLoader field directly, so init2 or getImageLoader must run before any of them.
 * Each options builder returns a fresh DisplayImageOptions that chooses caching, pixel format,
 * placeholder drawables and an optional circle or rounded displayer.
 */
package com.syvevel.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syvevel.im.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ImageLoaderUtils {
    /**
     * Memory cache limit in bytes: 2 * 1024 * 1024 = 2,097,152, that is 2 MB.
     */
    private static final int MEMORY_CACHE_SIZE              = 2 * 1024 * 1024;
    /**
     * Disk cache limit in bytes: 50 * 1024 * 1024 = 52,428,800, that is 50 MB.
     */
    private static final int  DISK_CACHE_SIZE                = 50 * 1024 * 1024;      
    /**
     * Holds the library singleton. It stays null until getImageLoader runs, and the display
     * helpers below dereference it directly.
     */
    private static ImageLoader imageLoader; 
    
    public static ImageLoader getImageLoader(){
    	if(imageLoader==null){
    		synchronized (ImageLoaderUtils.class) {
				// Checked again inside the lock so that two threads passing the outer check
				// together still assign the field only once.
				if(imageLoader==null){
					imageLoader = ImageLoader.getInstance();
				}
			}
    	}
        return imageLoader;
    }
    /**
     * Runs before any display helper, normally once at app start. Its call to getImageLoader also
     * fills the field those helpers use.
     */
    public static void init2(Context context){
    	HttpParams params = new BasicHttpParams();
        // Stale-connection checking is off, which saves a check before each pooled connection is
        // reused. Connect and read timeouts are both 10 * 1000 = 10,000 ms, so a hung image server
        // fails the download after ten seconds.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        HttpConnectionParams.setSoTimeout(params, 10 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // Redirects are not followed, so a 3xx reply reaches HttpImageDownloader and fails its 2xx
        // status check.
        HttpClientParams.setRedirecting(params, false);
        HttpProtocolParams.setUserAgent(params, "some_randome_user_agent");

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // One thread-safe pool backs the single DefaultHttpClient, which the five loader threads
        // configured below use at the same time.
        ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, registry);
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPoolSize(5);
        // Decoded images kept in the memory cache are limited to 480 by 800 pixels.
        builder.memoryCacheExtraOptions(480, 800);
        builder.threadPriority(Thread.NORM_PRIORITY);
        builder.memoryCacheSize(MEMORY_CACHE_SIZE);
        builder.memoryCache(new WeakMemoryCache());
        // Only one decoded size per URI is kept in memory, so showing the same image at a second
        // size replaces the earlier entry.
        builder.denyCacheImageMultipleSizesInMemory();
        // Cache files are named by the MD5 hash of the image URI, which gives fixed-length,
        // filesystem-safe names.
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.diskCacheSize(DISK_CACHE_SIZE);
        // LIFO starts the most recently queued request first, so images for rows that have just
        // appeared load before those queued earlier.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.diskCache(new UnlimitedDiskCache(new File(FileUtils.getAppDir()+"/cache")));
        // Network fetches go through the pooled client above in place of the library's default
        // downloader.
        builder.imageDownloader(new HttpImageDownloader(context, new DefaultHttpClient(connectionManager, params)));
        getImageLoader().init(builder.build());
    	
    }
    
    /**
     * Passes the caller's options straight through. The other helpers differ only in which preset
     * builder they pass.
     */
    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        imageLoader.displayImage(uri, imageView, options);
    }
    
    /**
     * 使用圆角图片显示头像
     * @param uri
     * @param imageView
     */
    public static void displayRoundAvatar(String uri,ImageView imageView){
    	// A new options object is built on every call, drawing a white 5-pixel ring around the
    	// circular avatar.
    	imageLoader.displayImage(uri, imageView, buildRoundAvatarOptions());
    }
    
    /**
     * 显示头像
     * @param uri
     * @param imageView
     */
    public static void displayAvatar(String uri,ImageView imageView){
    	// Same as displayRoundAvatar except that the ring width is 0, so the circle has no visible
    	// border.
    	imageLoader.displayImage(uri, imageView, buildAvatarOptions());
    }
    
    
    /**
     * 带有回调的图片显示
     * @param uri
     * @param imageView
     * @param imageListener
     */
    public static void displayImageWithListener(String uri, ImageView imageView, 
			final SimpleImageLoadingListener imageListener) {
    	imageLoader.displayImage(uri, imageView, buildPhotoOptions(), imageListener);
    }
    /**
     * 带进度的头像显示
     * @param uri 头像地址
     * @param imageView 显示的ImageView
     * @param loacalResource
     * @param imageListener 图片加载的回调
     * @param progressListener 图片显示加载过程中的回调
     */
    public static void displayHeadImageWithProgress(String uri, ImageView imageView,final int loacalResource, 
			final SimpleImageLoadingListener imageListener,ImageLoadingProgressListener progressListener) {
    	// Placeholders come from buildHeadOptions. progressListener is called with byte counts as
    	// the image downloads.
    	imageLoader.displayImage(uri, imageView, buildHeadOptions(), imageListener,progressListener);
    }
    
    /**
     * 带进度的用户图片显示
     * @param uri 图片地址
     * @param imageView 显示的ImageView
     * @param loacalResource
     * @param imageListener 图片加载的回调
     * @param progressListener 图片显示加载过程中的回调
     */
    public static void displayAccountImageWithProgress(String uri, ImageView imageView,final int loacalResource, 
			final SimpleImageLoadingListener imageListener,ImageLoadingProgressListener progressListener) {
    	// Uses buildAccountOptions, so the loading, empty-URI and failure images are all
    	// main_tab_cicle_account.
    	imageLoader.displayImage(uri, imageView, buildAccountOptions(), imageListener,progressListener);
    }
    
    /**
     * 用户头像的显示
     * @param uri
     * @param imageView
     * @param loacalResource
     */
    public static void displayHeadImage(String uri, ImageView imageView,final int loacalResource) {
    	imageLoader.displayImage(uri, imageView, buildHeadOptions());
    }
    /**
     * 用户图片的显示
     * @param uri
     * @param imageView
     * @param loacalResource
     */
    public static void displayAccountImage(String uri, ImageView imageView,final int loacalResource) {
    	imageLoader.displayImage(uri, imageView, buildAccountOptions());
    }
    /**
     * 加载一张图片，有些情况下可以用到直接加载图片
     * @param uri
     * @param imageListener
     */
    public static void loadImage(String uri,final SimpleImageLoadingListener imageListener) {
    	// No ImageView is involved here. The bitmap arrives only through imageListener, decoded
    	// with the photo preset.
    	imageLoader.loadImage(uri, buildPhotoOptions(), imageListener);
    }
    
    public  static DisplayImageOptions buildPhotoOptions(){
    	// cacheInMemory(false) comes after cacheInMemory(true), and the later call holds, so
    	// photos are cached on disk but not in memory. RGB_565 uses 2 bytes per pixel: a 480 x 800
    	// image decodes to 768,000 bytes, half the ARGB_8888 size.
    	return new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.loading_pic2)
        .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).resetViewBeforeLoading(true)
        .resetViewBeforeLoading(true).considerExifParams(true)
        .showImageForEmptyUri(R.drawable.main_tab_cicle_account)
        .showImageOnFail(R.drawable.main_tab_cicle_account)
        .imageScaleType(ImageScaleType.EXACTLY).build();
    }
    
    // the names that the adapters and screens call these options by
    public static DisplayImageOptions getAvatarOptions() { return buildAvatarOptions(); }
    /**
     * Both the picture and display aliases return the photo preset, and each call builds a new
     * object.
     */
    public static DisplayImageOptions getHeadImageOptions() { return buildHeadOptions(); }
    public static DisplayImageOptions getPictureOptions() { return buildPhotoOptions(); }
    public static DisplayImageOptions getDisplayOptions() { return buildPhotoOptions(); }

    public  static DisplayImageOptions buildArgbOptions(){
    	// Same as the photo preset except that ARGB_8888 keeps an alpha channel at 4 bytes per
    	// pixel, and no empty-URI or failure image is set.
    	return new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.loading_pic2)
        .cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(false).resetViewBeforeLoading(true)
        .resetViewBeforeLoading(true).considerExifParams(true)
        .imageScaleType(ImageScaleType.EXACTLY).build();
    }
    
    /**
     * 图片圆角显示头像
     * @return
     */
    public static DisplayImageOptions buildRoundAvatarOptions(){
    	// Circle displayer with a 5-pixel white stroke. head_inage_icon serves as the loading,
    	// empty-URI and failure image.
    	return new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.drawable.head_inage_icon)
		.showImageOnFail(R.drawable.head_inage_icon)
		.imageScaleType(ImageScaleType.EXACTLY)
		.resetViewBeforeLoading(true)
		.showImageOnLoading(R.drawable.head_inage_icon)
        .displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
		.build(); 
    }
    public static DisplayImageOptions buildAvatarOptions(){
    	return new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(R.drawable.head_inage_icon)
		.showImageOnFail(R.drawable.head_inage_icon)
		.imageScaleType(ImageScaleType.EXACTLY)
		.resetViewBeforeLoading(true)
		.showImageOnLoading(R.drawable.head_inage_icon)
        .displayer(new CircleBitmapDisplayer(Color.WHITE, 0))
		.build(); 
    }
    
    /**
     * Rectangular head image: no displayer is set, so the library's default displayer shows the
     * bitmap as decoded.
     */
    public static DisplayImageOptions buildHeadOptions(){
    	return new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageForEmptyUri(R.drawable.head_inage_icon)
		.showImageOnFail(R.drawable.head_inage_icon)
		.showImageOnLoading(R.drawable.head_inage_icon)
		.build(); 
    }
    
    public static DisplayImageOptions buildAccountOptions(){
    	// showImageOnLoading is set twice, and the later main_tab_cicle_account replaces
    	// loading_pic2.
    	return new DisplayImageOptions.Builder()
    	.cacheInMemory(true)
    	.cacheOnDisk(true)
    	.bitmapConfig(Bitmap.Config.RGB_565) 
    	.resetViewBeforeLoading(true)
    	.showImageOnLoading(R.drawable.loading_pic2)
    	.imageScaleType(ImageScaleType.EXACTLY) 
    	.showImageForEmptyUri(R.drawable.main_tab_cicle_account)        
    	.showImageOnFail(R.drawable.main_tab_cicle_account) 
    	.showImageOnLoading(R.drawable.main_tab_cicle_account)
    	.build();  
    }
    
    public static DisplayImageOptions buildCachedAccountOptions(){
        	// Builds exactly the same settings as buildAccountOptions.
        	return new DisplayImageOptions.Builder()
        	.cacheInMemory(true)
        	.cacheOnDisk(true)
        	.bitmapConfig(Bitmap.Config.RGB_565)
        	.resetViewBeforeLoading(true)
        	.showImageOnLoading(R.drawable.loading_pic2)
        	.imageScaleType(ImageScaleType.EXACTLY)
        	.showImageForEmptyUri(R.drawable.main_tab_cicle_account)
        	.showImageOnFail(R.drawable.main_tab_cicle_account)
        	.showImageOnLoading(R.drawable.main_tab_cicle_account)
        	.build(); 
    }
    public static DisplayImageOptions buildNoCacheOptions(){
    	// Neither memory nor disk caching is used, so every call downloads again. The later
    	// head_inage_icon replaces loading_pic2 as the loading image.
    	return new DisplayImageOptions.Builder()
    	.cacheInMemory(false)
    	.cacheOnDisk(false)
    	.bitmapConfig(Bitmap.Config.RGB_565)
    	.resetViewBeforeLoading(true)
    	.showImageOnLoading(R.drawable.loading_pic2)
    	.imageScaleType(ImageScaleType.EXACTLY)
    	.showImageForEmptyUri(R.drawable.head_inage_icon)
    	.showImageOnFail(R.drawable.head_inage_icon)
    	.showImageOnLoading(R.drawable.head_inage_icon)
    	.build(); 
    }
    public static DisplayImageOptions buildRoundedOptions(){ 
    	// The later loading_pic2 replaces head_inage_icon as the loading image.
    	// RoundedBitmapDisplayer(90) rounds corners with a 90-pixel radius, and with no scale type
    	// set the library default applies.
    	return new DisplayImageOptions.Builder()
    	.showImageOnLoading(R.drawable.head_inage_icon)
    	.showImageForEmptyUri(R.drawable.head_inage_icon)
    	.showImageOnFail(R.drawable.head_inage_icon)
    	.showImageOnLoading(R.drawable.loading_pic2)
    	.cacheInMemory(true)
    	.cacheOnDisk(true)
    	.considerExifParams(true)
    	.bitmapConfig(Bitmap.Config.RGB_565)
    	.displayer(new RoundedBitmapDisplayer(90))
    	.build();
    }
    /**
     * Overrides only the network step of BaseImageDownloader, so file, content, assets and
     * drawable URIs still use the base class handling.
     */
    static class HttpImageDownloader extends BaseImageDownloader {
        private HttpClient httpClient;

        public HttpImageDownloader(Context context, HttpClient client) {
            super(context);
            this.httpClient = client;
        }

        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            HttpGet request = new HttpGet(imageUri);
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status outside 200–299 fails. A 404, or a 302 since redirects are off, throws
            // IOException, and the loader treats that as a failed load and shows the failure
            // image.
            if (statusCode < 200 || statusCode >= 300) {
                if (entity != null) {
                    // The body is drained before throwing so the pooled connection can go back to
                    // the connection manager.
                    entity.consumeContent();
                }
                throw new IOException("Unexpected HTTP status " + statusCode + " for " + imageUri);
            }
            // BufferedHttpEntity reads a non-repeatable body fully into memory, so the returned
            // stream no longer depends on the open connection.
            return new BufferedHttpEntity(entity).getContent();
        }

    }
}
