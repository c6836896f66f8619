/*
 * Runs one app launch in a polling loop that stops on the first of three exits: ClientGame starts,
 * the activity finishes, or the 60 s deadline passes. Each pass finishes pending WebView pages and
 * idles the main looper. It then renders the activity or its showing dialog, reads the next
 * started intent and looks for a visible close button. A screen is printed and saved only when its
 * text tree of visible views changes. The close button is pressed once it has stayed visible for a
 * second.
 */
package com.evsalin.sdk.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsalin.sdk.lib.and.ClientGame;
import com.evsalin.sdk.lib.and.EvsalinAdStart;
import com.evsalin.stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would, under Robolectric: EvsalinAdStart from the launcher intent,
 * against the stand-in ad server serving stubs/ads.json. It runs the main looper, plays the WebView
 * engine, presses the interstitial's close button as a user would, and prints each screen (with a
 * PNG under target/screens) until ClientGame is on screen, the activity finishes, or 60 s pass.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * step numbers both the printed screens and their PNG files; lastScreen holds the last printed
	 * tree for change detection.
	 */
	private int step = 0;
	private String lastScreen = "";

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StubServer server = StubServer.start(0, new File("stubs/ads.json"));
		// Done before the activity is built, so the SDK's first requests already go to the test
		// server.
		Host.prepare(app, server);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, EvsalinAdStart.class);
		// setup takes the activity through create, start and resume, as a launch would.
		Activity activity = Robolectric.buildActivity(EvsalinAdStart.class, launcher).setup().get();
		show(activity, null);
		long end = System.currentTimeMillis() + 60000;
		long closeAt = 0;
		while (System.currentTimeMillis() < end) {
			// Pages are reported finished before the looper idles, so work the page callbacks post
			// runs in the same pass.
			EngineWebView.finishPages();
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			boolean dialogShown = dialog != null && dialog.isShowing();
			show(activity, dialogShown ? dialog : null);
			// Each started intent is taken once and printed. Only ClientGame ends the loop; the
			// others are just reported.
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				System.out.println("== started intent: " + started);
				if (ClientGame.class.getName().equals(started.getComponent().getClassName())) {
					show(Robolectric.buildActivity(ClientGame.class, started).setup().get(), null);
					break;
				}
			}
			if (activity.isFinishing()) {
				System.out.println("== " + activity.getClass().getSimpleName() + " finished");
				break;
			}
			// The first visible ImageButton in the dialog is taken as its close button.
			ImageButton close = dialogShown ? find(dialog.getWindow().getDecorView(), ImageButton.class) : null;
			// First sight sets a deadline 1 s ahead, and a later pass presses the button once that
			// deadline has passed. Resetting closeAt to zero gives the next dialog its own delay.
			if (close != null && closeAt == 0) {
				closeAt = System.currentTimeMillis() + 1000;
			} else if (close != null && System.currentTimeMillis() > closeAt) {
				System.out.println("== user presses the interstitial's close button");
				close.performClick();
				closeAt = 0;
			}
			// Sleeping between passes lets server responses and background threads make progress
			// on wall-clock time.
			Thread.sleep(20);
		}
		server.stop();
	}

	/** Prints the screen when it has changed, and writes its PNG. */
	private void show(Activity activity, Dialog dialog) throws Exception {
		// A showing dialog is drawn instead of the activity behind it.
		View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		StringBuilder tree = new StringBuilder();
		describe(root, "  ", tree);
		String screen = "activity " + activity.getClass().getSimpleName()
				+ (dialog != null ? ", dialog " + dialog.getClass().getSimpleName() : "") + "\n" + tree;
		// Unchanged screens are skipped, so the loop's many passes print and save only real
		// changes.
		if (screen.equals(lastScreen)) {
			return;
		}
		lastScreen = screen;
		step++;
		System.out.println("== screen " + step + ": " + screen);
		View content = root.findViewById(android.R.id.content);
		// Content not yet laid out has zero width; measuring and laying it out at 480 × 800 keeps
		// the bitmap from having zero size.
		if (content.getWidth() == 0) {
			content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			content.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bitmap));
		File png = new File("target/screens/screen" + step + ".png");
		// Creates target/screens on the first write.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Views that are not visible are skipped with their whole subtree. TextViews add their quoted
	 * text, and each level indents two more spaces.
	 */
	private static void describe(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		out.append(indent).append(view.getClass().getSimpleName());
		if (view instanceof TextView) {
			out.append(" \"").append(((TextView) view).getText()).append('"');
		}
		out.append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
			}
		}
	}

	/**
	 * Depth-first search that returns the first match that isShown, which requires its ancestors
	 * to be visible too, or null when none is.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
