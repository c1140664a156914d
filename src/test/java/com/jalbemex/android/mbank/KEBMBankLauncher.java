package com.jalbemex.android.mbank;

import com.lordara.android.sfilter.core.HttpRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import bank.BankServer;

/**
 * Starts the app as a device would (not a test: surefire's default includes do not take this name):
 * the security module installed at the version the asset BuildNumber.ini names, the bank's stand-in
 * server running, then KEBMBank started as Android starts a launcher activity. Prints what the screens
 * show. Run: mvn -B test -Dtest=KEBMBankLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(HttpRunner.class)
@Config(shadows = OldTargetContextShadow.class)
public class KEBMBankLauncher {

	@Test
	public void start() throws Exception {
		// The module is installed before the app starts so the app finds it at start.
		Device.installModule(Device.moduleBuildNumber());
		BankServer.start();
		// The try starts only once the server is running. The finally stops it even when startApp
		// throws, so the server never outlives the run.
		try {
			new Device().startApp(System.out);
		} finally {
			BankServer.stop();
		}
	}
}
