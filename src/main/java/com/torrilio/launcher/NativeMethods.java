/*
 * Java entry points to a native key-value data store. Every public wrapper holds the shared static
 * lock for the whole native call, so Java callers going through these wrappers never enter the
 * native side concurrently. Because the lock is public, other code can hold it too and join that
 * serialisation.
 */
package com.torrilio.launcher;

public abstract class NativeMethods {
	public static final Object lock = new Object();

	private static native void nativeInit(String appPath, boolean flag);

	public static void init(String appPath) {
		synchronized (lock) {
			nativeInit(appPath, false);
		}
	}

	private static native String[] nativeGetData(String key);

	public static String[] getData(String key) {
		synchronized (lock) {
			return nativeGetData(key);
		}
	}

	private static native String[] nativeGetDataDef();

	public static String[] getDataDefault() {
		synchronized (lock) {
			return nativeGetDataDef();
		}
	}

	private static native int nativePutData(String key, String data);

	public static void putData(String key, String data) {
		synchronized (lock) {
			// The native int status is discarded, here and in removeData.
			nativePutData(key, data);
		}
	}

	private static native int nativeRemoveData(String key);

	public static void removeData(String key) {
		synchronized (lock) {
			nativeRemoveData(key);
		}
	}
}
