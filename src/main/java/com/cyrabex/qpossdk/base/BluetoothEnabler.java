/*
 * Background loop that calls enable on the scanner's adapter every five seconds until it reports
 * enabled; interrupts are logged and ignored.
 */
package com.cyrabex.qpossdk.base;

/**
 * 打开蓝牙
 * 
 */
final class BluetoothEnabler implements Runnable {

	final BluetoothScanner scanner;

	BluetoothEnabler(BluetoothScanner owner) {
		this.scanner = owner;
	}

	@Override
	public final void run() {
		while (!scanner.adapter.isEnabled()) {
			scanner.adapter.enable();
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
