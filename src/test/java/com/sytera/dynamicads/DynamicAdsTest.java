/*
 * Checks the dynamic-ads store, image cache and web request helper against a local AdServer, with
 * AsyncTasks forced to run inline. Each test gets a fresh server holding a 40 x 30 PNG and a bare
 * Robolectric activity whose files directory holds the cache.
 */
package com.sytera.dynamicads;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class DynamicAdsTest {

	private AdServer server;
	private Activity activity;

	@Before
	public void serve() throws Exception {
		// Runs AsyncTask work on the calling thread, so loads finish before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		server = new AdServer();
		server.putImage("/img.png", 40, 30);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		server.http.stop(0);
	}

	/**
	 * Builds an inactive slot1 ad whose image points at the server, with the update time as the
	 * only varying field.
	 */
	private DynamicAdData ad(int updatetime) {
		DynamicAdData ad = new DynamicAdData(activity);
		ad.slotid = "slot1";
		ad.updatetime = updatetime;
		ad.adurl = "com.example.game";
		ad.imgurl = server.url("/img.png");
		ad.hd = true;
		ad.x = 1.5f;
		ad.y = 2.5f;
		ad.setActive(false);
		return ad;
	}

	@Test
	public void storeAddsReplacesKeepsAndDeletesSlots() {
		AVDynamicAdvertManager store = new AVDynamicAdvertManager(activity);
		DynamicAdData first = ad(1);
		store.addAd(first);
		first.LoadImageInSameThread();

		// A second manager reads the same store, which shows that addAd persisted every field.
		DynamicAdData read = new AVDynamicAdvertManager(activity).getAds().get(0);
		assertEquals("slot1 1 com.example.game " + server.url("/img.png") + " true 1.5 2.5 false",
				read.slotid + " " + read.updatetime + " " + read.adurl + " " + read.imgurl + " " + read.hd + " " + read.x + " " + read.y + " " + read.getActive());

		// Adding an ad with the same update time keeps the existing instance.
		store.addAd(ad(1));
		assertSame(first, store.getAds().get(0));
		DynamicAdData newer = ad(2);
		store.addAd(newer);
		assertEquals(1, store.getAds().size());
		assertSame(newer, store.getAds().get(0));
		newer.LoadImageInSameThread();
		// Two requests in all: the newer update time makes its image download again instead of
		// coming from the cache.
		assertEquals(2, server.requests.get());
		assertNotNull(newer.bm);

		store.deleteAllAds();
		assertTrue(store.getAds().isEmpty());
		// Deletion is persisted too, since a fresh manager finds nothing.
		assertTrue(new AVDynamicAdvertManager(activity).getAds().isEmpty());
	}

	@Test
	public void imagesDownloadOnceThenLoadFromTheCache() {
		DynamicAdData downloaded = ad(1);
		downloaded.LoadImageInSameThread();
		assertEquals(40, downloaded.bm.getWidth());
		// The downloaded image is cached in the files directory under the slot id.
		assertTrue(new File(activity.getFilesDir(), "slot1").exists());

		DynamicAdData cached = ad(1);
		cached.LoadImageInSameThread();
		assertEquals(30, cached.bm.getHeight());
		DynamicAdData threaded = ad(1);
		threaded.LoadImageInThread();
		assertNotNull(threaded.bm);
		// Three loads but one request: both later loads, the threaded one included, read the
		// cached file.
		assertEquals(1, server.requests.get());
	}

	@Test
	public void sendRequestReturnsTheBodyOrNothing() throws Exception {
		server.files.put("/hello", "hello".getBytes());
		assertEquals("hello", WebAccess.sendRequest(null, server.url("/hello")));
		int closed;
		// Binding and closing a socket leaves a port with no listener, so the request fails and
		// sendRequest must return an empty string.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		assertEquals("", WebAccess.sendRequest(null, "http://127.0.0.1:" + closed + "/"));
	}

}
