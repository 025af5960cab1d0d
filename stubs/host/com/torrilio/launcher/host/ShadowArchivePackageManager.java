/*
 * Stand-in for the part of the platform's APK parser that reads an archive's v1 (JAR) signature: Android reads it
 * through StrictJarFile, whose native zip access Robolectric does not provide, so getPackageArchiveInfo with
 * GET_SIGNATURES fails for every archive there. This shadow keeps Robolectric's real parse of the archive's
 * manifest and reads the signers with the JDK's verifying JarFile instead: every entry outside META-INF must be
 * signed by the same signers and match its digest, else the archive fails to parse (null), as on a device.
 * Registered for all tests and the run in src/test/resources/robolectric.properties.
 */
package com.torrilio.launcher.host;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowArchivePackageManager extends ShadowApplicationPackageManager {
	@Implementation
	@Override
	protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
		PackageInfo info = parseCopy(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
		if (info == null || (flags & PackageManager.GET_SIGNATURES) == 0) {
			return info;
		}
		Signature[] signers = jarSigners(new File(archiveFilePath));
		if (signers == null) {
			return null;
		}
		info.signatures = signers;
		return info;
	}

	/**
	 * Robolectric keeps a parsed archive by its path, so a new file at the same path (update.apk after another
	 * download) would read as the old one; each parse reads a fresh copy, as the device reads the file.
	 */
	private PackageInfo parseCopy(String archiveFilePath, int flags) {
		File copy = null;
		try {
			copy = File.createTempFile("archive", ".apk");
			Files.copy(new File(archiveFilePath).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			PackageInfo info = super.getPackageArchiveInfo(copy.getPath(), flags);
			if (info != null && info.applicationInfo != null) {
				info.applicationInfo.sourceDir = archiveFilePath;
				info.applicationInfo.publicSourceDir = archiveFilePath;
			}
			return info;
		} catch (IOException e) {
			return null;
		} finally {
			if (copy != null) {
				copy.delete();
			}
		}
	}

	/** The archive's signer certificates, or null when it is unsigned, partly signed or does not verify. */
	private static Signature[] jarSigners(File archive) {
		Set<Certificate> signers = null;
		byte[] buffer = new byte[8192];
		try (JarFile jar = new JarFile(archive, true)) {
			for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
				JarEntry entry = entries.nextElement();
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue;
				}
				// Reading the entry to its end checks its digest; the signers are known only then.
				try (InputStream in = jar.getInputStream(entry)) {
					while (in.read(buffer) != -1) {
						// read to the end
					}
				}
				CodeSigner[] codeSigners = entry.getCodeSigners();
				if (codeSigners == null) {
					return null;
				}
				Set<Certificate> entrySigners = new LinkedHashSet<>();
				for (CodeSigner signer : codeSigners) {
					entrySigners.add(signer.getSignerCertPath().getCertificates().get(0));
				}
				if (signers == null) {
					signers = entrySigners;
				} else if (!signers.equals(entrySigners)) {
					return null;
				}
			}
			if (signers == null) {
				return null;
			}
			Signature[] signatures = new Signature[signers.size()];
			int i = 0;
			for (Certificate certificate : signers) {
				signatures[i++] = new Signature(certificate.getEncoded());
			}
			return signatures;
		} catch (IOException | SecurityException | CertificateEncodingException e) {
			return null;
		}
	}
}
