/*
 * Collects KEY=VALUE parts for a rule string. The allowed-key set is filled by the subclass
 * through registerKeys during construction, and put discards any key outside it. toRuleString
 * joins the parts with ';' in insertion order.
 */
package com.braneria.sdk.core.mraid;

import java.util.HashSet;
import java.util.LinkedHashMap;

public abstract class RfcRule {
	protected final String name;
	protected final ParamTable params;
	final HashSet<String> allowedKeys;

	public RfcRule(String name) {
		this.name = name;
		this.params = new ParamTable();
		this.allowedKeys = new HashSet<String>();

		// Must stay after allowedKeys is created, since the subclass's registerKeys adds to it.
		this.registerKeys();
	}

	protected abstract void registerKeys();

	public void put(String key, String value) {
		// Unknown keys are dropped without any error.
		if (!this.allowedKeys.contains(key)) {
			// invalid rule key
			return;
		}

		// Putting an existing key replaces its value but keeps the key's original position.
		this.params.put(key, value);
	}

	public String toRuleString() {
		return this.params.format();
	}

	public String getName() {
		return this.name;
	}

	static class ParamTable extends LinkedHashMap<String, String> {
		public String format() {
			// With no parts, the result is "" and deleteCharAt is never reached.
			if (this.isEmpty()) {
				return "";
			}

			StringBuilder paddedstr = new StringBuilder();
			// Parts come out in the order they were put, so FREQ, put first, leads the rule as
			// RFC 5545 requires.
			for (String key : this.keySet()) {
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
