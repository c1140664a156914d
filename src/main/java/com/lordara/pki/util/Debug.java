/*
 * Routes debug messages, with or without an exception, to a log file, to standard error or to an
 * AWT window, choosing the target for each message class from a Properties table. A constructor
 * loads the table and calls globals(), which registers the one shared instance and reads the All,
 * Default, StackTrace and LogFile keys. The static err methods forward to that instance and do
 * nothing before one exists. Each error call looks up the class key: an unset or off key falls
 * back to the All mode, and auto falls back to Default.
 */
package com.lordara.pki.util;

import java.awt.Frame;
import java.awt.TextArea;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Properties;

public class Debug {
	/**
	 * Mode codes returned by translateProperty; CONSOL means standard error.
	 */
	private static final int OFF = 0;
	private static final int AUTO = 1;
	private static final int LOG = 2;
	private static final int CONSOL = 3;
	private static final int AWT = 4;

	/**
	 * Set by globals() on construction and read by the static err methods.
	 */
	private static Debug instance;

	private Properties debugProperties = new Properties();

	/**
	 * Mode followed by classes set to auto or default; it is never AUTO after globals().
	 */
	protected int defaultMode;
	/**
	 * Mode followed by classes whose key is unset, empty, off or unrecognised.
	 */
	protected int all;
	protected boolean stackTrace = false;
	protected PrintWriter logOut = null;
	protected Frame frame = null;
	protected TextArea ta = null;

	public Debug(String debugPropertyFile) throws FileNotFoundException,
			SecurityException {
		InputStream in = this.getClass().getResourceAsStream(debugPropertyFile);

		// A missing resource or load error is only reported, and construction goes on with an
		// empty table, so every mode resolves to OFF and nothing is shown.
		try {
			if (in == null)
				throw new IOException("resource not found");
			debugProperties.load(in);
		} catch (IOException e) {
			System.err
					.println("Error during loading " + debugPropertyFile + " "
							+ e);
		}
		globals();
	}

	public Debug(Properties debugProperties) throws FileNotFoundException,
			SecurityException {
		this.debugProperties = debugProperties;
		globals();
	}

	public Debug() throws FileNotFoundException, SecurityException {
		this("/debug.properties");
	}

	public static Debug getInstance() {
		return instance;
	}

	private void globals() throws FileNotFoundException, SecurityException {
		// A second Debug fails here, after its own properties were already loaded.
		if (instance != null)
			throw new SecurityException("Debug instance already exists.");
		instance = this;
		all = translateProperty(debugProperties.getProperty("All"));
		defaultMode = translateProperty(debugProperties.getProperty("Default"));
		// Turning auto into OFF keeps a Default of auto from pointing back at itself when error()
		// follows it.
		if (defaultMode == AUTO) {
			defaultMode = OFF;
		}

		String sTrace = debugProperties.getProperty("StackTrace");
		if (sTrace != null)
			if (sTrace.equals("on")) {
				stackTrace = true;
			}

		// When LogFile is set, the file is overwritten and begins with JVM properties, the current
		// time and every installed security provider, followed by a separator line.
		String logFileName = debugProperties.getProperty("LogFile");
		if (logFileName != null) {
			try {
				OutputStream out = new FileOutputStream(logFileName);
				logOut = new PrintWriter(new BufferedOutputStream(out));
				logOut.print(System.getProperty("java.version") + " ");
				logOut.println(System.getProperty("java.vendor"));
				logOut.print(System.getProperty("java.home") + " ");
				logOut.print(System.getProperty("java.os.name") + " ");
				logOut.println(System.getProperty("java.os.version"));
				logOut.print(System.getProperty("java.vm.name") + " ");
				logOut.print(System.getProperty("java.vm.vendor") + " ");
				logOut.println(System.getProperty("java.vm.version"));
				logOut.println(new java.util.Date().toString());
				java.security.Provider[] pttr = java.security.Security
						.getProviders();
				for (int i = 0; i < pttr.length; i++) {
					logOut.println(pttr[i].toString());
				}
				logOut.println("--=-----=------------=--------=----");
			} catch (IOException e) {
				// If the file cannot be opened, logOut stays null and log output is dropped.
				System.err
						.println("Unable to open log file: " + logFileName
								+ " :" + e.getMessage());
			}
		}
	}

	protected static int translateProperty(String property) {
		// Unrecognised values map to OFF, just like null, empty or off; default is a synonym for
		// auto, and on for console.
		if (property == null || property.equals("") || property.equals("off")) {
			return OFF;
		} else if (property.equals("log")) {
			return LOG;
		} else if (property.equals("auto") || property.equals("default")) {
			return AUTO;
		} else if (property.equals("awt")) {
			return AWT;
		} else if (property.equals("console") || property.equals("on")) {
			return CONSOL;
		}
		return OFF;
	}

	public static void err(String errorClass, Exception exception) {
		Debug debug = getInstance();
		if (debug != null)
			debug.error(errorClass, exception);
	}

	public void error(String errorClass, Exception exception) {
		String clsProperty = debugProperties.getProperty(errorClass);
		String clsMessage = errorClass + ": " + exception.getMessage();

		// For example, with All=log and no key for the class, OFF is chosen and followAll logs the
		// message, while a class key of console overrides All and prints to standard error.
		switch (translateProperty(clsProperty)) {
		case OFF:
			followAll(all, clsMessage, exception);
			break;
		case AUTO:
			followAll(defaultMode, clsMessage, exception);
			break;
		case LOG:
			log(clsMessage, exception);
			break;
		case CONSOL:
			console(clsMessage, exception);
			break;
		case AWT:
			awt(clsMessage, exception);
			break;
		default:
			break;
		}

	}

