/*
 * Prepares the launcher process before any screen runs. Crash reporting is configured as the base
 * context attaches. onCreate then loads a bundled SystemUI shared library to reach task methods by
 * reflection, loads the native library and sets up the Fresco image pipeline. It then runs two
 * one-time rewrites of stored channel keys, loads apps, creates the channel repository and
 * schedules a twice-daily stats broadcast. The key rewrites go through NativeMethods, so they must
 * follow NativeMethods.init.
 */
package com.torrilio.launcher;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.os.Build;
import android.util.Log;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.torrilio.launcher.stat_service.StatsReceiver;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfiguration;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.config.LimiterConfiguration;
import org.acra.config.LimiterConfigurationBuilder;

import app.apps.AppsManager;
import app.prefs.AppEntry;
import app.tasks.TaskManagerReflection;
import app.tvchannels.ChannelRepository;
import app.tvchannels.TvChannel;
import app.util.PrefsHelper;

public class ULauncherApplication extends Application {

	/**
	 * Set in onCreate only after the jar and reflection setup, and never in a ProcessPhoenix
	 * process; volatile so other threads see the published object.
	 */
	public static volatile ULauncherApplication instance;
	public final ArrayList extras = new ArrayList<>();
	/** Changes queued by the settings screens; LauncherActivity.onResume applies and clears them. */
	public static final AppState appState = new AppState();
	/**
	 * Stays null until the end of onCreate, and in a ProcessPhoenix process.
	 */
	public volatile ChannelRepository channelRepository = null;
	/**
	 * Keeps this object from registering the stats alarm twice.
	 */
	public boolean statsScheduled = false;


