/*
 * Builds a full-screen grey overlay that shows one ad slot's image, scaled by ratio and centered,
 * plus an exit button in the top right corner. The slot is looked up by id in the given list, and
 * its bitmap is loaded on the calling thread when it is not yet held. Tapping either the image or
 * the exit button calls activity.RemoveBigAd; the image tap then also opens the slot's link.
 */
package com.sytera.dynamicads;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sytera.girlsgames.AVUnityActivity;
import com.sytera.utility.AVUtility;
import com.girlsgames123.eastercare.R;

import java.util.ArrayList;

public class BigAd extends RelativeLayout {

	public static boolean UsingAmazonLink = false;
	
	public BigAd(final AVUnityActivity activity, LinearLayout ll, float ratio, ArrayList<DynamicAdData> ads, String adToShow) {
		super(activity.getApplicationContext());

		this.setGravity(Gravity.RIGHT | Gravity.TOP);
		
		LinearLayout l = new LinearLayout(activity.getApplicationContext());
		
		//grey back
		this.setBackgroundColor(activity.getApplicationContext().getResources().getColor(R.color.advertmistygrey));
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		this.setLayoutParams(params);

		l.setLayoutParams(params);
		l.setGravity(Gravity.CENTER);
		this.addView(l);
		LinearLayout ad = new LinearLayout(activity.getApplicationContext());
		
		DynamicAdData ada;
		// The loop does not stop at a match, so with duplicate slot ids the last active one that
		// has a bitmap sets the image.
		if(ads != null) {
			for(int adcount = 0; adcount < ads.size(); adcount++) {
				ada = ads.get(adcount);
				if(ada.slotid.equals(adToShow)) {
					if(ada.getActive()) {
						if(ada.bm == null) {
							// Reads the cached file or downloads the image before the view is
							// built. If this still yields no bitmap, the ad stays an empty view
							// with no click handler.
							ada.LoadImageInSameThread();
						}
						if(ada.bm != null) {
							ad.setBackgroundDrawable(new BitmapDrawable(ada.bm));
							
							
							final DynamicAdData ad_to_click = ada;
							ad.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									activity.RemoveBigAd();
									Intent marketPlaceIntent;
									if(ad_to_click.adurl.startsWith("http://") || ad_to_click.adurl.startsWith("https://")) {
										marketPlaceIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad_to_click.adurl));
									} else {
										
										if(UsingAmazonLink)
										{
											marketPlaceIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + ad_to_click.adurl));
										} else
										{
											marketPlaceIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ad_to_click.adurl));
										}
									}
									activity.startActivity(marketPlaceIntent);
								}
							});
							
							// A 400x300 bitmap with ratio 0.5 gets a 200x150 view.
							RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)(ada.bm.getWidth() * ratio), (int)(ada.bm.getHeight() * ratio));
							
							ad.setLayoutParams(params2);
						}
					}
					
				} 
					
			}
		} else {
			// With a null list, the ad area stays empty, as for an inactive slot.
			AVUtility.DebugOut("BigAd", "LOLWTFBBQ ads === null bitches!!!11110ne");
		}
			
			l.addView(ad);
			
			
			LinearLayout exitBtn = new LinearLayout(activity.getApplicationContext());
			exitBtn.setBackgroundResource(R.drawable.back_inactive);
			
			// With ratio 0.5 the button is 34 pixels square with 10-pixel margins.
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int)(68f * ratio), (int)(68f * ratio));
			params3.rightMargin = (int)(20f * ratio);
			params3.leftMargin = (int)(20f * ratio);
			params3.topMargin = (int)(20f * ratio);
			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			exitBtn.setLayoutParams(params3);
			
			exitBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.RemoveBigAd();
				}
			});
			
			this.addView(exitBtn);
			
	}
	
	
}
