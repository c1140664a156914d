package com.lordara.pkcs.pkcs11;

/**
 * Mutex methods which create, acquire, and release Mutexes
 * using Mutex objects.
 *
 * @see Device
 */
public class DefaultMutexMethod implements MutexMethod
{
/**
 * Create the mutex object.
 */
   public Object createMutex()
      throws PKCS11Exception
   {
      return new Mutex();
   }

/**
 * Destroy the mutex object.
 *
 * @param mutex the mutex object to destroy
 */
   public void destroyMutex(Object mutex)
      throws PKCS11Exception
   {
      // Code 416 is used for a null mutex, a destroyed mutex or an object that is not a Mutex.
      if(mutex == null)
         throw new PKCS11Exception(416L);
      Mutex m = (Mutex)mutex;
      // Destroying twice has no further effect; later lock or unlock calls on it fail with 416.
      if(!m.destoyed)
         m.destoyed = true;
   }

/**
 * Acquire the lock of mutex object
 *
 * @param mutex the mutex object to acquire
 */
   public void lockMutex(Object mutex)
      throws PKCS11Exception
   {
      if(mutex == null)
         throw new PKCS11Exception(416L);
      try
      {
         if(((Mutex)mutex).destoyed)
            throw new PKCS11Exception(416L);
         ((Mutex)mutex).acquire();
      }
      catch(ClassCastException cce)
      {
         throw new PKCS11Exception(416L);
      }
   }

/**
 * Release the lock of mutex object
 *
 * @param mutex the mutex object to release
 */
   public void unlockMutex(Object mutex)
      throws PKCS11Exception
   {
      if(mutex == null)
         throw new PKCS11Exception(416L);
      try
      {
         if(((Mutex)mutex).destoyed)
            throw new PKCS11Exception(416L);
         ((Mutex)mutex).release();
      }
      catch(java.lang.IllegalMonitorStateException imse)
      {
	System.err.println("Illegal Unlock");
         throw new PKCS11Exception(417L);
      }
      catch(ClassCastException cce)
      {
	System.err.println("Bad Mutex");
         throw new PKCS11Exception(416L);
      }
      catch(PKCS11Exception pe)
      {
         throw pe;
      }
      catch(Exception e)
      {
	 e.printStackTrace();
         throw new PKCS11Exception(5L);
      }
   }
}
