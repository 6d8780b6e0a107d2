/*
 * An RfcRule that accepts only the RFC 5545 RRULE part names; put silently drops any other key.
 */
package com.braneria.sdk.core.mraid;

public class Rfc5545Rule extends RfcRule {
	
	public interface RuleKeys {
		final static String FREQ_KEY = "FREQ";
		final static String UNTIL_KEY = "UNTIL";
		final static String COUNT_KEY = "COUNT";
		final static String INTERVAL_KEY = "INTERVAL";
		final static String BYSECOND_KEY = "BYSECOND";
		final static String BYHOUR_KEY = "BYHOUR";
		final static String BYMONTHDAY_KEY = "BYMONTHDAY";
		final static String BYYEARDAY_KEY = "BYYEARDAY";
		final static String BYWEEKNO_KEY = "BYWEEKNO";
		final static String BYMONTH_KEY = "BYMONTH";
		final static String BYDAY_KEY = "BYDAY";
		final static String BYSETPOS_KEY = "BYSETPOS";
		final static String WKST_KEY = "WKST";
	}

	@Override
	protected void registerKeys() {
		// This runs from the RfcRule constructor before this subclass's constructor body, which
		// works because it touches only the base class's allowedKeys.
		allowedKeys.add(RuleKeys.FREQ_KEY);
		allowedKeys.add(RuleKeys.UNTIL_KEY);
		allowedKeys.add(RuleKeys.COUNT_KEY);
		allowedKeys.add(RuleKeys.INTERVAL_KEY);

		allowedKeys.add(RuleKeys.BYSECOND_KEY);
		allowedKeys.add(RuleKeys.BYHOUR_KEY);
		allowedKeys.add(RuleKeys.BYDAY_KEY);
		allowedKeys.add(RuleKeys.BYYEARDAY_KEY);
		allowedKeys.add(RuleKeys.BYMONTHDAY_KEY);
		allowedKeys.add(RuleKeys.BYWEEKNO_KEY);
		allowedKeys.add(RuleKeys.BYMONTH_KEY);
		allowedKeys.add(RuleKeys.BYSETPOS_KEY);

		allowedKeys.add(RuleKeys.WKST_KEY);
	}

	public Rfc5545Rule() {
		// The name is stored but does not appear in the rule string.
		super("RFC 5545");
	}
}
