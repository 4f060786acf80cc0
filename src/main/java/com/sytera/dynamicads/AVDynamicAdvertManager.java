/*
 * Keeps a list of ad slot records in step with a private SharedPreferences store named
 * AVDynamicAdverts, holding one string per slot id. The constructor rebuilds the records from the
 * store, addAd merges one record and writes its string back, and deleteAllAds empties both. The
 * string built in addAd is the one the constructor parses, so their keys must change together.
 */
package com.sytera.dynamicads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.sytera.utility.AVUtility;

import java.util.ArrayList;
import java.util.Map;

public class AVDynamicAdvertManager {

	
	//-----VARIBLES-----
	private ArrayList<DynamicAdData> ads;
	private final SharedPreferences prefs;
	private SharedPreferences.Editor edit;
	
	
	public AVDynamicAdvertManager(Activity a) {
		ads = new ArrayList<DynamicAdData>(0);
		
		
		prefs = a.getSharedPreferences("AVDynamicAdverts", Context.MODE_PRIVATE);
		// Every entry is read as a string; a field missing from a value keeps the default of a new
		// DynamicAdData, so for example active stays true.
		Map<String,?> keys = prefs.getAll();
		for(Map.Entry<String,?> entry : keys.entrySet()){
	     
		     // Each stored value looks like "id=slot1,updatetime=3,...,active=true". Only a comma
		     // before a known key splits it, so a field may itself contain commas.
		     String[] s = prefs.getString(entry.getKey(), "").split(",(?=(updatetime|adurl|imgurl|hd|x|y|active)=)");
		     
		     DynamicAdData dad = new DynamicAdData(a);
		     for(int i = 0; i < s.length; i++) {
		    	 String val = s[i];
		    	 if(val.startsWith("id=")){
		    		 dad.slotid = val.substring(3);
		    	 } else
		    	 if(val.startsWith("updatetime=")){
		    		 dad.updatetime = Integer.parseInt(val.substring(11));
		    	 } else
		    	 if(val.startsWith("adurl=")){
		    		 dad.adurl = val.substring(6);
		    	 } else
		    	 if(val.startsWith("imgurl=")){
		    		 dad.imgurl = val.substring(7);
		    	 } else
		    	 if(val.startsWith("hd=")){
		    		 dad.hd = val.substring(3).equals("true");
		    	 } else
		    	 if(val.startsWith("x=")){
		    		 dad.x = Float.parseFloat(val.substring(2));
		    	 } else
		    	 if(val.startsWith("y=")){
		    		 dad.y = Float.parseFloat(val.substring(2));
		    	 } else
		    	 if(val.startsWith("active=")) {
		    		 dad.setActive(val.substring(7).equals("true"));
		    	 }
		     }
		     ads.add(dad);
		   }
		
	}
	
	/**
	 * A slot id not yet stored is appended to the list. A stored one replaces its list entry only
	 * when updatetime differs, and the replacement is flagged as updated so its next image load
	 * drops the cached file. The store is rewritten in every case.
	 */
	public void addAd(DynamicAdData data) {
		//check if the ad has a different update time to the current
		if(!prefs.contains(data.slotid)) {
			ads.add(data);
			AVUtility.DebugOut("AVDynamicAdvertManager", "DynamicAdData ADDING");
		} else {
			for(int i = 0; i < ads.size(); i++) {
				if(ads.get(i).slotid.equals(data.slotid)) {
					AVUtility.DebugOut("AVDynamicAdvertManager", "DynamicAdData EXISTS");
					if(ads.get(i).updatetime != data.updatetime) {
						AVUtility.DebugOut("AVDynamicAdvertManager", "DynamicAdData UPDATING");
						data.setUpdated(true);
						ads.remove(i);
						ads.add(data);
						// Ends the scan once the matching entry has been replaced.
						i = ads.size();
					}
				}
			}
		}
		
		edit = prefs.edit();
		// For slot s1 with updatetime 3 and x 1.5, this writes
		// "id=s1,updatetime=3,...,x=1.5,...,active=true", which the constructor splits back into
		// fields.
		edit.putString(data.slotid, new StringBuilder().append("id=").append(data.slotid).append(",")
		                                              .append("updatetime=").append(data.updatetime).append(",")
		                                              .append("adurl=").append(data.adurl).append(",")
		                                              .append("imgurl=").append(data.imgurl).append(",")
		                                              .append("hd=").append((data.hd ? "true" : "false")).append(",")
		                                              .append("x=").append(data.x).append(",")
		                                              .append("y=").append(data.y).append(",")
		                                              .append("active=").append((data.getActive() ? "true" : "false")).toString());
		// commit writes synchronously, so the entry is on disk before addAd returns.
		edit.commit();
	}
	
	/**
	 * The field gets a new list instead of being cleared, so a caller still holding the list from
	 * getAds keeps the old records.
	 */
	public void deleteAllAds() {
		ads = new ArrayList<DynamicAdData>(0);
		prefs.edit().clear().commit();
	}
	
	/**
	 * Returns the live list, so a caller's changes also change the manager's list.
	 */
	public ArrayList<DynamicAdData> getAds() {
		return ads;
	}
	
}
