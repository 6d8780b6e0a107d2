package com.braneria.sdk.core.mraid;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

public abstract class RfcRule {
	protected final String name;
	protected final ParamTable params;
	/**
	 * Filled by registerKeys during construction and used by put to filter keys.
	 */
	final HashSet<String> allowedKeys;

	public RfcRule(String name) {
		this.name = name;
		this.params = new ParamTable();
		this.allowedKeys = new HashSet<String>();

		// allowedKeys must be assigned before this call, since subclasses add to it here.
		this.registerKeys();
	}

	protected abstract void registerKeys();

	public void put(String key, String value) {
		// Unknown keys are ignored silently rather than rejected.
		if (!this.allowedKeys.contains(key)) {
			// invalid rule key
			return;
		}

		// Hashtable rejects a null value with NullPointerException.
		this.params.put(key, value);
	}

	public String toRuleString() {
		return this.params.format();
	}

	public String getName() {
		return this.name;
	}

	static class ParamTable extends Hashtable<String, String> {
		public String format() {
			// Returning early keeps deleteCharAt(0) below from failing on an empty builder.
			if (this.isEmpty()) {
				return "";
			}

			StringBuilder paddedstr = new StringBuilder();
			// Hashtable gives no key order, so the parts can come out as "INTERVAL=2;FREQ=WEEKLY"
			// or "FREQ=WEEKLY;INTERVAL=2".
			Enumeration<String> keys = this.keys();

			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				String value = this.get(key);
				paddedstr.append(';');
				paddedstr.append(key);
				paddedstr.append('=');
				paddedstr.append(value);
			}
			paddedstr.deleteCharAt(0);

			return paddedstr.toString();
		}
	}
}
