/*
 * Implements a lock with a busy flag, taken by acquire and freed by release by any thread.
 */
package com.lordara.pkcs.pkcs11;

class
Mutex {
	boolean inuse;
	boolean destoyed;

	Mutex() {
		inuse = false;
		destoyed = false;
	}

	public void
	acquire()
	throws PKCS11Exception {

		if (Thread.interrupted())
			throw new PKCS11Exception("Interrupted");

		synchronized (this) {
			try {
				while (inuse) {
					wait();
				}
				inuse = true;
			} catch (InterruptedException e) {
				PKCS11Exception pe = new PKCS11Exception("Interrupted");
				// Passes the wakeup on to another waiter so this interruption does not swallow it.
				notify();
				throw pe;
			}
		}
	}

	public synchronized void
	release()
	throws PKCS11Exception {

		if (inuse == false) {
			// CKR_MUTEX_NOT_LOCKED
			throw new PKCS11Exception(0x000001A1L);
		}
		inuse = false;
		notify();
	}
	
}
