/*
 * Holds the four attributes shared by storage objects (token, private, label, modifiable), each as
 * an attribute object. An object either starts empty, to build a template, or is filled from an
 * existing token object using the module, session and handle. Setters fill the attributes.
 * getCkAttributes appends each present one after the superclass entries, so subclasses can extend
 * the list the same way.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.util.Vector;

/**
 * The Storage class holds the attributes common to PKCS#11
 * storage objects.
 *
 */
public class Storage extends PKCS11Object {
    protected BooleanAttribute tokenObj;
    protected BooleanAttribute privateObj;
    protected StringAttribute label;
    protected BooleanAttribute modifiable;

    public Storage() {
        tokenObj = new BooleanAttribute(1L); // CKA_TOKEN
        privateObj = new BooleanAttribute(2L); // CKA_PRIVATE
        label = new StringAttribute(3L); // CKA_LABEL
        modifiable = new BooleanAttribute(368L); // CKA_MODIFIABLE
    }

    /**
     * The attribute objects are created before the reads because getAttributeValue is handed each
     * one to fill, and the superclass constructor must run first.
     */
    protected Storage (PKCS11 module, long sid, long object)
        throws PKCS11Exception
    {
        super(module, sid, object);
        tokenObj = new BooleanAttribute(1L); // CKA_TOKEN
        privateObj = new BooleanAttribute(2L); // CKA_PRIVATE
        label = new StringAttribute(3L); // CKA_LABEL
        modifiable = new BooleanAttribute(368L); // CKA_MODIFIABLE

        // obtain the attributes from the token
        PKCS11Object.getAttributeValue(module, sid, object, tokenObj);
        PKCS11Object.getAttributeValue(module, sid, object, privateObj);
        PKCS11Object.getAttributeValue(module, sid, object, label);
        PKCS11Object.getAttributeValue(module, sid, object, modifiable);
    }

    public boolean isTokenObject() {
        // An absent CKA_TOKEN is reported as false instead of reading a missing value. The other
        // getters return the attribute itself, so callers must check isPresent.
        return !tokenObj.isPresent() ? false : tokenObj.getBooleanValue().booleanValue();
    }

    public BooleanAttribute isPrivateObject() {
        return this.privateObj;
    }

    public StringAttribute getLabel() {
        return this.label;
    }

    public BooleanAttribute isModifiable() {
        return this.modifiable;
    }

    public void setTokenObject (boolean flag) {
        tokenObj.setBooleanValue (flag);
    }

    public void setPrivateObject (boolean flag) {
        privateObj.setBooleanValue (flag);
    }

    public void setLabel(final String s) {
        label.setStringValue(s);
    }

    public void setModifiable (boolean flag) {
        modifiable.setBooleanValue (flag);
    }

    @Override
    public Vector getCkAttributes()
    {
        Vector ret = super.getCkAttributes();

        // Only attributes that are present go into the list, so fields never set or read are left
        // out of the result.
        if (tokenObj.isPresent()) ret.addElement (tokenObj.getCkAttribute());
        if (privateObj.isPresent()) ret.addElement (privateObj.getCkAttribute());
        if (label.isPresent()) ret.addElement (label.getCkAttribute());
        if (modifiable.isPresent()) ret.addElement (modifiable.getCkAttribute());

        return ret;
    }
}
