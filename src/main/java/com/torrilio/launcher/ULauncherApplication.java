package com.torrilio.launcher;

import a6.f_2;

import a7.e_2;
import a7.g_2;
import a7.i_2;
import a7.j_2;
import a7.l_2;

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

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.nativecode.NativeCodeInitializer;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.torrilio.launcher.stat_service.StatsReceiver;

import d5.TaskManagerReflection;

import dalvik.system.DexClassLoader;

import f1.a_2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import k5.n_2;
import k5.t_2;

import l2.b_2;

import org.acra.ErrorReporter;
import org.acra.sender.HttpSender;

import app.apps.AppsManager;

import app.tvchannels.ChannelRepository;

import v4.ChannelEntry;
import v4.TvChannel;

/**
 * Application entry point. attachBaseContext builds the crash-report configuration, and onCreate
 * loads native code, sets up images, migrates stored channel keys and schedules the stats alarm.
 */
public class ULauncherApplication extends Application {

	public static volatile ULauncherApplication instance;
	public final ArrayList extras = new ArrayList<>();
	public volatile ChannelRepository channelRepository = null;
	public boolean statsScheduled = false;


	@Override
	public final void attachBaseContext(Context context) {
		try {
			// Must run first: nothing below may use this context until the base context is
			// attached.
			super.attachBaseContext(context);

			a_2.d(this);
			i_2 httpConfigBuilder = new i_2();
			ArrayList pluginConfigs = new ArrayList<>();
			n_2 emptyList = n_2.a;
			f_2[] httpProperties = i_2.r;
			f_2 listProperty = httpProperties[13];
			w5.a_2 listDelegate = httpConfigBuilder.p;
			listDelegate.c(emptyList, listProperty);
			Boolean disabled = Boolean.FALSE;
			f_2 flagProperty = httpProperties[11];
			w5.a_2 flagDelegate = httpConfigBuilder.n;
			flagDelegate.c(disabled, flagProperty);
			f_2 loginProperty = httpProperties[1];
			w5.a_2 loginDelegate = httpConfigBuilder.d;
			loginDelegate.c("REPLACE_WITH_LOGIN", loginProperty);
			f_2 passwordProperty = httpProperties[2];
			w5.a_2 passwordDelegate = httpConfigBuilder.e;
			passwordDelegate.c("REPLACE_WITH_PASSWORD", passwordProperty);
			httpConfigBuilder.c = "https://crashes.example";
			Class<g_2> httpConfigClass = g_2.class;
			// These 18 types must match the target constructor exactly and in order. If any
			// differs, getConstructor throws NoSuchMethodException.
			Class[] paramTypes = new Class[18];
			Class<Boolean> booleanType = boolean.class;
			boolean noFlag = false;
			paramTypes[0] = booleanType;
			paramTypes[1] = String.class;
			paramTypes[2] = String.class;
			paramTypes[3] = String.class;
			paramTypes[4] = HttpSender.Method.class;
			Class<Integer> intType = int.class;
			paramTypes[5] = intType;
			paramTypes[6] = intType;
			paramTypes[7] = booleanType;
			paramTypes[8] = Class.class;
			paramTypes[9] = String.class;
			paramTypes[10] = Integer.class;
			paramTypes[11] = String.class;
			paramTypes[12] = booleanType;
			paramTypes[13] = booleanType;
			paramTypes[14] = List.class;
			paramTypes[15] = Map.class;
			paramTypes[16] = intType;
			paramTypes[17] = v5.f_2.class;
			Constructor<g_2> httpConfigConstructor = httpConfigClass.getConstructor(paramTypes);
			// Filled slot by slot in the same order as paramTypes. Primitive slots cannot take
			// null, so a null Boolean falls back to false and a null Integer to 0. Reference slots
			// may stay null.
			Object[] httpArgs = new Object[18];
			Boolean enabled = (Boolean) httpConfigBuilder.b.b(httpProperties[0]);
			httpArgs[0] = enabled != null ? enabled.booleanValue() : false;
			httpArgs[1] = httpConfigBuilder.c;
			httpArgs[2] = (String) loginDelegate.b(httpProperties[1]);
			httpArgs[3] = (String) passwordDelegate.b(httpProperties[2]);
			httpArgs[4] = (HttpSender.Method) httpConfigBuilder.f.b(httpProperties[3]);
			Integer firstTimeout = (Integer) httpConfigBuilder.g.b(httpProperties[4]);
			httpArgs[5] = firstTimeout != null ? firstTimeout.intValue() : 0;
			Integer secondTimeout = (Integer) httpConfigBuilder.h.b(httpProperties[5]);
			httpArgs[6] = secondTimeout != null ? secondTimeout.intValue() : 0;
			Boolean dropOnTimeout = (Boolean) httpConfigBuilder.i.b(httpProperties[6]);
			httpArgs[7] = dropOnTimeout != null ? dropOnTimeout.booleanValue() : false;
			httpArgs[8] = (Class) httpConfigBuilder.j.b(httpProperties[7]);
			httpArgs[9] = (String) httpConfigBuilder.k.b(httpProperties[8]);
			httpArgs[10] = (Integer) httpConfigBuilder.l.b(httpProperties[9]);
			httpArgs[11] = (String) httpConfigBuilder.m.b(httpProperties[10]);
			Boolean flagValue = (Boolean) flagDelegate.b(httpProperties[11]);
			httpArgs[12] = flagValue != null ? flagValue.booleanValue() : false;
			Boolean otherFlagValue = (Boolean) httpConfigBuilder.o.b(httpProperties[12]);
			httpArgs[13] = otherFlagValue != null ? otherFlagValue.booleanValue() : false;
			httpArgs[14] = (List) listDelegate.b(httpProperties[13]);
			httpArgs[15] = (Map) httpConfigBuilder.q.b(httpProperties[14]);
			httpArgs[16] = httpConfigBuilder.a;
			httpArgs[17] = null;
			Object httpConfig = httpConfigConstructor.newInstance(httpArgs);
			pluginConfigs.add(httpConfig);
			l_2 limiterBuilder = new l_2();
			Long period = 1L;
			f_2[] limiterProperties = l_2.l;
			f_2 periodProperty = limiterProperties[2];
			w5.a_2 periodDelegate = limiterBuilder.d;
			periodDelegate.c(period, periodProperty);
			Integer firstLimit = 1;
			f_2 firstLimitProperty = limiterProperties[3];
			w5.a_2 firstLimitDelegate = limiterBuilder.e;
			firstLimitDelegate.c(firstLimit, firstLimitProperty);
			Integer secondLimit = 1;
			f_2 secondLimitProperty = limiterProperties[4];
			w5.a_2 secondLimitDelegate = limiterBuilder.f;
			secondLimitDelegate.c(secondLimit, secondLimitProperty);
			TimeUnit periodUnit = TimeUnit.MINUTES;
			f_2 periodUnitProperty = limiterProperties[1];
			w5.a_2 periodUnitDelegate = limiterBuilder.c;
			periodUnitDelegate.c(periodUnit, periodUnitProperty);
			Boolean enabledValue = Boolean.TRUE;
			f_2 enabledProperty = limiterProperties[0];
			w5.a_2 enabledDelegate = limiterBuilder.b;
			enabledDelegate.c(enabledValue, enabledProperty);
			f_2 resetProperty = limiterProperties[8];
			w5.a_2 resetDelegate = limiterBuilder.j;
			// The same Boolean.TRUE is stored at property indices 0 and 8.
			resetDelegate.c(enabledValue, resetProperty);
			// Twelve parameter types. limiterArgs below must follow the same order.
			Constructor<j_2> limiterConstructor = j_2.class
					.getConstructor(booleanType, TimeUnit.class, long.class, intType, intType, intType, intType, String.class, booleanType, booleanType, intType,
					v5.f_2.class);
			Object[] limiterArgs = new Object[12];
			Boolean limiterEnabled = (Boolean) enabledDelegate.b(limiterProperties[0]);
			limiterArgs[0] = limiterEnabled != null ? limiterEnabled.booleanValue() : false;
			limiterArgs[1] = (TimeUnit) periodUnitDelegate.b(limiterProperties[1]);
			Long periodValue = (Long) periodDelegate.b(limiterProperties[2]);
			limiterArgs[2] = periodValue != null ? periodValue.longValue() : 0L;
			Integer firstLimitValue = (Integer) firstLimitDelegate.b(limiterProperties[3]);
			limiterArgs[3] = firstLimitValue != null ? firstLimitValue.intValue() : 0;
			Integer secondLimitValue = (Integer) secondLimitDelegate.b(limiterProperties[4]);
			limiterArgs[4] = secondLimitValue != null ? secondLimitValue.intValue() : 0;
			Integer thirdLimitValue = (Integer) limiterBuilder.g.b(limiterProperties[5]);
			limiterArgs[5] = thirdLimitValue != null ? thirdLimitValue.intValue() : 0;
			Integer toastResValue = (Integer) limiterBuilder.h.b(limiterProperties[6]);
			limiterArgs[6] = toastResValue != null ? toastResValue.intValue() : 0;
			limiterArgs[7] = (String) limiterBuilder.i.b(limiterProperties[7]);
			Boolean resetValue = (Boolean) resetDelegate.b(limiterProperties[8]);
			limiterArgs[8] = resetValue != null ? resetValue.booleanValue() : false;
			Boolean otherResetValue = (Boolean) limiterBuilder.k.b(limiterProperties[9]);
			limiterArgs[9] = otherResetValue != null ? otherResetValue.booleanValue() : noFlag;
			limiterArgs[10] = limiterBuilder.a;
			limiterArgs[11] = null;
			Object limiterConfig = limiterConstructor.newInstance(limiterArgs);
			pluginConfigs.add(limiterConfig);
			e_2 coreConfigBuilder = new e_2();
			f_2 pluginsProperty = e_2.D[27];
			// Both plugin configs must be fully built before this point. They are handed over as
			// one list under property 27.
			coreConfigBuilder.C.c(pluginConfigs, pluginsProperty);
			ErrorReporter errorReporter = x6.a_2.a;
			x6.a_2.a(this, coreConfigBuilder.a(), true);
			x6.a_2.a.a(Build.getSerial());
		} catch (Throwable undeclared$iv) {
			throw rethrow(undeclared$iv);
		}
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		// ProcessPhoenix's own restart process must skip all app initialization.
		if (ProcessPhoenix.isPhoenixProcess(this)) {
			return;
		}
		AtomicReference wrapperReference = TaskManagerReflection.activityManagerWrapper;
		String systemUiLibJarName;
		// API 33 and up get a separate build of the shared library.
		if (Build.VERSION.SDK_INT >= 33) {
			systemUiLibJarName = "SystemUISharedLib_13.jar";
		} else {
			systemUiLibJarName = "SystemUISharedLib.jar";
		}
		File fileSystemUiLibJar = new File(ULauncherApplication.this.getDir("jar", MODE_PRIVATE), systemUiLibJarName);
		boolean jarCopied = true;
		try {
			BufferedInputStream inputStream = new BufferedInputStream(getAssets().open(systemUiLibJarName));
			OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(fileSystemUiLibJar));
			byte[] buffer = new byte[8192];
			// Copies in 8 KiB chunks until read returns -1 at end of stream.
			for (int length = inputStream.read(buffer, 0, 8192); length > 0; length = inputStream.read(buffer, 0, 8192)) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			e.getMessage();
			jarCopied = false;
		}
		// Resolve ActivityManagerWrapper from the bundled SystemUI shared library
		if (jarCopied) {
			// Since API 26 the optimized-directory argument of DexClassLoader is ignored.
			File codeCacheDir = ULauncherApplication.this.getDir("outdex", MODE_PRIVATE);
			DexClassLoader classLoader = new DexClassLoader(fileSystemUiLibJar.getAbsolutePath(), codeCacheDir.getAbsolutePath(), null, getClassLoader());
			try {
				Class activityManagerWrapperClass = classLoader.loadClass("com.android.systemui.shared.system.ActivityManagerWrapper");
				Method getInstanceMethod = activityManagerWrapperClass.getMethod("getInstance");
				Object activityManagerWrapperInstance = getInstanceMethod.invoke(null);
				// getDeclaredMethod only finds methods declared on the instance's exact runtime
				// class, not inherited ones.
				Method getRunningTaskMethod = activityManagerWrapperInstance.getClass().getDeclaredMethod("getRunningTask");
				Method removeTaskMethod = activityManagerWrapperInstance.getClass().getDeclaredMethod("removeTask", int.class);
				// All three references are set only after both lookups succeed. A failed copy or
				// lookup leaves them all unset.
				TaskManagerReflection.activityManagerWrapper.set(activityManagerWrapperInstance);
				TaskManagerReflection.getRunningTaskMethod.set(getRunningTaskMethod);
				TaskManagerReflection.removeTaskMethod.set(removeTaskMethod);
			} catch (Exception e) {
				e.getMessage();
			}
		}

