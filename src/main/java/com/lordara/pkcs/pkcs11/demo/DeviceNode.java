package com.lordara.pkcs.pkcs11.demo;

import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Slot;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * present Device class to Object Tree
 */
public class DeviceNode {

    private Device device;
    private String description;

    public DeviceNode(Device d) throws PKCS11Exception {
        device = d;
        // Read once here so toString does not query the device again.
        description = device.getInfo().getDescription();
    }

    /**
     * A node for the device with one child per slot of the library.
     */
    public MutableTreeNode getTreeNode() throws PKCS11Exception {
        DefaultMutableTreeNode devNode = new DefaultMutableTreeNode(this);
        // Each slot builds its own subtree; a PKCS11Exception from any slot aborts the whole
        // device node.
        Slot[] slots = device.getSlotList(false);
        for (int i = 0; i < slots.length; i++) {
            SlotNode sn = new SlotNode(slots[i]);
            devNode.add(sn.getTreeNode());
        }
        return devNode;
    }

    public String toString() {
        return description;
    }
} // END OF DeviceNode CLASS
