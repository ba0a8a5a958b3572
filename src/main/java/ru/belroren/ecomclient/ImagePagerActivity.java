/*
 * Shows the image URLs from the intent as swipeable full-screen pages. onCreate reads the URL
 * array, hands it to the adapter and, on a fresh start only, jumps to the requested page. The
 * adapter builds one ImageView per page, adds it to the pager's container and returns that same
 * view as the page key. That is why isViewFromObject can compare by identity and destroyItem can
 * cast the key back to a View and remove it.
 */
package ru.belroren.ecomclient;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen pages of the image URLs in the String[] extra IMAGES, opened at the int extra
 * IMAGE_POSITION. Images load through Universal Image Loader.
 */
public class ImagePagerActivity extends Activity {

	/**
	 * Both keys are plain string literals, so a starting intent must put the URLs and the position
	 * under exactly these strings.
	 */
	private static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
	private static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);

		String[] imageUrls = getIntent().getStringArrayExtra(IMAGES);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		// After a restart the pager restores its own page.
		if (savedInstanceState == null) {
			// With no IMAGE_POSITION extra the default 0 opens the first page.
			pager.setCurrentItem(getIntent().getIntExtra(IMAGE_POSITION, 0));
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private final String[] mImages;

		ImagePagerAdapter(String[] images) {
			mImages = images;
		}

		@Override
		public int getCount() {
			return mImages.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The view is added to the container here, and destroyItem removes it again, so only
			// the pages the pager keeps alive hold views.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(mImages[position], imageView);
			// Returning the view itself as the page object is what lets isViewFromObject use
			// identity and destroyItem cast it back.
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