	public static void err(String errorClass, String errorMessage) {
		Debug debug = getInstance();
		if (debug != null)
			debug.error(errorClass, errorMessage);
	}

	public void error(String errorClass, String errorMessage) {
		String clsProperty = debugProperties.getProperty(errorClass);
		String clsMessage = errorClass + ": " + errorMessage;
		switch (translateProperty(clsProperty)) {
		case OFF:
			followAll(all, clsMessage);
			break;
		case AUTO:
			followAll(defaultMode, clsMessage);
			break;
		case LOG:
			log(clsMessage);
			break;
		case CONSOL:
			console(clsMessage);
			break;
		case AWT:
			awt(clsMessage);
			break;
		default:
			break;
		}

	}

	public static void err(String errorClass, byte[] hexArray) {
		err(errorClass, "\n" + Hex.prettyDump(hexArray, 65, ':'));
	}

	public static void err(String errorClass, int[] intArray) {
		err(errorClass, "\n" + dumpHex(intArray));
	}

	protected void followAll(int mode, String message, Exception e) {
		switch (mode) {
		case LOG:
			log(message, e);
			break;
		case CONSOL:
			console(message, e);
			break;
		case AWT:
			awt(message, e);
			break;
		// Reached only when All is auto, since defaultMode is never AUTO; such messages are
		// logged.
		case AUTO:
			log(message, e);
			break;
		default:
			break;
		}
	}

	protected void followAll(int mode, String message) {
		switch (mode) {
		case LOG:
			log(message);
			break;
		case CONSOL:
			console(message);
			break;
		case AWT:
			awt(message);
			break;
		case AUTO:
			log(message);
			break;
		default:
			break;
		}
	}

	protected void console(String message) {
		System.err.println(message);
	}

	protected void console(String message, Exception e) {
		System.err.println(message);
		// Stack traces are printed only when StackTrace=on.
		if (stackTrace) {
			e.printStackTrace();
		}
	}

	protected void log(String message) {
		// Without an open log file the message is dropped.
		if (logOut != null) {
			logOut.println(message);
			// Flushing after each message keeps the file current despite the buffered stream.
			logOut.flush();
		}
	}

	protected void log(String message, Exception e) {
		if (logOut != null) {
			logOut.println(message);
			if (stackTrace) {
				e.printStackTrace(logOut);
			}
			logOut.flush();
		}
	}

	protected void awt(String message) {
		// The window and text area are created on first use and shared by both awt methods.
		if (frame == null) {
			frame = new Frame("Krypton Debugger 1.0 by jsmith");
			frame.setSize(340, 200);
			ta = new TextArea(340, 5000);
			frame.add(ta);
			frame.setVisible(true);
		}
		ta.append(message);
		ta.append("\n");
	}

	protected void awt(String message, Exception e) {
		if (frame == null) {
			frame = new Frame("Krypton Debugger 1.0 by jsmith");
			frame.setSize(340, 200);
			ta = new TextArea(340, 5000);
			frame.add(ta);
			frame.setVisible(true);
		}
		ta.append(message);
		ta.append("\n");
		if (stackTrace) {
			// The window receives only the message; the stack trace goes to standard error.
			e.printStackTrace();
		}
	}

	// ---------------utility functions-------------------------
	public static String dumpHex(byte hex) {
		return Hex.dumpHex(hex);
	}

	public static String dumpHex(int[] intArray) {
		if (intArray == null || intArray.length == 0) {
			return "";
		}
		StringBuffer hexString = new StringBuffer();
		// Each int becomes four big-endian bytes, and the groups are joined with ':' with no
		// trailing separator.
		for (int i = 0; i < intArray.length - 1; i++) {
			hexString.append(dumpIntegerAsHex(intArray[i])).append(":");
		}
		hexString
				.append(dumpIntegerAsHex(intArray[intArray.length - 1]));
		return hexString.toString();
	}

	public static String dumpHex(byte[] hexArray) {
		return Hex.dumpHex(hexArray, ':');
	}

	public static String dumpIntegerAsHex(int b) {
		byte[] hex = new byte[4];
		// Bytes go from most to least significant, e.g. 0x0A0B0C0D gives 0A, 0B, 0C, 0D.
		hex[0] = (byte) ((b >> 24) & 0xff);
		hex[1] = (byte) ((b >> 16) & 0xff);
		hex[2] = (byte) ((b >> 8) & 0xff);
		hex[3] = (byte) ((b >> 0) & 0xff);
		return dumpHex(hex);
	}

	// search the class file and return its URL
	public static URL whereIs(String classname) {
		// For example, java.lang.String becomes /java/lang/String.class. The leading slash makes
		// getResource search from the classpath root, and null is returned if no such resource
		// exists.
		String fclass = classname.replace('.', '/');
		if (!fclass.startsWith("/")) {
			fclass = "/" + fclass;
		}
		fclass += ".class";
		return Debug.class.getResource(fclass);
	}

	@Override
	protected void finalize() throws Throwable {
		// Closing the writer flushes any buffered log text.
		if (logOut != null) {
			logOut.close();
		}
	}

}
