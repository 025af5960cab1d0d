/*
 * Stand-in for the TV's package installer answering a committed install session. Robolectric's session answers
 * at once but without the status extras a device always fills in (EXTRA_STATUS, EXTRA_SESSION_ID); this one
 * answers STATUS_SUCCESS with them, as the system does after installing an update of the same package.
 * Registered for all tests and the run in src/test/resources/robolectric.properties.
 */
package com.torrilio.launcher.host;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = PackageInstaller.Session.class)
public class ShadowInstallerSession extends ShadowPackageInstaller.ShadowSession {
	@Implementation
	@Override
	protected void commit(IntentSender statusReceiver) {
		ReflectionHelpers.setField(ShadowPackageInstaller.ShadowSession.class, this, "statusReceiver", statusReceiver);
		if (ReflectionHelpers.<Boolean>getField(this, "outputStreamOpen")) {
			throw new SecurityException("OutputStream still open");
		}
		int sessionId = ReflectionHelpers.getField(this, "sessionId");
		try {
			statusReceiver.sendIntent(RuntimeEnvironment.getApplication(), 0, new Intent()
					.putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
					.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null);
		} catch (IntentSender.SendIntentException e) {
			throw new IllegalStateException(e);
		}
	}
}
