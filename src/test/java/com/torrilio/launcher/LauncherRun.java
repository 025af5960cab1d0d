package com.torrilio.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The run entry: the TV's part and no more. It boots the app (Robolectric creates ULauncherApplication), prepares
 * the TV (TvHost), installs a few apps and fills the TV provider with their channels, starts the loopback servers
 * under stubs/host, opens the home screen by the HOME intent and plays the steps of -Dsteps (comma-separated;
 * a comma inside {...} stays in its step):
 * <ul>
 * <li>a key name (DOWN, UP, LEFT, RIGHT, CENTER, ENTER, BACK, MENU, or any KEYCODE_ name): pressed and released
 * through the focused window, like a remote; LONG:&lt;key&gt; holds it (a long press);</li>
 * <li>HOME: the system's HOME intent (closes what is open above the home screen);</li>
 * <li>click:&lt;id name&gt; / longclick:&lt;id name&gt;: the first shown view of that id in the top window;</li>
 * <li>text:&lt;text&gt;: types into the focused text field;</li>
 * <li>broadcast:&lt;action&gt;[|&lt;data uri&gt;[|&lt;key&gt;=&lt;value&gt;...]], intent:&lt;action&gt;[|...] the same: sent /
 * started, with string extras (the data uri may be empty);</li>
 * <li>install:&lt;package&gt;[|&lt;label&gt;], uninstall:&lt;package&gt;: as the package installer does;</li>
 * <li>speak:&lt;text&gt;[|&lt;text&gt;...]: the user speaks; the speech recognizer gives the texts, most likely first;</li>
 * <li>wait:&lt;ms&gt;: lets that much time pass (real time too, for the app's timers).</li>
 * </ul>
 * After the start and after each step it writes a PNG of the screen to target/run/ (or -Drun.out) and prints the
 * shown texts and the focused view's id. Activities the app starts in its own package are opened on top and their
 * results delivered back; others are printed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LauncherRun {
	private final Deque<Screen> screens = new ArrayDeque<>();
	private File out;

	/** One opened activity, with the request code it was started for (-1 for none). */
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}

		Activity activity() {
			return controller.get();
		}
	}

	@Test
	public void run() throws Exception {
		out = new File(System.getProperty("run.out", "target/run"));
		out.mkdirs();
		TvHost.prepare();
		TvHost.installApp("com.example.movies", "Movies", 0xFF3F51B5);
		TvHost.installApp("com.example.music", "Music", 0xFFE91E63);
		TvHost.installApp("com.example.news", "News", 0xFF009688);
		TvHost.installApp("com.example.games", "Games", 0xFFFF9800);
		TvHost.addChannel("com.example.movies", "New films", "Film A", "Film B", "Film C", "Film D");
		TvHost.addChannel("com.example.music", "Top songs", "Song A", "Song B", "Song C");
		TvHost.addChannel("com.example.news", "Headlines", "Morning news", "Sport", "Weather");
		System.out.println("servers " + TvHost.startServers());
		try {
			screens.push(new Screen(TvHost.startHome(), -1));
			show(0, "start");
			String steps = System.getProperty("steps", "").trim();
			int n = 0;
			for (String step : steps.isEmpty() ? new String[0] : steps.split(",(?![^{}]*})")) {
				step = step.trim();
				System.out.println("== step " + (++n) + ": " + step);
				try {
					play(step);
				} catch (RuntimeException e) {
					System.out.println("step failed: " + e);
					e.printStackTrace(System.out);
				}
				follow();
				show(n, step);
			}
		} finally {
			TvHost.stopServers();
		}
	}

	private void play(String step) throws Exception {
		int colon = step.indexOf(':');
		String kind = colon < 0 ? step : step.substring(0, colon);
		String arg = colon < 0 ? "" : step.substring(colon + 1);
		switch (kind) {
		case "click":
		case "longclick": {
			View view = find(root(), id(arg));
			if (view == null) {
				System.out.println("no shown view " + arg);
			} else if (kind.equals("click")) {
				view.performClick();
			} else {
				view.performLongClick();
			}
			TvHost.idle(500);
			break;
		}
		case "text": {
			View focused = root().findFocus();
			if (focused instanceof EditText) {
				((EditText) focused).setText(arg);
			} else {
				System.out.println("no focused text field");
			}
			TvHost.idle(200);
			break;
		}
		case "broadcast":
			TvHost.app().sendBroadcast(intent(arg));
			TvHost.idle(500);
			break;
		case "intent":
			open(intent(arg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
			TvHost.idle(500);
			break;
		case "install": {
			String[] parts = arg.split("\\|");
			String label = parts.length > 1 ? parts[1] : parts[0].substring(parts[0].lastIndexOf('.') + 1);
			TvHost.installApp(parts[0], label, Color.HSVToColor(new float[] {Math.abs(parts[0].hashCode()) % 360, 0.7f, 0.8f}));
			TvHost.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + parts[0])));
			TvHost.idle(1000);
			break;
		}
		case "uninstall":
			TvHost.removeApp(arg);
			TvHost.idle(1000);
			break;
		case "speak":
			TvHost.speak(arg.split("\\|"));
			break;
		case "wait": {
			long end = SystemClock.uptimeMillis() + Long.parseLong(arg);
			long wall = System.currentTimeMillis() + Long.parseLong(arg);
			while (System.currentTimeMillis() < wall || SystemClock.uptimeMillis() < end) {
				TvHost.idle(100);
				Thread.sleep(80);
			}
			List<ActivityManager.RunningTaskInfo> tasks = TvHost.app().getSystemService(ActivityManager.class).getRunningTasks(1);
			System.out.println("task in front: " + (tasks.isEmpty() ? "none" : tasks.get(0).topActivity.getPackageName()));
			break;
		}
		case "front":
			// An app's task comes to the front without the launcher (say from recents).
			TvHost.frontTask(arg);
			TvHost.idle(300);
			break;
		case "HOME":
			TvHost.frontTask(TvHost.app().getPackageName());
			while (screens.size() > 1) {
				Screen top = screens.pop();
				top.controller.pause().stop().destroy();
			}
			screens.peek().controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).resume();
			TvHost.idle(500);
			break;
		case "LONG":
			TvHost.press(root(), keyCode(arg), true);
			break;
		default:
			TvHost.press(root(), keyCode(kind), false);
		}
	}

	private static Intent intent(String arg) {
		String[] parts = arg.split("\\|");
		Intent intent = new Intent(parts[0]);
		if (parts.length > 1 && !parts[1].isEmpty()) {
			intent.setData(Uri.parse(parts[1]));
		}
		for (int i = 2; i < parts.length; i++) {
			String[] extra = parts[i].split("=", 2);
			intent.putExtra(extra[0], extra.length > 1 ? extra[1] : "");
		}
		return intent;
	}

	private static int keyCode(String name) {
		String key = name.toUpperCase();
		if (key.equals("UP") || key.equals("DOWN") || key.equals("LEFT") || key.equals("RIGHT") || key.equals("CENTER")) {
			key = "DPAD_" + key;
		}
		int code = KeyEvent.keyCodeFromString(key.startsWith("KEYCODE_") ? key : "KEYCODE_" + key);
		if (code == KeyEvent.KEYCODE_UNKNOWN) {
			throw new IllegalArgumentException("unknown step " + name);
		}
		return code;
	}

	/** Opens activities the top one started in this package; prints the rest; closes finished ones. */
	private void follow() {
		for (int round = 0; round < 10; round++) {
			boolean changed = false;
			Screen top = screens.peek();
			ShadowActivity shadow = shadowOf(top.activity());
			ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			if (started != null) {
				open(started.intent, started.requestCode);
				changed = true;
			} else if (top.activity().isFinishing() && screens.size() > 1) {
				screens.pop();
				int resultCode = shadow.getResultCode();
				Intent data = shadow.getResultIntent();
				top.controller.pause().stop().destroy();
				Screen back = screens.peek();
				if (top.requestCode >= 0) {
					ReflectionHelpers.callInstanceMethod(Activity.class, back.activity(), "dispatchActivityResult",
							ReflectionHelpers.ClassParameter.from(String.class, null),
							ReflectionHelpers.ClassParameter.from(int.class, top.requestCode),
							ReflectionHelpers.ClassParameter.from(int.class, resultCode),
							ReflectionHelpers.ClassParameter.from(Intent.class, data),
							ReflectionHelpers.ClassParameter.from(String.class, "ACTIVITY_RESULT"));
				}
				back.controller.restart().start().resume().topActivityResumed(true);
				System.out.println("closed " + top.activity().getClass().getSimpleName() + " result " + resultCode + " " + data);
				changed = true;
			}
			TvHost.idle(300);
			if (!changed) {
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		ResolveInfo target = TvHost.app().getPackageManager().resolveActivity(intent, 0);
		ComponentName component = intent.getComponent() != null ? intent.getComponent()
				: target == null ? null : new ComponentName(target.activityInfo.packageName, target.activityInfo.name);
		if (component == null || !component.getPackageName().equals(TvHost.app().getPackageName())) {
			System.out.println("started outside the launcher: " + intent + (component == null ? "" : " -> " + component.flattenToShortString()));
			if (component != null) {
				// The TV puts the started app's task in front (the parental blocker reads it).
				TvHost.frontTask(component.getPackageName());
			}
			return;
		}
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			System.out.println("no activity class " + component);
			return;
		}
		for (Screen screen : screens) {
			if (screen.activity().getClass() == type && type == LauncherActivity.class) {
				while (screens.peek() != screen) {
					screens.pop().controller.pause().stop().destroy();
				}
				screen.controller.newIntent(intent);
				System.out.println("new intent to " + type.getSimpleName() + ": " + intent);
				return;
			}
		}
		Screen top = screens.peek();
		top.controller.pause();
		screens.push(new Screen(Robolectric.buildActivity(type, intent).setup(), requestCode));
		TvHost.trackFocus(screens.peek().activity());
		top.controller.stop();
		System.out.println("opened " + type.getSimpleName() + ": " + intent);
		TvHost.idle(500);
	}

	/** The root views of the windows now shown, bottom first: the top activity's and those above it. */
	private List<View> windows() {
		List<View> shown = new ArrayList<>();
		Activity top = screens.peek().activity();
		Object global = ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance");
		List<View> views = ReflectionHelpers.getField(global, "mViews");
		boolean above = false;
		for (View view : new ArrayList<>(views)) {
			if (view == top.getWindow().getDecorView()) {
				above = true;
				shown.clear();
				shown.add(view);
			} else if (above && view.isAttachedToWindow() && view.getVisibility() == View.VISIBLE && activityOf(view.getContext()) == top) {
				shown.add(view);
			}
		}
		if (shown.isEmpty()) {
			shown.add(top.getWindow().getDecorView());
		}
		return shown;
	}

	private static Activity activityOf(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	/** The focused window's root: the topmost shown window. */
	private View root() {
		List<View> shown = windows();
		return shown.get(shown.size() - 1);
	}

	private static int id(String name) {
		int id = TvHost.app().getResources().getIdentifier(name, "id", TvHost.app().getPackageName());
		if (id == 0) {
			id = TvHost.app().getResources().getIdentifier(name, "id", "android");
		}
		if (id == 0) {
			throw new IllegalArgumentException("no id " + name);
		}
		return id;
	}

	private static View find(View view, int id) {
		if (!view.isShown()) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Writes the PNG and prints the shown texts and the focus. */
	private void show(int index, String step) throws IOException {
		List<View> shown = windows();
		View base = shown.get(0);
		int width = Math.max(base.getWidth(), 1);
		int height = Math.max(base.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.DKGRAY);
		List<String> texts = new ArrayList<>();
		for (View window : shown) {
			int save = canvas.save();
			if (window != base) {
				WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
				if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
					canvas.drawColor(Color.argb((int) (255 * params.dimAmount), 0, 0, 0));
				}
				canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
			}
			window.draw(canvas);
			canvas.restoreToCount(save);
			texts(window, texts);
		}
		String name = String.format("%02d-%s.png", index, step.replaceAll("[^A-Za-z0-9_.-]+", "_"));
		File file = new File(out, name);
		try (OutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		Activity top = screens.peek().activity();
		System.out.println("screen " + top.getClass().getSimpleName() + (shown.size() > 1 ? " + " + (shown.size() - 1) + " window(s)" : "")
				+ ", picture " + file.getPath());
		System.out.println("texts " + texts);
		System.out.println("focus " + describe(shown.get(shown.size() - 1).findFocus()));
	}

	private static void texts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), texts);
			}
		}
	}

	/** The focused view's id name, then its ancestors' id names up to the list it sits in. */
	static String describe(View view) {
		if (view == null) {
			return "none";
		}
		StringBuilder text = new StringBuilder(name(view));
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" \"").append(((TextView) view).getText()).append('"');
		}
		for (View parent = view; parent.getParent() instanceof View; parent = (View) parent.getParent()) {
			View up = (View) parent.getParent();
			if (up.getId() != View.NO_ID || up instanceof androidx.recyclerview.widget.RecyclerView) {
				text.append(" < ").append(name(up));
				if (up instanceof androidx.recyclerview.widget.RecyclerView) {
					text.append('[').append(((androidx.recyclerview.widget.RecyclerView) up).getChildAdapterPosition(parent)).append(']');
				}
			}
			if (up.getId() == android.R.id.content) {
				break;
			}
		}
		return text.toString();
	}

	private static String name(View view) {
		if (view.getId() == View.NO_ID) {
			return view.getClass().getSimpleName();
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return view.getClass().getSimpleName() + "#" + view.getId();
		}
	}
}
