/*
 * Stand-in for the launcher's release pipeline: it builds the APKs the update server hands out and signs them.
 * Each APK is a real archive with a compiled AndroidManifest.xml (Debian's aapt, as the build uses) and a v1 JAR
 * signature (the JDK's keytool and jarsigner), and each release gets an entry file for UpdateServer. Everything
 * is written to a folder the caller gives (a temp folder); nothing here is committed.
 */
package com.torrilio.launcher.host;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class ReleaseBuilder {
	private static final String PASSWORD = "release";

	public final File dir;
	private final File keystore;

	public ReleaseBuilder(File dir) {
		this.dir = dir;
		this.keystore = new File(dir, "keys.jks");
		dir.mkdirs();
	}

	/** The certificate of the signing key under alias, made on first use. */
	public Certificate key(String alias) throws IOException {
		if (!hasKey(alias)) {
			run(jdkTool("keytool"), "-genkeypair", "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD,
					"-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + alias);
		}
		try (InputStream in = new FileInputStream(keystore)) {
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			store.load(in, PASSWORD.toCharArray());
			return store.getCertificate(alias);
		} catch (Exception e) {
			throw new IOException("cannot read " + keystore, e);
		}
	}

	private boolean hasKey(String alias) throws IOException {
		if (!keystore.exists()) {
			return false;
		}
		try (InputStream in = new FileInputStream(keystore)) {
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			store.load(in, PASSWORD.toCharArray());
			return store.containsAlias(alias);
		} catch (Exception e) {
			throw new IOException("cannot read " + keystore, e);
		}
	}

	/** Builds fileName in the folder: an APK of packageName at that version, signed with the key under alias. */
	public File apk(String fileName, String packageName, int versionCode, String version, String alias) throws IOException {
		key(alias);
		File work = Files.createTempDirectory(dir.toPath(), "apk").toFile();
		File manifest = new File(work, "AndroidManifest.xml");
		Files.write(manifest.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName + "\"\n"
				+ "    android:versionCode=\"" + versionCode + "\" android:versionName=\"" + version + "\">\n"
				+ "    <application android:label=\"ULauncher\" />\n"
				+ "</manifest>\n").getBytes(StandardCharsets.UTF_8));
		File apk = new File(dir, fileName);
		apk.delete();
		run("aapt", "package", "-f", "-M", manifest.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath());
		run(jdkTool("jarsigner"), "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD, apk.getPath(), alias);
		return apk;
	}

	/**
	 * Writes the release entry the server reads: version, versionCode, the link to the APK on the update server and
	 * the changelog per language code.
	 */
	public File entry(String version, int versionCode, String apkFileName, Map<String, String> changeLog) throws IOException {
		try {
			JSONObject entry = new JSONObject();
			entry.put("version", version);
			entry.put("versionCode", String.valueOf(versionCode));
			entry.put("link", "http://releases.example:" + UpdateServer.PORT + "/apk/" + apkFileName);
			entry.put("changeLogMap", new JSONObject(changeLog));
			File file = new File(dir, versionCode + ".json");
			Files.write(file.toPath(), entry.toString(2).getBytes(StandardCharsets.UTF_8));
			return file;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static String jdkTool(String name) {
		File tool = new File(System.getProperty("java.home"), "bin/" + name);
		return tool.canExecute() ? tool.getPath() : name;
	}

	private static void run(String... command) throws IOException {
		List<String> args = new ArrayList<>(Arrays.asList(command));
		Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (process.waitFor() != 0) {
				throw new IOException(String.join(" ", args) + " failed: " + output);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}
}
