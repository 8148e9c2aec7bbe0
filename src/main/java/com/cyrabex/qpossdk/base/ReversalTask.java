package com.cyrabex.qpossdk.base;

/**
 * 冲正线程: runs DoReversal's reversal flow on a worker thread.
 */
final class ReversalTask implements Runnable {

	final DoReversal owner;

	ReversalTask(DoReversal owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.attemptReversal();
	}
}
