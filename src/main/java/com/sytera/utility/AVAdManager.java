/*
 * Loads a list of dynamic adverts and shows or removes a single big ad view. Each constructor
 * starts a background task that reads stored ads from AVDynamicAdvertManager and, at most once a
 * day when online, parses an XML feed into it before loading every ad's image. showBigAdvert and
 * RemoveBigAd only record their arguments and post messages. Two handlers then add or remove the
 * BigAd view on the thread that built this manager. The shared ad field allows at most one big ad
 * at a time.
 */
package com.sytera.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.sytera.dynamicads.AVDynamicAdvertManager;
import com.sytera.dynamicads.BigAd;
import com.sytera.dynamicads.DynamicAdData;
import com.sytera.girlsgames.AVUnityActivity;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AVAdManager {

	private AVUnityActivity m_MainActivity;

	private AVDynamicAdvertManager adDatabase;
	private ArrayList<DynamicAdData> ads;

	private BigAd ad;
	private LinearLayout bigAdLayout;

	private String adToShow;

	private String m_AdXmlUrl;
	private final String XML_URL = "http://ads.example/a/ad/50025/true";

	public AVAdManager(AVUnityActivity activity)
	{
		m_MainActivity = activity;
		m_AdXmlUrl = XML_URL;
		loadDynamicAds();

	}

	public AVAdManager(AVUnityActivity activity, String adUrl)
	{
		m_MainActivity = activity;
		m_AdXmlUrl = adUrl;
		loadDynamicAds();

	}

	/**
	 * A call while an ad is already shown only overwrites adToShow and bigAdLayout; the handler
	 * then leaves the existing view in place.
	 */
	public void showBigAdvert(String adSlot, LinearLayout layout)
	{
		adToShow = adSlot;

		bigAdLayout = layout;
		Message m = bigAdHandler.obtainMessage();
		bigAdHandler.sendMessage(m);

	}

	public void RemoveBigAd()
	{
		AVUtility.DebugOut("AVAdManager", "Starting handler to remove big ad");
		Message m = bigAdRemover.obtainMessage();
		bigAdRemover.sendMessage(m);

	}

	/**
	 * Created with the no-argument Handler constructor, so it uses the looper of the thread that
	 * constructs this manager, and all view changes happen there.
	 */
	private Handler bigAdHandler = new Handler()
	{
		public void handleMessage(Message m)
		{
			AVUtility.DebugOut("AVAdManager", "ADS = "+ads);
			if(ad == null)
			{
				DisplayMetrics dm = new DisplayMetrics();
				m_MainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				int ht = dm.heightPixels;
				// Scales against an 800-pixel reference height; for example, a 1200-pixel display
				// gives 1200/800 = 1.5.
				float heightRatio = (float)ht/800;
				ad = new BigAd(m_MainActivity, bigAdLayout, heightRatio, ads, adToShow);
				AVUtility.DebugOut("AVAdManager", "Creating advert: "+ad.hashCode());
				bigAdLayout.addView(ad);
			}else
			{
				AVUtility.DebugOut("AVAdManager", "Ad was NOT null");
			}
		}
	};

	private Handler bigAdRemover = new Handler()
	{
		public void handleMessage(Message m)
		{
			// Setting ad to null after removal is what lets the next showBigAdvert build a fresh
			// BigAd.
			if(ad != null)
			{
				AVUtility.DebugOut("AVAdManager", "Removing advert: "+ad.hashCode());
				bigAdLayout.removeView(ad);
				ad = null;
			}else
			{
				AVUtility.DebugOut("AVAdManager", "Ad was null so not removing");
			}
		}
	};

	private void loadDynamicAds()
	{
		new GetAds().execute();
	}

	private class GetAds extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... arg0) {
			GetAdsNew();
			return null;
		}

		protected void onPostExecute(Object result){ }
	}

	/**
	 * Runs on the AsyncTask worker thread, so the network fetch and image loading stay off the
	 * caller's thread.
	 */
	private void GetAdsNew()
	{
		adDatabase = new AVDynamicAdvertManager(m_MainActivity);
		// a copy, so that the update below does not change the list a big ad reads meanwhile
		ads = new ArrayList<DynamicAdData>(adDatabase.getAds());
		AVUtility.DebugOut("AVAdManager", "Before ads updaterd ADS = "+ads);
		SharedPreferences settings = m_MainActivity.getSharedPreferences("AVAds2", Context.MODE_PRIVATE);
		// The default of 0 makes a first run always due for an update, because 0 plus one day is
		// earlier than the current time.
		long lastUpdate = settings.getLong("last update", 0);
		long time = System.currentTimeMillis();
		long updateTime = DateUtils.DAY_IN_MILLIS;
		AVUtility.DebugOut("AVAdManager", "DynamicAdData UPDATE cheching stuffs");
		// refresh the ad list from the server at most once a day
		if(m_MainActivity.isOnline() && (lastUpdate + updateTime < time))
		{
			// The timestamp is saved before the download, so a failed fetch still waits a full day
			// before the next try.
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("last update", time);
			editor.commit();
			AVUtility.DebugOut("AVAdManager", "DynamicAdData STARTING UPDATE");

			try {
				URL url = new URL(m_AdXmlUrl);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setExpandEntityReferences(false);
				try {
					// Where the parser supports this feature, documents with a DOCTYPE are
					// rejected; otherwise the exception is ignored and parsing goes on without it.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// parser does not support this feature
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new InputSource(url.openStream()));
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("ad");
				for(int i = 0; i < nodeList.getLength(); i++)
				{
					AVUtility.DebugOut("AVAdManager", "DynamicAdData TESTING NODE");
					// A missing attribute makes getNamedItem return null, and bad numbers fail in
					// parsing; either throws into the outer catch, ending the loop while ads added
					// earlier stay in the database.
					NamedNodeMap atts = nodeList.item(i).getAttributes();
					int updatetime = Integer.parseInt(atts.getNamedItem("updatetime").getTextContent());
					String slotid = atts.getNamedItem("slotid").getTextContent();
					String adurl = atts.getNamedItem("adurl").getTextContent();
					String imgurl = atts.getNamedItem("imgurl").getTextContent();
					// hd is set only for the exact text "true" and active only for "1"; any other
					// value counts as false.
					boolean hd = atts.getNamedItem("hd").getTextContent().equals("true");
					float x = Float.parseFloat(atts.getNamedItem("x").getTextContent());
					float y = Float.parseFloat(atts.getNamedItem("y").getTextContent());
					boolean active = atts.getNamedItem("active").getTextContent().equals("1");
					DynamicAdData ad = new DynamicAdData(m_MainActivity);
					ad.updatetime = updatetime;
					ad.slotid = slotid;
					ad.adurl = adurl;
					ad.imgurl = imgurl;
					ad.hd = hd;
					ad.x = x;
					ad.y = y;
					ad.setActive(active);
					adDatabase.addAd(ad);
				}


			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs whether or not parsing succeeded, replacing the copy with the database's own
			// list.
			ads = adDatabase.getAds();
			AVUtility.DebugOut("AVAdManager", "After ads updated ADS = "+ads);

		}

		// Images load on this background thread for whichever list is current, cached or freshly
		// updated.
		for(int i = 0; i < ads.size(); i++)
		{
			AVUtility.DebugOut("AVAdManager", "loading dynamic ad image");
			ads.get(i).LoadImageInSameThread();
		}

	}
}
