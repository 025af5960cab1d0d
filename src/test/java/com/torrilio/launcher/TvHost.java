package com.torrilio.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.providers.tv.TvProvider;

import app.apps.AppsManager;
import app.update.UpdateManager;

import app.tvchannels.ChannelRepository;

import app.apps.AppsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import org.robolectric.util.ReflectionHelpers;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The TV's part under Robolectric, shared by the run entry and the tests: a primary storage volume, remote
 * (non-touch) input, the TV provider stand-in, installed apps and preview channels, and the home screen.
 */
public final class TvHost {
	private TvHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The TV's context: the application once it runs, otherwise the system's. A test marked
	 * {@code @LazyApplication(LazyLoad.ON)} prepares the TV (apps installed, channels published) before the launcher's
	 * process starts, as on a TV; its application starts with {@link #startHome()}.
	 */
	public static Context context() {
		return RuntimeEnvironment.application != null ? RuntimeEnvironment.application : RuntimeEnvironment.systemContext;
	}

	/**
	 * A 1080p TV screen, storage, D-pad input mode and the TV provider; call once before the home screen starts
	 * (before the application starts in a lazy-application test).
	 */
	public static void prepare() {
		// The home screen's timers run on after a test ends, when their Robolectric environment is gone, and
		// throw there; ACRA would then end the test JVM as it ends a crashed app. Here such errors are printed.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
		// A 1080p TV at the usual TV density; the home screen sets its own density from the width.
		RuntimeEnvironment.setQualifiers("+w960dp-h540dp-land-television-xhdpi");
		StorageManager storage = context().getSystemService(StorageManager.class);
		File volume = RuntimeEnvironment.getTempDirectory().createIfNotExists("tv-storage").toFile();
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", volume, "Internal storage",
				UserHandle.getUserHandleForUid(0), "mounted").setIsPrimary(true).build());
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		if (RuntimeEnvironment.application != null) {
			Robolectric.setupContentProvider(TvProvider.class, TvProvider.AUTHORITY);
		// The launcher's own icon, from its manifest (Robolectric leaves it 0); the favorites row shows it.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.icon = R.mipmap.ic_launcher;
		} else {
			// The provider is the system's: it runs before the launcher's process does.
			TvProvider provider = new TvProvider();
			ProviderInfo info = new ProviderInfo();
			info.authority = TvProvider.AUTHORITY;
			provider.attachInfo(context(), info);
			ShadowContentResolver.registerProviderInternal(TvProvider.AUTHORITY, provider);
			// Process-wide state of the launcher left by an earlier test in this JVM: a new process starts without it.
			AppsManager.currentInstance.set(null);
			UpdateManager.pendingRef.set(null);
		}
	}

	/** Installs a TV app with a label, an icon, a banner and a leanback launcher activity. */
	public static void installApp(String packageName, String label, int color) {
		ShadowPackageManager packageManager = shadowOf(context().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.enabled = true;
		// A TV app publishing channels holds the TV provider's write permission.
		info.requestedPermissions = new String[] {"com.android.providers.tv.permission.WRITE_EPG_DATA"};
		info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
		packageManager.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
		packageManager.addActivityIfNotPresent(main);
		for (String category : new String[] {Intent.CATEGORY_LEANBACK_LAUNCHER, Intent.CATEGORY_LAUNCHER}) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(category);
			packageManager.addIntentFilterForActivity(main, filter);
		}
		packageManager.setApplicationIcon(packageName, plate(96, 96, color, label.substring(0, 1)));
		// The package's own resources, where its icon is looked up by id (the channel rows do so). Made without
		// the application, which a lazy-application test has not started yet.
		info.applicationInfo.icon = ICON;
		ShadowPackageManager.resources.put(packageName, new PackageResources(plate(96, 96, color, label.substring(0, 1))));
		info.applicationInfo.banner = BANNER;
		packageManager.addDrawableResolution(packageName, BANNER, plate(320, 180, color, label));
	}

	/** The banner's and the icon's resource ids inside each test package. */
	private static final int BANNER = 0x7f080001;
	private static final int ICON = 0x7f080002;

	/** An installed package's resources: its icon. */
	private static final class PackageResources extends Resources {
		private final Drawable icon;

		@SuppressWarnings("deprecation")
		PackageResources(Drawable icon) {
			super(Resources.getSystem().getAssets(), Resources.getSystem().getDisplayMetrics(), Resources.getSystem().getConfiguration());
			this.icon = icon;
		}

		@Override
		public Drawable getDrawableForDensity(int id, int density, Theme theme) {
			return id == ICON ? icon.getConstantState().newDrawable(this) : super.getDrawableForDensity(id, density, theme);
		}

		@Override
		public Drawable getDrawable(int id, Theme theme) {
			return id == ICON ? icon.getConstantState().newDrawable(this) : super.getDrawable(id, theme);
		}
	}

	/** A solid plate of the app's colour with white text on it (a letter for icons, the label for banners). */
	private static BitmapDrawable plate(int width, int height, int color, String text) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(color);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.min(height * 0.5f, width * 1.6f / Math.max(text.length(), 1)));
		canvas.drawText(text, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint);
		return new BitmapDrawable(context().getResources(), bitmap);
	}

	/** Removes an installed app and tells the system it is gone, as uninstalling does. */
	public static void removeApp(String packageName) {
		// Its activity goes first: Robolectric keeps the filters of a removed package's activities otherwise.
		shadowOf(app().getPackageManager()).removeActivity(new ComponentName(packageName, packageName + ".MainActivity"));
		shadowOf(app().getPackageManager()).removePackage(packageName);
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:" + packageName)));
	}

	private static final List<LoopbackServer> servers = new ArrayList<>();

	/**
	 * Starts every {@link LoopbackServer} found under stubs/host (by its source file), in name order. A server
	 * that fails to start (its port taken) is reported and skipped.
	 */
	public static List<String> startServers() {
		List<String> started = new ArrayList<>();
		Path root = Paths.get(System.getProperty("user.dir"), "stubs", "host");
		if (!Files.isDirectory(root)) {
			return started;
		}
		List<String> names = new ArrayList<>();
		try (Stream<Path> files = Files.walk(root)) {
			files.filter(f -> f.toString().endsWith(".java")).forEach(f -> {
				String relative = root.relativize(f).toString();
				names.add(relative.substring(0, relative.length() - 5).replace(File.separatorChar, '.'));
			});
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Collections.sort(names);
		for (String name : names) {
			try {
				Class<?> type = Class.forName(name);
				if (!LoopbackServer.class.isAssignableFrom(type) || type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
					continue;
				}
				LoopbackServer server = (LoopbackServer) type.getConstructor().newInstance();
				server.start();
				servers.add(server);
				started.add(type.getSimpleName());
			} catch (Exception e) {
				System.out.println("server " + name + " did not start: " + e);
			}
		}
		return started;
	}

	/** Stops the servers startServers started. */
	public static void stopServers() {
		for (LoopbackServer server : servers) {
			server.stop();
		}
		servers.clear();
	}

	/** Adds a preview channel of the package with the given program titles; returns the channel id. */
	public static long addChannel(String packageName, String name, String... programs) {
		ContentResolver resolver = context().getContentResolver();
		ContentValues channel = new ContentValues();
		channel.put("package_name", packageName);
		channel.put("type", TvContract.Channels.TYPE_PREVIEW);
		channel.put("display_name", name);
		channel.put("app_link_intent_uri", "intent:#Intent;action=android.intent.action.VIEW;package=" + packageName + ";S.channel=" + name + ";end");
		Uri uri = resolver.insert(TvContract.Channels.CONTENT_URI, channel);
		long id = Long.parseLong(uri.getLastPathSegment());
		for (int i = 0; i < programs.length; i++) {
			ContentValues program = new ContentValues();
			program.put("package_name", packageName);
			program.put("channel_id", id);
			program.put("title", programs[i]);
			program.put("short_description", "About " + programs[i]);
			program.put("type", TvContract.PreviewPrograms.TYPE_MOVIE);
			program.put("intent_uri", "intent:#Intent;action=android.intent.action.VIEW;package=" + packageName + ";S.program=" + i + ";end");
			program.put("release_date", "2019-04-03");
			program.put("duration_millis", 3725000 + i * 60000);
			program.put("review_rating", "4.5");
			program.put("poster_art_aspect_ratio", TvContract.PreviewPrograms.ASPECT_RATIO_16_9);
			program.put("poster_art_uri", poster(packageName, programs[i], i));
			resolver.insert(TvContract.PreviewPrograms.CONTENT_URI, program);
		}
		return id;
	}

	/** Brings the package's main activity to the front as a new task, as the TV does when the app opens. */
	public static int frontTask(String packageName) {
		ActivityManager activityManager = app().getSystemService(ActivityManager.class);
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>(activityManager.getRunningTasks(Integer.MAX_VALUE));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.taskId = 100 + tasks.size();
		task.topActivity = new ComponentName(packageName, packageName + ".MainActivity");
		task.baseActivity = task.topActivity;
		tasks.add(0, task);
		shadowOf(activityManager).setTasks(tasks);
		return task.taskId;
	}

	/** Writes a 16:9 poster of the program (its title on a colour of its own) as a PNG file; returns its URI. */
	private static String poster(String packageName, String title, int index) {
		BitmapDrawable plate = plate(640, 360, Color.HSVToColor(new float[] {(Math.abs(packageName.hashCode()) + index * 40) % 360, 0.6f, 0.7f}), title);
		try {
			File file = RuntimeEnvironment.getTempDirectory().createIfNotExists("posters").resolve(packageName + "-" + index + ".png").toFile();
			try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
				plate.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return Uri.fromFile(file).toString();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Starts the home screen as the HOME key does, and lets its start-up work and channel loading run. */
	public static ActivityController<LauncherActivity> startHome() {
		// In a lazy-application test the launcher's process starts here, after the apps are installed and the
		// channels published, as on a TV: its own start-up scan and channel load see them.
		boolean processRunning = RuntimeEnvironment.application != null;
		if (processRunning) {
			// On a TV the launcher's process starts after the apps are installed, so its start-up scan sees them;
			// here the application was created before the test installed any, so that scan runs again now.
			new AppsManager(app()).loadApps();
			// Likewise the channels: the application loaded them before the provider stand-in was registered and
			// filled. Load them again; the home screen waits until that load is done.
			ChannelRepository channels = ((ULauncherApplication) app()).channelRepository;
			channels.loaded.set(false);
			channels.restartRefresh();
		} else {
			app();
		}
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, home);
		// The activity has its own StorageStatsManager: it reports the free space of the primary volume.
		File files = app().getFilesDir();
		String volume = controller.get().getSystemService(StorageManager.class).getPrimaryStorageVolume().getUuid();
		shadowOf(controller.get().getSystemService(android.app.usage.StorageStatsManager.class)).setStorageDeviceFreeAndTotalBytes(
				volume == null ? StorageManager.UUID_DEFAULT : java.util.UUID.fromString(volume), files.getUsableSpace(), files.getTotalSpace());
		if (com.torrilio.launcher.host.UpdateServer.releaseCertificate != null) {
			// The run's update server publishes releases signed with the key the TV's launcher was installed with.
			signLauncher(com.torrilio.launcher.host.UpdateServer.releaseCertificate);
		}
		controller.setup();
		// The window manager gives the top window the input focus.
		controller.windowFocusChanged(true);
		trackFocus(controller.get());
		idle(3000);
		return controller;
	}

	/** Records the launcher as installed signed with the certificate (Robolectric installs it unsigned). */
	public static void signLauncher(java.security.cert.Certificate certificate) {
		try {
			shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
					new android.content.pm.Signature[] {new android.content.pm.Signature(certificate.getEncoded())};
		} catch (java.security.cert.CertificateEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Runs the main looper until the condition holds or the given real time has passed (for work on Timer and
	 * network threads); returns whether it held.
	 */
	public static boolean idleUntil(java.util.function.BooleanSupplier condition, long realMillis) {
		long end = System.currentTimeMillis() + realMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle(100);
		}
		return true;
	}

	/** Robolectric's getCurrentFocus answers a view set by hand: keep it the window's focused view, as on a TV. */
	public static void trackFocus(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		shadowOf(activity).setCurrentFocus(decor.findFocus());
		decor.getViewTreeObserver().addOnGlobalFocusChangeListener((from, to) -> shadowOf(activity).setCurrentFocus(to));
	}

	/** A remote key pressed and released in the activity's window, as the TV's input system delivers it. */
	public static void press(Activity activity, int keyCode) {
		press(activity.getWindow().getDecorView(), keyCode, false);
	}

	/**
	 * A remote key: down (held with repeats for a long press) and up, handed to the window's view root as the input
	 * system does, so that the window handles it first and unhandled arrows move the focus.
	 */
	public static void press(View root, int code, boolean longPress) {
		long down = SystemClock.uptimeMillis();
		dispatch(root, new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
		if (longPress) {
			for (int repeat = 1; repeat <= 20; repeat++) {
				idle(50);
				int flags = repeat == 1 ? KeyEvent.FLAG_LONG_PRESS : 0;
				dispatch(root, new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, code, repeat, 0, -1, 0, flags));
			}
		}
		idle(50);
		dispatch(root, new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
		idle(400);
	}

	/** Hands the key to the window as the input system does: the window first, then focus navigation. */
	private static void dispatch(View root, KeyEvent event) {
		if (!root.hasWindowFocus()) {
			// The window manager gives the input focus to the top window.
			ReflectionHelpers.callInstanceMethod(root.getViewRootImpl(), "windowFocusChanged",
					ReflectionHelpers.ClassParameter.from(boolean.class, true));
			idle(50);
		}
		ReflectionHelpers.callInstanceMethod(root.getViewRootImpl(), "dispatchInputEvent",
				ReflectionHelpers.ClassParameter.from(android.view.InputEvent.class, event));
	}

	/** Runs the main looper for the given time in steps, giving background threads their turn. */
	public static void idle(long millis) {
		for (long waited = 0; waited < millis; waited += 100) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * The user speaking into the remote's microphone: the latest speech recognizer (Robolectric's shadow) hears
	 * the first candidate as a partial result, then the speech ends and the candidates arrive, most likely first.
	 */
	public static void speak(String... candidates) {
		org.robolectric.shadows.ShadowSpeechRecognizer recognizer = org.robolectric.shadow.api.Shadow.extract(
				org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		android.os.Bundle partial = new android.os.Bundle();
		partial.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(candidates[0])));
		recognizer.triggerOnPartialResults(partial);
		recognizer.triggerOnEndOfSpeech();
		android.os.Bundle results = new android.os.Bundle();
		results.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(candidates)));
		recognizer.triggerOnResults(results);
		idle(200);
	}
}
