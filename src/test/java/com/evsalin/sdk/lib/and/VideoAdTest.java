/*
 * Tests the video ad path end to end under Robolectric. videoAd registers a zone's ad answer with
 * the test server, play fetches it through an EvsalinView and fires the surface callbacks, and
 * each test then checks the player's data source, the cached file, tracker hits, layout or the
 * controls. The @Before hook fixes the decoder's answers so that playback timing and sources are
 * predictable. Time moves only when advance idles the main looper. Every view made through view()
 * is destroyed after the test.
 */
package com.evsalin.sdk.lib.and;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/** Video ads fetched from the stand-in server and played by EvsalinVideoView. */
public class VideoAdTest extends AdTestBase {

	/**
	 * videoAd gives each name its own tracker URL /track/<name>, and reportsEachEventToItsTrackers
	 * expects exactly one hit for each name.
	 */
	static final String[] EVENTS = {"impression", "start", "firstquartile", "midpoint", "thirdquartile", "complete", "pause", "resume"};
	/**
	 * Used where a download must fail: preloading then falls back to streaming this URL, and an
	 * external video reports noad.
	 */
	static final String DOWN = "http://127.0.0.1:1/gone.mp4"; // nothing listens there

	/**
	 * Filled by the view override and emptied of playback by destroyViews. Views that the static
	 * helpers make for another AdTestBase subclass are not recorded here.
	 */
	private final List<EvsalinView> views = new ArrayList<EvsalinView>();

	/**
	 * Records the view before returning it, so that destroyViews can end its playback even when
	 * the test fails midway.
	 */
	@Override
	protected EvsalinView view(String zone, int adType) {
		EvsalinView view = super.view(zone, adType);
		views.add(view);
		return view;
	}

	/** Ends playback as an app's onDestroy does, so no tracker outlives the test. */
	@After
	public void destroyViews() {
		for (EvsalinView view : views) {
			view.destroy();
		}
	}

	@Before
	public void device() {
		// The device's decoder: every source lasts 4 s; a descriptor reads as its file's bytes.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(4000, 0));
		// A source opened from a descriptor becomes "fd:" followed by the file's bytes, so
		// playsCachedFileFromDisk can tell a played disk file from a streamed URL.
		DataSource.setFileDescriptorTransform((fd, off) -> {
			try {
				return "fd:" + new String(new FileInputStream(fd).readAllBytes());
			} catch (Exception e) {
				// The lambda cannot throw a checked exception, so a read failure is rethrown
				// unchecked.
				throw new RuntimeException(e);
			}
		});
	}

	/** Serves bytes at /files/name and lists a video ad for the zone playing them. */
	static String videoAd(AdTestBase test, String zone, String url, String extra) throws Exception {
		// The served body is the zone name itself, so a cached copy of zone "s1" must read back as
		// "s1".
		test.server.file("/files/" + zone + ".mp4", zone.getBytes());
		StringBuilder trackers = new StringBuilder();
		for (String event : EVENTS) {
			// Builds one JSON member per event and puts a comma before every member but the first,
			// e.g. "impression":["<server>/track/impression"].
			trackers.append(trackers.length() > 0 ? "," : "").append('"').append(event).append("\":[\"").append(test.server.url("/track/" + event)).append("\"]");
		}
		// Ad type 2 is the video type used throughout. extra is inserted after the eventtrackers
		// object, so it must start with a comma; an empty extra adds nothing.
		test.serve(zone, 2, "{\"rendertype\":\"video\",\"bannerurl\":\"" + url + "\",\"clickurl\":\"" + test.server.url("/landing")
				+ "\",\"clicktrackers\":[\"" + test.server.url("/track/click") + "\"],\"eventtrackers\":{" + trackers + "}" + extra + "}");
		return url;
	}

	/**
	 * Serves the video from the test server's own /files path.
	 */
	static String videoAd(AdTestBase test, String zone, String extra) throws Exception {
		return videoAd(test, zone, test.server.url("/files/" + zone + ".mp4"), extra);
	}

	/** Fetches the zone's ad, creates the surface as the display does and waits for playback. */
	static EvsalinVideoView play(AdTestBase test, String zone) throws Exception {
		EvsalinView view = test.view(zone, 2);
		view.startfetch();
		// The video view is added only after the fetch completes, so the helper waits until it is
		// the first child.
		test.runUntil(() -> view.getChildCount() > 0 && view.getChildAt(0) instanceof EvsalinVideoView);
		EvsalinVideoView v = (EvsalinVideoView) view.getChildAt(0);
		// Robolectric creates no surface, so each registered callback gets surfaceCreated as the
		// display would. Only then does the helper wait for isPlaying.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(child(v, SurfaceView.class)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		test.runUntil(v::isPlaying);
		return v;
	}

