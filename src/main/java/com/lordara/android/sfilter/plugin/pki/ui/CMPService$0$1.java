/*
 * Closes the progress dialog held by its CMPService$0 owner and clears the field, so later code
 * finds no dialog.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

class CMPService$0$1
    implements Runnable
{
    final CMPService$0 outer;

    public void run()
    {
        try
        {
            // If dlgProgress is already null, the NullPointerException is caught and printed, and
            // the field stays null.
            outer.dlgProgress.dismiss();
            outer.dlgProgress = null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    CMPService$0$1(CMPService$0 owner)
    {
        outer = owner;
    }
}
