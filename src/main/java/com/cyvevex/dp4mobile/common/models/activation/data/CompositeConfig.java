/*
 * Pairs one TransactionConfig with one DeviceConfig under a GroupEntry; both are created with the
 * object and never replaced, so callers change them through the getters.
 */
package com.cyvevex.dp4mobile.common.models.activation.data;

import strings.StringTable;

public class CompositeConfig extends GroupEntry {

	private TransactionConfig transactionConfig = new TransactionConfig();
	private DeviceConfig deviceConfig = new DeviceConfig();

	public CompositeConfig() {
		super(StringTable.get(630));
	}

	public DeviceConfig getDeviceConfig() { return deviceConfig;  }

	public TransactionConfig getTransactionConfig() {
		return transactionConfig;
	}
}