	/**
	 * Runs before onCreate, so crash reporting covers all later startup; any throwable is rethrown
	 * unchanged, so a failure here still stops startup.
	 */
	@Override
	public final void attachBaseContext(Context context) {
		try {
			super.attachBaseContext(context);

			HttpSenderConfigurationBuilder httpConfigBuilder = new HttpSenderConfigurationBuilder();
			ArrayList pluginConfigs = new ArrayList<>();
			List emptyList = Collections.emptyList();
			httpConfigBuilder.setTlsProtocols(emptyList);
			Boolean disabled = Boolean.FALSE;
			httpConfigBuilder.setCompress(disabled);
			httpConfigBuilder.setBasicAuthLogin("REPLACE_WITH_LOGIN");
			httpConfigBuilder.setBasicAuthPassword("REPLACE_WITH_PASSWORD");
			httpConfigBuilder.setUri("https://crashes.example");
			HttpSenderConfiguration httpConfig = httpConfigBuilder.build();
			pluginConfigs.add(httpConfig);
			// Allows one report overall and one per stack trace in each one-minute period, and
			// drops stored reports when the app is updated.
			LimiterConfigurationBuilder limiterBuilder = new LimiterConfigurationBuilder();
			Long period = 1L;
			limiterBuilder.setPeriod(period);
			Integer firstLimit = 1;
			limiterBuilder.setOverallLimit(firstLimit);
			Integer secondLimit = 1;
			limiterBuilder.setStacktraceLimit(secondLimit);
			TimeUnit periodUnit = TimeUnit.MINUTES;
			limiterBuilder.setPeriodUnit(periodUnit);
			Boolean enabledValue = Boolean.TRUE;
			limiterBuilder.setEnabled(enabledValue);
			limiterBuilder.setDeleteReportsOnAppUpdate(enabledValue);
			LimiterConfiguration limiterConfig = limiterBuilder.build();
			pluginConfigs.add(limiterConfig);
			CoreConfigurationBuilder coreConfigBuilder = new CoreConfigurationBuilder();
			coreConfigBuilder.setPluginConfigurations(pluginConfigs);
			ACRA.init(this, coreConfigBuilder.build(), true);
			ErrorReporter errorReporter = ACRA.getErrorReporter();
			// Every report carries the device serial as custom data "serial".
			errorReporter.putCustomData("serial", Build.getSerial());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		// A ProcessPhoenix process only relaunches the app, so all setup below is skipped there.
		if (ProcessPhoenix.isPhoenixProcess(this)) {
			return;
		}
		String systemUiLibJarName;
		// API 33 and above use a separate build of the library; both jars are read from the app's
		// assets.
		if (Build.VERSION.SDK_INT >= 33) {
			systemUiLibJarName = "SystemUISharedLib_13.jar";
		} else {
			systemUiLibJarName = "SystemUISharedLib.jar";
		}
		// DexClassLoader needs a file path, not an asset stream, so the jar is copied into the
		// private "jar" directory on each start, overwriting any earlier copy.
		File fileSystemUiLibJar = new File(ULauncherApplication.this.getDir("jar", MODE_PRIVATE), systemUiLibJarName);
		boolean jarCopied = true;
		// Both streams are closed also when the copy fails.
		try (BufferedInputStream inputStream = new BufferedInputStream(getAssets().open(systemUiLibJarName));
			OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(fileSystemUiLibJar))) {
			byte[] buffer = new byte[8192];
			// Copies in 8192-byte chunks until read returns -1 at end of stream.
			for (int length = inputStream.read(buffer, 0, 8192); length > 0; length = inputStream.read(buffer, 0, 8192)) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			e.getMessage();
			// After a failed copy the reflection step is skipped and TaskManagerReflection's
			// references stay unset.
			jarCopied = false;
		}
		// Resolve ActivityManagerWrapper from the bundled SystemUI shared library
		if (jarCopied) {
			File codeCacheDir = ULauncherApplication.this.getDir("outdex", MODE_PRIVATE);
			// The app's class loader is the parent, so classes it already has resolve from there;
			// optimized output goes to the private "outdex" directory.
			DexClassLoader classLoader = new DexClassLoader(fileSystemUiLibJar.getAbsolutePath(), codeCacheDir.getAbsolutePath(), null, getClassLoader());
			try {
				Class activityManagerWrapperClass = classLoader.loadClass("com.android.systemui.shared.system.ActivityManagerWrapper");
				Method getInstanceMethod = activityManagerWrapperClass.getMethod("getInstance");
				Object activityManagerWrapperInstance = getInstanceMethod.invoke(null);
				// getDeclaredMethod searches only the runtime class itself, so a method declared
				// in a superclass is not found and the catch below leaves every reference unset.
				Method getRunningTaskMethod = activityManagerWrapperInstance.getClass().getDeclaredMethod("getRunningTask");
				Method removeTaskMethod = activityManagerWrapperInstance.getClass().getDeclaredMethod("removeTask", int.class);
				// These are set only after all lookups succeed, so callers get either all three or
				// none.
				TaskManagerReflection.serviceRef.set(activityManagerWrapperInstance);
				TaskManagerReflection.getTasksMethod.set(getRunningTaskMethod);
				TaskManagerReflection.removeTaskMethod.set(removeTaskMethod);
			} catch (Exception e) {
				e.getMessage();
			}
		}

		ULauncherApplication.instance = this;
		// The library is loaded while NativeMethods.lock is held; init then gets the private files
		// directory path.
		synchronized (NativeMethods.lock) {
			System.loadLibrary("ulauncher");
		}
		NativeMethods.init(getFilesDir().getPath());

		ImagePipelineConfig.Builder imagePipelineConfig = ImagePipelineConfig.newBuilder(this);
		imagePipelineConfig.setHttpConnectionTimeout(5000);
		imagePipelineConfig.setDownsampleEnabled(true);
		// Java buffers and the Java transcoder: decoding needs no native image pipeline library.
		imagePipelineConfig.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
		imagePipelineConfig.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
		imagePipelineConfig.experiment().setNativeCodeDisabled(true);
		// RGB_565 stores two bytes per pixel and keeps no alpha.
		imagePipelineConfig.setBitmapsConfig(Bitmap.Config.RGB_565);
		DiskCacheConfig.Builder diskCacheConfig = DiskCacheConfig.newBuilder(this);
		// The disk cache goes to fresco_cache/ULauncher under the external cache directory.
		File appCacheDir = new File(getExternalCacheDir().getAbsolutePath() + "/fresco_cache/");
		diskCacheConfig.setBaseDirectoryPath(appCacheDir);
		diskCacheConfig.setBaseDirectoryName("ULauncher");
		imagePipelineConfig.setMainDiskCacheConfig(diskCacheConfig.build());
		Context applicationContext = getApplicationContext();
		Fresco.initialize(applicationContext, imagePipelineConfig.build(), null, false);


		// Rename stored channel keys from channel ids to package-based names
		if (!PrefsHelper.getBoolean("fixed_ch_name", false)) {
			String[] keys = NativeMethods.getDataDefault();
			// Group 1 keeps the "channel_order" or "channel_disabled" prefix and group 2 the
			// channel id; "channel_order_42" gives "channel_order" and 42.
			Pattern pattern = Pattern.compile("^(channel_(?:order|disabled))_([0-9]+)");
			Set<TvChannel> cn = new HashSet<>();
			// Gathers every channel from the TV provider; a null cursor leaves the set empty, so
			// no key is renamed.
			try (final Cursor cursor = getContentResolver().query(TvContract.Channels.CONTENT_URI, TvChannel.PROJECTION, null, null, null)) {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							cn.add(TvChannel.fromCursor(cursor));
						} while (cursor.moveToNext());
					}
				}
			}
			if (keys != null) {
				for (String key : keys) {
					if (key.startsWith("channel_")) {
						String val = PrefsHelper.getString(key, null);
						// Keys with a missing or empty value are deleted instead of moved.
						if (val == null || val.isEmpty()) {
							NativeMethods.removeData(key);
							continue;
						}
						Matcher matcher = pattern.matcher(key);
						if (matcher.find()) {
							long oid = Long.parseLong(matcher.group(2));
							TvChannel cell = null;
							for (TvChannel next : cn) {
								if (((TvChannel) next).id == oid) {
									cell = next;
									break;
								}
							}
							// Keys whose id matches no current channel are kept. Channel 42 with
							// package p and unique name u turns "channel_order_42" into
							// "channel_order_p-u".
							if (cell != null) {
								NativeMethods.removeData(key);
								String newKey = matcher.group(1) + "_" + ((TvChannel) cell).packageName + "-" + ((TvChannel) cell).uniqueName;

								Log.e("DatabaseUtils", "\noldKey: " + key + "\nNEW-KEY: " + newKey);

								NativeMethods.putData(newKey, val);
							}
						}
					}
				}
				PrefsHelper.putBoolean("fixed_ch_name", true);
			}
		}
		// Moves the order keys of recommendation packages to "~" keys; keys that already contain
		// "~" are skipped, so a repeated pass leaves them alone.
		if (!PrefsHelper.getBoolean("fixed_uniq_names", false)) {
			String[] k = NativeMethods.getDataDefault();
			String[] packages = AppsManager.getRecommendationPackages(this);
			if (k != null) {
				for (String key : k) {
					if (!key.startsWith("channel_order") || key.contains("~")) {
						continue;
					}
					for (String pk : packages) {
						// "channel_order_p-u" for package p becomes "channel_order~u"; the old key
						// is removed even when its value is null.
						if (key.startsWith("channel_order_" + pk + "-")) {
							String val = PrefsHelper.getString(key, null);
							if (val != null) {
								NativeMethods.putData(key.replace("channel_order_" + pk + "-", "channel_order~"), val);
							}
							NativeMethods.removeData(key);
						}
					}
				}
				PrefsHelper.putBoolean("fixed_uniq_names", true);
			}
		}
		if (PrefsHelper.getString("auto_update", null) == null) {
			PrefsHelper.putBoolean("auto_update", true);
		}

		// Apps are loaded only when no AppsManager instance exists yet.
		if (AppsManager.currentInstance.get() == null) {
			new AppsManager(this).loadApps();
		}
		this.channelRepository = new ChannelRepository(this);
		if (!statsScheduled) {
			statsScheduled = true;

			// The first alarm fires about 12 hours from now and repeats every half day; RTC does
			// not wake the device, and inexact timing lets the system batch it.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.HOUR_OF_DAY, 12);
			long triggerAtMillis = calendar.getTimeInMillis();
			Intent alarmIntent = new Intent(this, StatsReceiver.class);
			// The same intent and request code 0 yield a matching PendingIntent, so registering
			// again replaces the earlier alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = getSystemService(AlarmManager.class);
			alarmManager.setInexactRepeating(AlarmManager.RTC, triggerAtMillis, AlarmManager.INTERVAL_HALF_DAY, pendingIntent);
		}
	}

	// Lets checked exceptions pass through without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased, so the original throwable is thrown unchanged; the RuntimeException
		// return type lets callers write throw rethrow(e).
		throw (T) thrown;
	}

	/** State shared by the application's screens. */
	public static final class AppState {
		public final ArrayList<AppEntry> apps = new ArrayList<>();
	}

}
