/*
 * Holds one ad slot's settings and its image, and loads that image either from a private file
 * named after the slot id or from imgurl. LoadImageInSameThread runs the load on the caller's
 * thread, while LoadImageInThread runs it on an AsyncTask; both end in LoadImage, which fills bm.
 * A downloaded image is saved as PNG under the slot id, so later loads can read it from disk.
 */
package com.sytera.dynamicads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.sytera.utility.AVUtility;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DynamicAdData {

	//------------VARIABLES----------
	private final Activity activity;
	/**
	 * Set by the manager when a stored slot gets a new updatetime. While it is true, each load
	 * deletes the cached file and downloads the image again.
	 */
	private boolean m_Updated = false;
	private boolean active = true;
	public boolean loaded = false;
	//-------------------------------
	
	public String slotid;
	public int updatetime;
	public float x, y;
	public boolean hd;
	public String adurl;
	public String imgurl;
	public ImageView img;
	public Bitmap bm;
	
	//---CONSTRUCTOR---
	public DynamicAdData(Activity a) {
		activity = a;
	}
	//-----------------
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(slotid).append(" target = ").append(adurl);
		return b.toString();
	}
	
	public void LoadImageInSameThread() {
		LoadImage();
	}
	public void LoadImageInThread() {
		ImageHolder ih = new ImageHolder();
		ih.execute();
	}
	/**
	 * The download at the end is reached when the slot is updated, when no cache file exists, or
	 * when bm is already set. A cache file that fails to decode leaves bm null without a download.
	 */
	private  void LoadImage() {
		//download the image
		if(m_Updated) {
			activity.deleteFile(slotid);
		} else 
		if(bm == null){
			try (FileInputStream fis = activity.openFileInput(slotid)) {
				BufferedInputStream buf = new BufferedInputStream(fis);
				bm = BitmapFactory.decodeStream(buf);
				return;
			} catch (FileNotFoundException e) {
				//file not found so we will continue and
				//download file from url.
			} catch (IOException e) {
				// closing the file failed after it was read
				return;
			}
		}
		DownloadImageToFile(imgurl, slotid);
	}
	
	private void DownloadImageToFile(String in, String out) {
		try {
			URL url = new URL(in);
			URLConnection connection = url.openConnection();
			connection.setUseCaches(true);
			// Decodes from a new stream, so the connection configured above is not the one
			// read. If decoding yields null, nothing is cached.
			try (InputStream is = url.openStream()) {
				bm = BitmapFactory.decodeStream(is);
			}
			if(bm == null) return;

			OutputStream os = activity.openFileOutput(out, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality value 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();  
			os.close();
			
		}

		catch (Exception e) {
			AVUtility.DebugOut("AVDynamicAdvertManager", "Error downloading image: " + e.getMessage());
		}
	}

	/**
	 * onPostExecute does nothing, so callers can only see that loading has finished by checking
	 * bm.
	 */
	private class ImageHolder extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
			LoadImage();
			return null;
		}

		@Override
        protected void onPostExecute(Void unused) {
			
        }
		
	}
	
	public void setUpdated(boolean b) {
		m_Updated = b;
	}
	public void setActive(boolean act) {
		active = act;
	}
	public boolean getActive() {
		return active;
	}
	
}
