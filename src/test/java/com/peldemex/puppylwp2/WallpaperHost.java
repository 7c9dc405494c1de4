/*
 * Drives the engine the way the wallpaper system would and prints each frame: run creates the
 * engine, attaches a recording canvas, sets a 320 by 470 surface and shows it. Then, for five
 * frames, it prints the canvas description and text, clears the history and advances real and
 * looper time by 25 ms, before hiding and destroying the engine.
 */
package com.peldemex.puppylwp2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does the wallpaper system's part (creates the engine, gives it a surface, shows it)
 * and prints what each frame draws. Run with: mvn -q test -Dtest=WallpaperHost
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
	@Test
	public void run() throws Exception
	{
		WallpaperService.Engine engine = Robolectric.setupService(SceneService.class).onCreateEngine();
		ShadowCanvas drawn = attach(engine);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 320, 470);
		engine.onVisibilityChanged(true);
		for (int frame = 1; frame <= 5; frame++)
		{
			System.out.println("frame " + frame + ":\n" + drawn.getDescription());
			for (int i = 0; i < drawn.getTextHistoryCount(); i++) { System.out.println("text " + drawn.getDrawnTextEvent(i).text); }
			drawn.resetCanvasHistory();
			Thread.sleep(25);
			ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
		}
		engine.onVisibilityChanged(false);
		engine.onDestroy();
	}

	// creates the engine's surface and lets it draw; returns the canvas that records each frame
	static ShadowCanvas attach(WallpaperService.Engine engine)
	{
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		// Sets the engine's private drawing flag so it may draw on the surface.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		// Locking and posting once creates the canvas whose shadow is returned; later frames are
		// read from it, so callers rely on the holder reusing that canvas.
		Canvas canvas = holder.lockCanvas();
		holder.unlockCanvasAndPost(canvas);
		engine.onSurfaceCreated(holder);
		return shadowOf(canvas);
	}
}
