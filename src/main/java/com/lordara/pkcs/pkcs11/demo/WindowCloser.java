package com.lordara.pkcs.pkcs11.demo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Closes a top level window and exits if there are no more top level windows.
 */
class WindowCloser extends WindowAdapter {

    /**
     * Starts at 0 and is never incremented, so the first close drops it below zero and exits the
     * JVM.
     */
    protected static int windows = 0;

    /**
     * Synchronized so concurrent closes update the counter consistently.
     */
    public static synchronized void close(JFrame frame) {
        windows--;
        frame.setVisible(false);
        frame.dispose();
        System.gc();

        if (windows < 0) {
            System.exit(0);
        }
    }

    public void windowClosing(WindowEvent e) {
        close((JFrame) e.getWindow());
    }
} // END OF WindowCloser CLASS
