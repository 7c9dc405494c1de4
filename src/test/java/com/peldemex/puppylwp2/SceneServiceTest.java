/*
 * Checks the wallpaper engine from outside under Robolectric: show creates it, attaches a
 * recording canvas and makes it visible, then each test advances the main looper by a set number
 * of milliseconds and inspects what the canvas recorded or reads the engine's private fields by
 * reflection. The tests take frames to be 25 ms apart, so run(25) yields one frame and run(100)
 * four, and they treat 470 pixels as the bottom of the screen.
 */
package com.peldemex.puppylwp2;

import static org.junit.Assert.*;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SceneServiceTest {
	private static final String BOOM = "drawable/boom";
	private WallpaperService.Engine engine;
	private ShadowCanvas drawn;

	// does the wallpaper system's part, up to the first frame
	private void show()
	{
		engine = Robolectric.setupService(SceneService.class).onCreateEngine();
		drawn = WallpaperHost.attach(engine);
		engine.onVisibilityChanged(true);
	}

	// runs the main looper for ms, then returns what was drawn meanwhile
	private String run(int ms)
	{
		// History is cleared first, so the description holds only what was drawn during these
		// milliseconds.
		drawn.resetCanvasHistory();
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
		return drawn.getDescription();
	}

	/**
	 * The limit -1 keeps trailing empty pieces, so a match at the very end still counts: "a x b x"
	 * split on "x" gives three pieces, two matches. The part is a regular expression.
	 */
	private static int count(String text, String part) { return text.split(part, -1).length - 1; }

	private List<Logo> logos() { return ReflectionHelpers.getField(engine, "arr_logos"); }

	/**
	 * A single ACTION_DOWN event, with down and event times of 0.
	 */
	private void touch(float x, float y) { engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)); }

	// touches the middle of the first item and returns it
	private Logo hit()
	{
		Logo logo = logos().get(0);
		touch(logo.getX() + logo.getWidth() / 2f, logo.getY() + logo.getHeight() / 2f);
		return logo;
	}

	/**
	 * Reads the alpha of one of the engine's private Paint fields, named by paint.
	 */
	private int alpha(String paint) { return ReflectionHelpers.<Paint>getField(engine, paint).getAlpha(); }

	@Test
	public void firstFrameDrawsWallpaperAndTenItems()
	{
		show();
		String frame = drawn.getDescription();
		assertEquals(1, count(frame, "drawable/wallpaper"));
		assertEquals(10, count(frame, "drawable/item"));
	}

	@Test
	public void framesComeEvery25msWhileShownAndItemsFall() throws Exception
	{
		show();
		float[] before = new float[10];
		for (int i = 0; i < 10; i++) { before[i] = logos().get(i).getY(); }
		// Lets wall-clock time pass, not only looper time, before the frame that should move the
		// items.
		Thread.sleep(50);
		run(25);
		for (int i = 0; i < 10; i++)
		{
			// Only items still within the 470-pixel height are checked, since an item past the
			// bottom is put back and may end higher.
			if (before[i] <= 470) { assertTrue(logos().get(i).getY() > before[i]); }
		}
		// Four wallpaper draws in 100 ms means one frame each 25 ms; hiding, losing the surface
		// and destroying must each stop the frames, even when visibility is set true again.
		assertEquals(4, count(run(100), "wallpaper"));
		engine.onVisibilityChanged(false);
		assertEquals("", run(100));
		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertEquals("", run(100));
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		assertEquals("", run(100));
	}

	@Test
	public void oneFrameLoopAfterSurfaceChangedWhileShown()
	{
		show();
		// A surface change followed by another visible call must not start a second frame loop,
		// since two loops would draw more than four wallpapers in 100 ms.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 320, 470);
		engine.onVisibilityChanged(true);
		assertEquals(4, count(run(100), "wallpaper"));
	}

	@Test
	public void itemPastBottomIsPutBack()
	{
		show();
		Logo logo = logos().get(0);
		// Puts the item far below the 470 bottom; after one frame it must sit above 870, meaning
		// it was moved back instead of left falling.
		logo.reset(10, 2000, 0.3f);
		run(25);
		assertTrue(logo.getY() < 470 + 400);
	}

	@Test
	public void wallpaperScrollsWithHomeScreen()
	{
		show();
		// An xPixels of -160 must show up as the wallpaper's draw position, (-160,0).
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -160, 0);
		assertTrue(run(25).contains("drawable/wallpaper at (-160,0)"));
	}

	@Test
	public void screenTypeFollowsScreenSize()
	{
		// Each pair is qualifiers and expected screen type; empty keeps Robolectric's defaults, so
		// that case must come first, as set qualifiers stay for later cases. 480x800 gives MDPI in
		// either orientation, 480x854 gives HDPI854.
		String[][] cases = { { "", "HDPI" }, { "w480dp-h800dp", "MDPI" }, { "w800dp-h480dp", "MDPI" }, { "w480dp-h854dp", "HDPI854" } };
		for (String[] c : cases)
		{
			if (!c[0].isEmpty()) { RuntimeEnvironment.setQualifiers(c[0]); }
			show();
			LWPConfig config = ReflectionHelpers.getField(engine, "config");
			// The qualifiers string is the failure message, naming the case.
			assertEquals(c[0], c[1], config.screen_type.name());
		}
	}

	@Test
	public void listedAsLiveWallpaper() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		PackageManager pm = context.getPackageManager();
		// Finds services answering the live wallpaper action, with their meta-data, so
		// WallpaperInfo can read the description and thumbnail.
		List<ResolveInfo> found = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(SceneService.class.getName(), found.get(0).serviceInfo.name);
		WallpaperInfo info = new WallpaperInfo(context, found.get(0));
		assertEquals(context.getString(R.string.description), info.loadDescription(pm));
		assertNotNull(info.loadThumbnail(pm));
	}

	@Test
	public void touchedItemBurstsAndIsReplacedAtTop()
	{
		show();
		Logo logo = hit();
		// Burst opacity over four frames: it starts full and drops by 85 a frame, reaching 0 on
		// the fourth.
		int[] fade = { 255, 170, 85, 0 };
		for (int step = 0; step < 4; step++)
		{
			String frame = run(25);
			// The burst stays at the touched item's place, which the old object keeps after being
			// replaced.
			assertTrue(frame.contains(BOOM + " at (" + (int) logo.getX() + "," + (int) logo.getY() + ")"));
			assertEquals(fade[step], alpha("paint"));
			if (step == 0)
			{
				// The replacement sits at the index equal to the old item's id and keeps that id,
				// starting within one item height of the top.
				Logo replacement = logos().get(logo.getId());
				assertNotSame(logo, replacement);
				assertEquals(logo.getId(), replacement.getId());
				assertTrue(replacement.getY() < replacement.getHeight());
			}
		}
		assertFalse(run(25).contains(BOOM));
		// With every item at the top-left corner, a touch at (300,450) hits none, so there is no
		// burst and still ten items.
		for (Logo other : logos()) { other.reset(0, 0, 0.3f); }
		touch(300, 450);
		String frame = run(25);
		assertFalse(frame.contains(BOOM));
		assertEquals(10, count(frame, "drawable/item"));
	}

	@Test
	public void quickHitsShowFadingStreakAndGapResetsIt() throws Exception
	{
		show();
		Logo last = null;
		for (int i = 0; i < 6; i++)
		{
			last = hit();
			run(25);
		}
		// Six quick hits show the number 5 at the last item's x, fully opaque.
		assertEquals("5", drawn.getDrawnTextEvent(0).text);
		assertEquals((int) last.getX(), (int) drawn.getDrawnTextEvent(0).x);
		assertEquals(255, alpha("text_paint"));
		// Then the text fades by 51 a frame, 204 down to 0, drawn twice per frame meanwhile, and
		// is gone on the next frame.
		for (int op = 204; op >= 0; op -= 51)
		{
			run(25);
			assertEquals(op, alpha("text_paint"));
			assertEquals(2, drawn.getTextHistoryCount());
		}
		run(25);
		assertEquals(0, drawn.getTextHistoryCount());
		// After a 600 ms gap a hit starts over, leaving counter at 0.
		Thread.sleep(600);
		hit();
		run(25);
		assertEquals(0, (int) ReflectionHelpers.<Integer>getField(engine, "counter"));
	}
}
