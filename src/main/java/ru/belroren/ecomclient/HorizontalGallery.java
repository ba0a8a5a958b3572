package ru.belroren.ecomclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

/**
 * A horizontal strip of image thumbnails. A tap on a thumbnail reports its link to the callback.
 * Links are server URLs (loaded through Universal Image Loader's disk cache) or file paths.
 */
public class HorizontalGallery extends HorizontalScrollView {

	public interface OnImageSelectedListener {
		void onImageSelected(String fName);
	}

	private static final DisplayImageOptions CACHE_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	private final LinearLayout mStrip;
	private OnImageSelectedListener mCallBack;
	/** The link asked for last; only its download reports the image again. */
	private String mSelected;

	public HorizontalGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStrip = new LinearLayout(context);
		mStrip.setOrientation(LinearLayout.HORIZONTAL);
		addView(mStrip);
	}

	public void setCallBack(OnImageSelectedListener callBack) {
		mCallBack = callBack;
	}

	@Override
	public void removeAllViews() {
		mStrip.removeAllViews();
	}

	public void add(final String fileName) {
		int size = (int) (80 * getResources().getDisplayMetrics().density);
		ImageView imageView = new ImageView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(4, 4, 4, 4);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallBack != null) {
					mCallBack.onImageSelected(fileName);
				}
			}
		});
		mStrip.addView(imageView);
		ImageLoader.getInstance().displayImage(fileName, imageView, CACHE_OPTIONS);
	}

	/**
	 * Decodes the image scaled down to about reqWidth x reqHeight (the screen size when they are 0).
	 * A URL not yet in the disk cache gives null; it is downloaded and, if still the one asked for
	 * last, reported to the callback again.
	 */
	public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {
		mSelected = path;
		if (path.startsWith("http://") || path.startsWith("https://")) {
			File file = DiskCacheUtils.findInCache(path, ImageLoader.getInstance().getDiskCache());
			if (file == null) {
				ImageLoader.getInstance().loadImage(path, CACHE_OPTIONS, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (imageUri.equals(mSelected) && mCallBack != null
								&& DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache()) != null) {
							mCallBack.onImageSelected(imageUri);
						}
					}
				});
				return null;
			}
			path = file.getAbsolutePath();
		}
		if (reqWidth <= 0 || reqHeight <= 0) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			reqWidth = metrics.widthPixels;
			reqHeight = metrics.heightPixels;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
