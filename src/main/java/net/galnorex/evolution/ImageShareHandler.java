/*
 * Handles a screen capture saved at a given path: it registers the file with the media scanner,
 * then opens a share chooser for it or shows a saved-message toast. It also chooses the album
 * directory for captures, creating it on demand and caching it in a static field for all
 * instances.
 */
package net.galnorex.evolution;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class ImageShareHandler {
	private Activity activity;
	private static File albumDirectory = null;
	private static final String IMAGE_ALBUM_NAME = "ErasOfAlchemy";
	
	public ImageShareHandler(Activity activity)
	{
		this.activity = activity;
	}

	public void onScreencapComplete(final String imagePath, final boolean shareImage) {
		
		// The gallery scan runs whether or not the image is shared.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				galleryAddPic(imagePath);
				
				if(shareImage)
				{
					share(imagePath);
				}
				else
				{
			        ActivityUtil.toastMessage(activity, R.string.captureSaveMessage, false);
				}
			}
		});		
	}
	
	private void share(String imagePath)
	{
		// Shares the PNG as a file URI attached as the stream, with text and subject from
		// resources, inside a chooser.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getText(R.string.captureShareText));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getText(R.string.captureShareSubject));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.setType("image/png");
        
        Uri screenshotUri = Uri.fromFile(new File(imagePath));
        shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        
        Intent chooserIntent = Intent.createChooser(shareIntent, activity.getText(R.string.captureShareChooserTitle));
        activity.startActivity(chooserIntent);
	}
	
	private void galleryAddPic(String imagePath)
	{
        // Asks the media scanner to index the file so it appears in gallery apps.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imagePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
	}

	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Returns the album path with a trailing separator, for example ".../Pictures/ErasOfAlchemy"
	 * becomes ".../Pictures/ErasOfAlchemy/", or null when storage is unwritable and the fallback
	 * is not allowed, or when the directory cannot be created.
	 */
	public static String getAlbumStorageDirPath(boolean isAllowedToWriteToMntMedia)
	{
		String result = null;
		
	    File absoluteDir = null;
	    
	    if(isExternalStorageWritable())
	    {
	    	File storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	        absoluteDir = getAlbumStorageDir(storagePath);
	    }
	    else
	    {
	    	if(isAllowedToWriteToMntMedia)
	    	{
	    		// Fallback location when external storage is not writable
	    		File storagePath = new File("/mnt/media/Pictures/");
	    		absoluteDir = getAlbumStorageDir(storagePath);
	    	}
	    }
	    
	    if(absoluteDir != null)
	    {
	    	result = absoluteDir.getAbsolutePath();
	    	if(!result.endsWith(File.separator))
	    	{
	    		result += File.separator;
	    	}
	    }
	    
	    return result;
	}

	/* Create album storage directory if it doesn't already exist */
	private static File getAlbumStorageDir(File storagePath) {	        
	    File result = null;
	    
	    // A cached directory is returned whatever storagePath is passed, so the first successful
	    // call fixes the location for the life of the process.
	    if(albumDirectory != null)
	    {
	    	result = albumDirectory;
	    }
	    else
	    {
		    // This local variable shadows the static cache, which is assigned explicitly below.
		    File albumDirectory = new File(storagePath, IMAGE_ALBUM_NAME);
		    if(!albumDirectory.exists()) {
		        if(!albumDirectory.mkdirs()) {
		        	// A failed mkdirs caches null, so the next call tries again.
		        	albumDirectory = null;
		        }
		    }
	        ImageShareHandler.albumDirectory = albumDirectory;
		    result = albumDirectory;
	    }

	    return result;
	}
}