	/**
	 * Looks only at direct children and returns the first of the type, or null when there is none.
	 */
	static <T extends View> T child(EvsalinVideoView v, Class<T> type) {
		for (int i = 0; i < v.getChildCount(); i++) {
			if (type.isInstance(v.getChildAt(i))) return type.cast(v.getChildAt(i));
		}
		return null;
	}

	/**
	 * Idling the main looper for ms moves Robolectric's clock, which advances the player's
	 * position and runs any delayed work due by then.
	 */
	static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The file may not exist; tests use it both to check caching and to pre-place a file.
	 */
	File stored(String url) {
		return EvsalinStorage.getInstance(activity).getVideoFile(url);
	}

	int hits(String event) {
		return server.hits("/track/" + event).size();
	}

	@Test
	public void streamsVideoWithoutFileAndCachesIt() throws Exception {
		String url = videoAd(this, "s1", ",\"cachevideo\":true");
		EvsalinVideoView v = play(this, "s1");
		// With caching on, playback starts from the URL itself and does not wait for a download.
		assertEquals(DataSource.toDataSource(url), shadowOf(v.mediaPlayer).getDataSource());
		assertEquals("Click on video to know more", child(v, TextView.class).getText().toString());
		assertEquals(View.GONE, child(v, ProgressBar.class).getVisibility());
		assertTrue(callback.events.contains("ready"));
		// The cached copy is written after playback starts, so the test polls for it.
		runUntil(() -> stored(url).exists());
		assertEquals("s1", new String(Files.readAllBytes(stored(url).toPath())));
	}

	@Test
	public void playsCachedFileFromDisk() throws Exception {
		String url = videoAd(this, "c2", "");
		// Writing the file before the fetch makes the ad find it on disk.
		Files.write(stored(url).toPath(), "on disk".getBytes());
		EvsalinVideoView v = play(this, "c2");
		assertEquals(DataSource.toDataSource("fd:on disk"), shadowOf(v.mediaPlayer).getDataSource());
		// No request for the video reached the server, so the disk copy alone was played.
		assertTrue(server.hits("/files/c2.mp4").isEmpty());
	}

	@Test
	public void preloadsVideoAndStreamsWhenDownloadFails() throws Exception {
		String url = videoAd(this, "p3", ",\"preloadvideo\":true");
		EvsalinVideoView v = play(this, "p3");
		// A preloaded video plays from its stored path, not the URL.
		assertEquals(DataSource.toDataSource(stored(url).getAbsolutePath()), shadowOf(v.mediaPlayer).getDataSource());
		assertEquals("p3", new String(Files.readAllBytes(stored(url).toPath())));

		// The second ad's download cannot connect, so preloading must give up and stream instead.
		videoAd(this, "p3b", DOWN, ",\"preloadvideo\":true");
		v = play(this, "p3b");
		assertEquals(DataSource.toDataSource(DOWN), shadowOf(v.mediaPlayer).getDataSource());
		assertFalse(stored(DOWN).exists());
	}

	@Test
	public void storageThatTakesNoFolderGivesNoPath() throws Exception {
		// A mounted card on which no folder can be made (a plain file, as root writes anywhere).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// newFile makes the card directory a plain file, so no folder can be created beneath it.
		ShadowEnvironment.setExternalStorageDirectory(folder.newFile("card").toPath());
		assertEquals("", EvsalinStorage.getStoragePath(activity, "Evsalin"));
	}

	@Test
	public void externalVideoIsDownloadedOrReportedMissing() throws Exception {
		String url = videoAd(this, "e4", ",\"cachevideo\":true");
		EvsalinView view = view("e4", 2);
		// With external video the view plays nothing itself. ready comes once the file is
		// downloaded, and the banner URL is swapped for the local path.
		view.setIsExternalVideo(true);
		view.startfetch();
		runUntil(() -> callback.events.contains("ready"));
		assertEquals(stored(url).getAbsolutePath(), view.getAdInstance().getBannerUrl());
		assertEquals("e4", new String(Files.readAllBytes(stored(url).toPath())));

		videoAd(this, "e4b", DOWN, ",\"cachevideo\":true");
		EvsalinView missing = view("e4b", 2);
		missing.setIsExternalVideo(true);
		missing.startfetch();
		// When the download fails, the external-video ad reports noad instead of ready.
		runUntil(() -> callback.events.contains("noad"));
	}

