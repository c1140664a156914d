package com.jalbemex.android.mbank;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The device's rule for implicit service intents as it applies to this app: Android refuses them only
 * for apps that target API 21 or later, and the manifest targets API 10 (the app starts the security
 * module's service by its action). Robolectric refuses them for every app (and reports no target
 * below 24), so this shadow lets them through as the device does.
 */
@Implements(className = "android.app.ContextImpl")
public class OldTargetContextShadow extends ShadowContextImpl {

	/**
	 * Left empty so that no service intent, implicit or explicit, is refused.
	 */
	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
