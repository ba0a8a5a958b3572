/*
 * Shows the photos of one goods item. A CursorLoader queries GoodsImage rows whose goods_id
 * matches the id taken from saved state or the arguments. The "link" of each row goes into the
 * HorizontalGallery, and the first one is drawn into the large ImageView. The gallery reports
 * thumbnail picks back through onImageSelected, so one method draws both the first picture and
 * later picks. The progress bar stands in for the image view while the loader runs.
 */
package ru.belroren.ecomclient;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ru.belroren.ecomclientdata.GoodsImage;

public class GoodsPhotoFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, HorizontalGallery.OnImageSelectedListener {
	private static final String TAG = "GoodsPhotoFragment";
	private static final int PHOTO_LOADER = 1;
	
	/**
	 * Only selection argument of the photo query; kept in saved state so the same goods item is
	 * shown after recreation.
	 */
	private String mGoodsId = null;
	HorizontalGallery myGallery;
	private ImageView mImageView;
	private ProgressBar mProgress;


    public GoodsPhotoFragment() {}    

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		if(savedInstanceState!=null) {
			mGoodsId = savedInstanceState.getString("goods_id");
		} else {
			mGoodsId = getArguments().getString("goods_id");
		}
        View v = inflater.inflate(R.layout.goods_photo, container, false);
        myGallery = (HorizontalGallery)v.findViewById(R.id.mygallery);
        // Routes thumbnail picks to onImageSelected.
        myGallery.setCallBack(this);
        mImageView = (ImageView)v.findViewById(R.id.imageViewPhoto);
        mProgress = (ProgressBar)v.findViewById(R.id.progress);
        return v;
    }

    
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mGoodsId!=null) {
			outState.putString("goods_id", mGoodsId);
		}
	}


	public void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
		
		// initLoader reuses a loader that already exists under this id and redelivers its last
		// result instead of querying again.
		getLoaderManager().initLoader(PHOTO_LOADER, null, this);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cl = null;
		switch(id) {
			case PHOTO_LOADER: {
				// Spinner shown and image hidden until onLoadFinished reverses both.
				mProgress.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.GONE);
				
				String [] projection = new String []  {"*"};
		        String selection =  GoodsImage.addPrefix("goods_id") + "=?";
				String [] selectionArg = { mGoodsId };
		        cl = new CursorLoader(getActivity(), GoodsImage.CONTENT_URI, projection, selection, selectionArg, null);
		      }
		}
		return cl;
	}
	
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch(loader.getId()) {
			case PHOTO_LOADER: {
				// Clears thumbnails from an earlier load so a reload does not add them twice.
				myGallery.removeAllViews();
				// The first row's link becomes the large picture, and the loop then starts from
				// that same row so it is also in the gallery. An empty cursor leaves the gallery
				// empty and the picture unchanged.
				if(cursor.moveToFirst()) {
					onImageSelected(cursor.getString(cursor.getColumnIndex("link")));
					do {
						String fileName = cursor.getString(cursor.getColumnIndex("link"));
						myGallery.add(fileName);
					} while(cursor.moveToNext());
				}
				mProgress.setVisibility(View.GONE);
				mImageView.setVisibility(View.VISIBLE);
			 }
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}	
	
	@Override
	public void onImageSelected(String fName) {
		// Decodes at the image view's current width and height, so the bitmap fits the view as
		// laid out at that moment.
		Bitmap bm = myGallery.decodeSampledBitmapFromUri(fName, mImageView.getWidth(), mImageView.getHeight());
		mImageView.setImageBitmap(bm);
	}

}
