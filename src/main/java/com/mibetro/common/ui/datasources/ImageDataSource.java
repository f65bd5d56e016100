/*
 * Loads an image from a Uri into a downscaled, rotated Bitmap. Each load creates a new holder for
 * the Uri, reads the raw bytes through it, reads the orientation, and calls getResizedBitmap. That
 * method decodes the bounds only, picks a power-of-two sample size that keeps the image at or
 * under two megapixels, decodes the pixels, then rotates if needed. Only the Uri is parcelled and
 * the source uses ReLoadAfterRestore, so after a restore the bitmap is decoded again.
 */
package com.mibetro.common.ui.datasources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.mibetro.common.Log;
import com.mibetro.common.UserFriendlyException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.utils.tools.ImageTools;
import com.mibetro.corrigonet.R;

public class ImageDataSource extends AbstractDataSource<ImageDataSource.DataHolder> {
	public static final String INTENT_IMAGE_URI = "imageUri";
	/**
	 * 2,097,152 pixels, the upper limit calculateScale sizes the decoded image against.
	 */
	private static final int TWO_MEGA_PIXELS = 1024 * 1024 * 2;
	private static final int ROTATION_DEGREE = 90;
	private final Uri _imageUri;
	
	/**
	 * Prefers the intent's data Uri and falls back to the imageUri extra when there is none.
	 */
	public static Uri getImageUri(Intent intent) {
		return intent.getData() != null ? intent.getData() : (Uri) intent.getParcelableExtra(ImageDataSource.INTENT_IMAGE_URI);
	}
	
	public ImageDataSource(Uri imageUri, Activity activity) { 
		super(PersistIsLoadedState.ReLoadAfterRestore);
		_imageUri = imageUri;
	}

	private ImageDataSource(ParcelReader in) {
		super(in);
		_imageUri = (Uri) in.readParcelable();
	}

	@Override public void writeToParcel(ParcelWriter dest) {
		super.writeToParcel(dest);
		dest.writeParcelable(_imageUri, 0);
	}

	@Override
	protected DataHolder loadDataImpl(DataHolder oldDataHolder, boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
		Context androidContext = loadingContext.getAndroidContext();
		// A new holder is built on every load, so oldDataHolder and forceRefresh do not change the
		// result, and setDataHolder's identity check always passes.
		DataHolder newDataHolder = createEmptyDataHolder();
		
		byte[] imageBytes = newDataHolder.getImageBytes(androidContext);
		final int imageOrientation = ImageTools.getImageOrientation(androidContext, _imageUri);
		Bitmap bitmap = getResizedBitmap(imageBytes, imageOrientation);
		newDataHolder.setBitmap(bitmap);
		
		return newDataHolder;
	}
	
	@Override
	protected DataHolder createEmptyDataHolder() {
		return new DataHolder(_imageUri);
	}

	private Bitmap getResizedBitmap(byte[] imageBytes, int imageOrientation) throws UserFriendlyException {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixel memory.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, bmOptions);
    	Log.d(TAG, "Image size = " + bmOptions.outWidth + "x" + bmOptions.outHeight + " = " + bmOptions.outWidth * bmOptions.outHeight);

        // A negative size means the bytes could not be decoded, so a user-facing read error is
        // raised instead.
        if (bmOptions.outWidth < 0 || bmOptions.outHeight < 0) {
        	throw new UserFriendlyException(LS.fromResId(R.string.Image_Error_Msg_FailedReadGeneric));
        }
        
        int scaleFactor = calculateScale(bmOptions.outWidth, bmOptions.outHeight);
        Log.d(TAG, "Scale = " + scaleFactor);
        if (scaleFactor > 1) {
        	bmOptions.inSampleSize = scaleFactor;
        }
        
        // Second pass decodes the pixels at the chosen sample size.
        bmOptions.inJustDecodeBounds = false;
        
        Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, bmOptions);
    	Log.d(TAG, "Image size = " + bmp.getWidth() + "x" + bmp.getHeight() + " = " + (bmp.getWidth() * bmp.getHeight()));
      	
        // Only the 180, 90 and 270 codes set a rotation; any other positive code keeps the
        // identity matrix but still makes a new bitmap.
        if (imageOrientation > 0) {
        	Matrix matrix = new Matrix();
        	switch (imageOrientation) {
		    	case ExifInterface.ORIENTATION_ROTATE_180:
		    		matrix.setRotate(ROTATION_DEGREE * 2);
		    		break;
		    	case ExifInterface.ORIENTATION_ROTATE_90:
			    	matrix.setRotate(ROTATION_DEGREE);
			    	break;
			    case ExifInterface.ORIENTATION_ROTATE_270:
			    	// 270 degrees clockwise is applied as -90.
			    	matrix.setRotate(-ROTATION_DEGREE);
			    	break;
		    }
        	Log.d(TAG, "Rotating image");
        	bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }
                
        return bmp;
	}

	private static int calculateScale(int originalWidth, int originalHeight) {
		int scale = 1;
		// Halving each side divides the pixel count by four. Example: 4000x3000 is 12,000,000
		// pixels; at scale 2 it is 2000x1500, 3,000,000, still over the limit; at scale 4 it is
		// 1000x750, 750,000, so 4 is returned.
		while ((double) originalWidth / scale * ((double) originalHeight / scale) > TWO_MEGA_PIXELS) {
			scale *= 2;
		}
		
		return scale;
	}
	
	/**
	 * Holds the source Uri and the decoded bitmap; only the base fields and the Uri are parcelled,
	 * so the bitmap lives in memory only.
	 */
	public static class DataHolder extends AbstractDataHolder implements MibetroParcelable {
		private final Uri _imageUri;
		private Bitmap _bitmap;
		
		public DataHolder(Uri imageUri) {
			_imageUri = imageUri;
		}
		
		public DataHolder(DataHolder oldDataHolder) {
			super(oldDataHolder);
			// Takes the Uri from a parcel round trip of the old holder; the bitmap is not carried
			// into the copy.
			DataHolder dataHolderClone = getDataHolderClone(oldDataHolder);
			_imageUri = dataHolderClone._imageUri;
		}
		
		/**
		 * Reads the base fields, then the Uri, in the same order as writeToParcel.
		 */
		public DataHolder(ParcelReader in) {
			super(in);
			_imageUri = (Uri) in.readParcelable();
		}
		
		@Override public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeParcelable(_imageUri, 0);
		}

		public Bitmap getBitmap() {
			return _bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			_bitmap = bitmap;
		}

		public byte[] getImageBytes(Context context) throws Exception {
			return ImageTools.getImageBytes(context, _imageUri);
		}
	}
}