	@Test
	public void reportsEachEventToItsTrackers() throws Exception {
		videoAd(this, "v5", "");
		EvsalinVideoView v = play(this, "v5");
		// With the 4000 ms duration, positions of 200, 1100, 2100 and 3100 ms pass the start, 25%,
		// 50% and 75% marks in turn. Each step waits for exactly one hit on that event.
		String[][] steps = {{"200", "start"}, {"900", "firstquartile"}, {"1000", "midpoint"}, {"1000", "thirdquartile"}};
		for (String[] step : steps) {
			advance(Long.parseLong(step[0]));
			runUntil(() -> hits(step[1]) == 1);
		}
		v.pause();
		runUntil(() -> hits("pause") == 1);
		v.start();
		runUntil(() -> hits("resume") == 1);
		// From 3100 ms, another 1000 ms passes the 4000 ms end, which sends complete.
		advance(1000);
		runUntil(() -> hits("complete") == 1);
		// This gives any late duplicate hits time to arrive before every event, impression
		// included, is counted as exactly one.
		Thread.sleep(300);
		for (String event : EVENTS) {
			assertEquals(event, 1, hits(event));
		}
	}

	@Test
	public void destroyBeforePreparedReleasesPlayer() throws Exception {
		videoAd(this, "d10", "");
		EvsalinView view = view("d10", 2);
		view.startfetch();
		runUntil(() -> view.getChildCount() > 0 && view.getChildAt(0) instanceof EvsalinVideoView);
		// The surface is never created here, so the player is still unprepared when destroy runs.
		ShadowMediaPlayer player = shadowOf(((EvsalinVideoView) view.getChildAt(0)).mediaPlayer);
		// Pause before the player is prepared throws, as on a device (here as an AssertionError).
		player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		try {
			// Any error thrown by the pause is swallowed. The test only asserts that the player
			// still ends released, in state END.
			view.destroy();
		} catch (AssertionError pauseFailed) {
		}
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void reportsQuartileWhereTheDecimalSeparatorIsAComma() throws Exception {
		Locale locale = Locale.getDefault();
		// German formatting writes decimals with a comma. The quartile must still fire at 1100 ms,
		// and the finally block restores the locale for later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			videoAd(this, "g8", "");
			play(this, "g8");
			advance(1100);
			runUntil(() -> hits("firstquartile") == 1);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void fitsVideoInWideShortParent() throws Exception {
		videoAd(this, "w9", "");
		EvsalinVideoView v = play(this, "w9");
		// A 640x360 video in a 1000x500 box is limited by height: the width is 500 × 640 / 360 =
		// 888.9, truncated to 888, and the height stays 500.
		v.onVideoSizeChanged(v.mediaPlayer, 640, 360);
		v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		SurfaceView surface = child(v, SurfaceView.class);
		assertEquals(888, surface.getLayoutParams().width);
		assertEquals(500, surface.getLayoutParams().height);
	}

	@Test
	public void tapClicksOverlayTogglesAndAutocloseCloses() throws Exception {
		videoAd(this, "t6", ",\"autoclose\":true");
		EvsalinVideoView v = play(this, "t6");
		// One tap sends the click tracker and the clicked callback and opens the landing URL as an
		// activity.
		child(v, SurfaceView.class).performClick();
		runUntil(() -> server.hits("/track/click").size() == 1 && callback.events.contains("clicked"));
		assertEquals(server.url("/landing"), shadowOf(activity).getNextStartedActivity().getDataString());

		// The play button toggles playback. The controls are visible while paused and gone while
		// playing.
		v.playButton.performClick();
		assertFalse(v.isPlaying());
		assertEquals(View.VISIBLE, v.controlsContainer.getVisibility());
		v.playButton.performClick();
		assertTrue(v.isPlaying());
		assertEquals(View.GONE, v.controlsContainer.getVisibility());

		// A pause from the ad view also shows the controls.
		v.adView.onAdmEventPause();
		assertFalse(v.isPlaying());
		assertEquals(View.VISIBLE, v.controlsContainer.getVisibility());

		v.start();
		// 5000 ms runs past the 4000 ms end. With autoclose set, completion hides the ad view.
		advance(5000);
		runUntil(() -> callback.events.contains("completed"));
		assertEquals(View.GONE, v.adView.getVisibility());
	}
}
