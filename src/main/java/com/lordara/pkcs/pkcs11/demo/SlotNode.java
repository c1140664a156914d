/*
 * Wraps a slot for the device tree, labelling it with its ID and description and adding a child
 * for its token when one is present. The description is read once at construction, while token
 * presence is read again on every build.
 */
package com.lordara.pkcs.pkcs11.demo;

import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Slot;
import com.lordara.pkcs.pkcs11.SlotInfo;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * present Slot class to Object Tree
 */
public class SlotNode {

    private Slot slot;
    private SlotInfo slotInfo;

    public SlotNode(Slot s) throws PKCS11Exception {
        slot = s;
        slotInfo = slot.getSlotInfo();
    }

    public MutableTreeNode getTreeNode() throws PKCS11Exception {
        return getTreeNode(null);
    }

    /**
     * Passing an existing node refreshes it in place, and clearing its children first keeps
     * repeated refreshes from piling up duplicates. The token child is added with no children of
     * its own; those appear only when the token node itself is built.
     */
    public MutableTreeNode getTreeNode(DefaultMutableTreeNode slotNode) throws PKCS11Exception {
        if (slotNode == null) {
            slotNode = new DefaultMutableTreeNode(this);
        }
        slotNode.removeAllChildren();

        if (isTokenPresent()) {
            TokenNode tn = new TokenNode(slot.getToken());
            DefaultMutableTreeNode ttn = new DefaultMutableTreeNode(tn);
            slotNode.add(ttn);
        }
        return slotNode;
    }

    public Slot getSlot() {
        return slot;
    }

    public boolean isTokenPresent() throws PKCS11Exception {
        SlotInfo info = slot.getSlotInfo();
        return info.isTokenPresent();
    }

    /**
     * For example, slot ID 2 with description desc gives #2(desc).
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append('#');
        buf.append(slot.getSlotID());
        buf.append('(');
        buf.append(slotInfo.getSlotDescription());
        buf.append(')');

        return new String(buf);
    }
} // END OF SlotNode CLASS