		ULauncherApplication.instance = this;
		// The library must be loaded before NativeMethods.init or any later NativeMethods call.
		synchronized (NativeMethods.lock) {
			System.loadLibrary("ulauncher");
		}
		NativeMethods.init(getFilesDir().getPath());

		b3.e_2 imagePipelineConfig = new b3.e_2(this);
		imagePipelineConfig.g = 5000;
		imagePipelineConfig.c = true;
		imagePipelineConfig.d = 0;
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
		imagePipelineConfig.a = Bitmap.Config.RGB_565;
		v1.g_2 diskCacheConfig = new v1.g_2(this);
		File appCacheDir = new File(getExternalCacheDir().getAbsolutePath() + "/fresco_cache/");
		diskCacheConfig.c = new androidx.media.n_2(appCacheDir);
		diskCacheConfig.b = "ULauncher";
		imagePipelineConfig.e = new v1.g_2(diskCacheConfig);

		b3.f_2 imagePipelineConfig2 = new b3.f_2(imagePipelineConfig);
		k3.a_2.e();
		// A second initialization only logs a warning. The flag stays true.
		if (b_2.b) {
			if (a2.a_2.a.a(5)) {
				a2.b_2.c(b_2.class.getSimpleName(), 5,
						"Fresco has already been initialized! `Fresco.initialize(...)` should only be called 1 single time to avoid memory leaks!");
			}
		} else {
			b_2.b = true;
		}
		l7.d_2.a = true;
		boolean nativeLoaderInitialized;
		// Native code init runs only once per process.
		synchronized (n3.a_2.class) {
			nativeLoaderInitialized = n3.a_2.a != null;
		}
		if (!nativeLoaderInitialized) {
			k3.a_2.e();
			try {
				NativeCodeInitializer.class.getMethod("init", Context.class).invoke(null, this);
			} catch (IllegalAccessException e) {
				n3.a_2.x(new j4.f_2(3));
			} catch (InvocationTargetException e) {
				n3.a_2.x(new j4.f_2(3));
			} catch (NoSuchMethodException e) {
				n3.a_2.x(new j4.f_2(3));
			} finally {
				k3.a_2.e();
			}
		}
		Context applicationContext = getApplicationContext();
		// A repeat call replaces the existing factory after logging a warning.
		synchronized (b3.j_2.class) {
			if (b3.j_2.s != null && a2.a_2.a.a(5)) {
				a2.b_2.c(b3.j_2.class.getSimpleName(), 5,
						"ImagePipelineFactory has already been initialized! `ImagePipelineFactory.initialize(...)` should only be called once to avoid unexpected behavior.");
			}
			b3.j_2.s = new b3.j_2(imagePipelineConfig2);
		}
		k3.a_2.e();
		SimpleDraweeView.h = b_2.a = new l2.e_2(applicationContext);
		k3.a_2.e();
		k3.a_2.e();


