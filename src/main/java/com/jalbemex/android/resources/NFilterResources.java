/*
 * Maps fixed field names to the app's string resource ids for the certificate list, detail,
 * password, delete, export and import messages, with one static int per message.
 */
package com.jalbemex.android.resources;

import com.jalbemex.android.mbank.R;

/**
 * The app's resources for the certificate screens (PKIBasicActivity reads these fields by name).
 */
public class NFilterResources {
	/**
	 * Each field holds a resource id, not the text; a screen gets the words by passing the id to
	 * getString. Because the fields are read by name, a field name must stay as it is when its
	 * resource is renamed; only the id on the right may change.
	 */
	public static final int string_certlist_title = R.string.pki_certlist_title;
	public static final int string_no_certificate = R.string.pki_no_certificate;
	public static final int string_detail_title = R.string.pki_detail_title;
	public static final int string_subject = R.string.pki_subject;
	public static final int string_issuer = R.string.pki_issuer;
	public static final int string_serial = R.string.pki_serial;
	public static final int string_valid = R.string.pki_valid;
	public static final int string_policy = R.string.pki_policy;
	public static final int string_change_password = R.string.pki_change_password;
	public static final int string_delete = R.string.pki_delete;
	public static final int string_delete_confirm = R.string.pki_delete_confirm;
	public static final int string_deleted = R.string.pki_deleted;
	public static final int string_export = R.string.pki_export;
	public static final int string_password_changed = R.string.pki_password_changed;
	public static final int string_password_mismatch = R.string.pki_password_mismatch;
	public static final int string_password_short = R.string.pki_password_short;
	public static final int string_wrong_password = R.string.pki_wrong_password;
	public static final int string_limit_over = R.string.pki_limit_over;
	public static final int string_import = R.string.pki_import;
	public static final int string_import_code = R.string.pki_import_code;
	public static final int string_import_done = R.string.pki_import_done;
	public static final int string_import_failed = R.string.pki_import_failed;
}
