/*
 * Opens the launcher activity that the package manager reports, then follows AppRun.next from the
 * latest screen until none follows, rendering each screen once. show lays a view tree out at 480
 * px wide and at most 800 px high, draws it, prints its visible texts and saves a numbered PNG.
 * tap does the same for the dialog that a field opens. The shot counter, used by both, orders the
 * file names.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: opens the app from its launcher (the Application and launcher the
 * manifest names) against the stand-in server, and for each screen and dialog it reaches prints
 * the visible texts and writes a PNG to target/screens. Not a test: the test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Every PNG is written here, and start creates the folder.
	 */
	private final File dir = new File("target/screens");
	/**
	 * Counts the images written; it is incremented before use, so the first file is numbered 01.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		AppRun.prepare();
		System.out.println("Stand-in bank server: " + AppRun.server().baseUrl());
		dir.mkdirs();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.mobile.cbiepassbook");
		Activity screen = AppRun.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		// next is always fetched from the last shown screen, so the loop ends at the first screen
		// that starts nothing and leaves screen on that last one.
		for (Activity next = screen; next != null; next = AppRun.next(screen)) {
			screen = next;
			show(screen.getLocalClassName(), screen.getWindow().getDecorView());
		}
		// The pickers are opened only when the walk ends on the registration screen.
		if (screen instanceof EbookMobileActivity) {
			tap(screen, R.id.country_code);
			tap(screen, R.id.language);
		}
	}

	private void tap(Activity screen, int field) {
		View view = screen.findViewById(field);
		// Sends a single ACTION_UP at the origin as the touch, then idles so the dialog is up
		// before it is read.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		AppRun.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		show(screen.getLocalClassName() + " dialog", dialog.getWindow().getDecorView());
		dialog.dismiss();
		AppRun.idle();
	}

	private void show(String name, View root) {
		// Width is fixed at 480 while height may grow up to 800, so a short screen gives a short
		// image.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		// Math.max(1, ...) keeps createBitmap from getting a zero width or height for an empty
		// view.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		System.out.println("== " + name);
		print(root);
		// Spaces become dashes; for example, shot 3 named "EbookMobileActivity dialog" becomes
		// 03-EbookMobileActivity-dialog.png.
		File png = new File(dir, String.format("%02d-%s.png", ++shot, name.replace(' ', '-')));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.out.println("   (" + png + ")");
	}

	private void print(View view) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text falls back to the hint in brackets, but only for an EditText; other empty
			// views print nothing.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: view instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "";
			if (!shown.isEmpty())
				System.out.println("   " + shown);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i));
		}
	}
}