		// Rename stored channel keys from channel ids to package-based names
		if (!t_2.c0("fixed_ch_name", false)) {
			String[] keys = NativeMethods.getDataDefault();
			Pattern pattern = Pattern.compile("^(channel_(?:order|disabled))_([0-9]+)");
			Set<ChannelEntry> cn = new HashSet<>();
			// query may return null. try-with-resources skips close on a null resource.
			try (final Cursor cursor = getContentResolver().query(TvContract.Channels.CONTENT_URI, TvChannel.PROJECTION, null, null, null)) {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							cn.add(TvChannel.fromCursor(cursor));
						} while (cursor.moveToNext());
					}
				}
			}
			cn.size();
			if (keys != null) {
				for (String key : keys) {
					if (key.startsWith("channel_")) {
						String val = t_2.b0(key, null);
						// Keys with no stored value or an empty value are deleted, not migrated.
						if (val == null || val.isEmpty()) {
							NativeMethods.removeData(key);
							continue;
						}
						Matcher matcher = pattern.matcher(key);
						if (matcher.find()) {
							// The pattern anchors at the start, so only a leading numeric id is
							// used. A digit run beyond long range throws NumberFormatException.
							long oid = Long.parseLong(matcher.group(2));
							ChannelEntry cell = null;
							for (ChannelEntry next : cn) {
								if (((TvChannel) next).id == oid) {
									cell = next;
									break;
								}
							}
							// Keys whose id matches no current channel are left unchanged.
							if (cell != null) {
								NativeMethods.removeData(key);
								String newKey = matcher.group(1) + "_" + ((TvChannel) cell).packageName + "-" + ((TvChannel) cell).uniqueName;

								Log.e("DatabaseUtils", "\noldKey: " + key + "\nNEW-KEY: " + newKey);

								NativeMethods.putData(newKey, val);
							}
						}
					}
				}
				// Recorded only when keys is non-null, so a null result retries on the next start.
				t_2.x0("fixed_ch_name", true);
			}
		}
		if (!t_2.c0("fixed_uniq_names", false)) {
			String[] k = NativeMethods.getDataDefault();
			String[] packages = AppsManager.getRecommendationPackages(this);
			if (k != null) {
				for (String key : k) {
					// Keys already containing "~" are in the new form and are skipped, so repeated
					// runs leave them alone.
					if (!key.startsWith("channel_order") || key.contains("~")) {
						continue;
					}
					for (String pk : packages) {
						if (key.startsWith("channel_order_" + pk)) {
							String val = t_2.b0(key, null);
							if (val != null) {
								// For example "channel_order_com.pkg-news" becomes
								// "channel_order~news".
								NativeMethods.putData(key.replace("channel_order_" + pk + "-", "channel_order~"), val);
							}
							// The old key is removed even when it had no value.
							NativeMethods.removeData(key);
						}
					}
				}
				t_2.x0("fixed_uniq_names", true);
			}
		}
		// Defaults to true only when never set, so a stored user choice is kept.
		if (t_2.b0("auto_update", null) == null) {
			t_2.x0("auto_update", true);
		}

		if (AppsManager.instance.get() == null) {
			new AppsManager(this).loadApps();
		}
		this.channelRepository = new ChannelRepository(this);
		// This flag lives in the process, so every new process schedules again. The same
		// PendingIntent replaces the earlier alarm rather than adding one.
		if (!statsScheduled) {
			statsScheduled = true;

			Calendar calendar = Calendar.getInstance();
			// First delivery is about 12 hours from now.
			calendar.add(Calendar.HOUR_OF_DAY, 12);
			long triggerAtMillis = calendar.getTimeInMillis();
			Intent alarmIntent = new Intent(this, StatsReceiver.class);
			// FLAG_IMMUTABLE: a mutability flag is required for PendingIntents on API 31 and up.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = getSystemService(AlarmManager.class);
			// RTC does not wake the device. A due alarm is delivered on the next wake-up.
			alarmManager.setInexactRepeating(AlarmManager.RTC, triggerAtMillis, calendar.getTimeInMillis(), pendingIntent);
		}
	}

	// Lets checked exceptions pass through without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable is thrown as-is with no runtime check. The
		// RuntimeException return type is never produced. It only lets callers write "throw
		// rethrow(...)".
		throw (T) thrown;
	}

}
