/*
 * Gives BillingManager this app's billing settings: the public key string, the product list from
 * GameListener.skus, no subscriptions, and default or null icons and labels.
 */
package com.zalteno.billing;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.zalteno.R;

import app.billing.BillingManager;
import app.render.GameListener;

public class IAPHelper extends BillingManager implements GameListener {
	public IAPHelper(Activity parent) {
		super(parent);
	}

	@Override
	public String getPublicKey() {
		// In-app billing
		final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
		return BASE64_PUBLIC_KEY;
	}

	public int getIconResource(String sku) {
		// Every SKU gets the same drawable.
		return R.drawable.help;
	}
	
	@Override
	public String getString(String sku, boolean extra) {
		return null;
	}

	@Override
	public Drawable getIcon(String sku) {
		return null;
	}

	@Override
	public Drawable getDialogIcon() {
		return null;
	}

	@Override
	public Drawable getIcon(String sku, int count) {
		return null;
	}

	@Override
	public String[] getValidSkus() {
		return GameListener.skus;
	}
	
	@Override
	public String[] getAllSkus() {
		return GameListener.skus;
	}

	@Override
	public String[] getAllSubSkus() {
		// An empty array, not null, meaning no subscription products are offered.
		return new String[0];
	}

	@Override
	public String[] getAllIapSkus() {
		return GameListener.skus;
	}
}
