/*
 * Tree cell renderer that gives each node kind its own text colour, picked by the type of the
 * node's user object. It first lets DefaultTreeCellRenderer set up the label, then only recolours
 * it when the row is not selected.
 */
package com.lordara.pkcs.pkcs11.demo;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws each kind of tree node in its own colour: device, slot, token, object.
 */
class CellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Every node handed to this renderer must be a DefaultMutableTreeNode; anything else fails
        // this cast.
        Object userObj = ((DefaultMutableTreeNode) value).getUserObject();
        // Selected rows keep the foreground chosen by the superclass, and user objects of any
        // other type keep it too.
        if (!sel) {
            if (userObj instanceof DeviceNode) {
                setForeground(new Color(0x00, 0x33, 0x99));
            } else if (userObj instanceof SlotNode) {
                setForeground(new Color(0x00, 0x66, 0x33));
            } else if (userObj instanceof TokenNode) {
                setForeground(new Color(0x99, 0x33, 0x00));
            } else if (userObj instanceof ObjectNode) {
                setForeground(Color.black);
            }
        }
        // The same renderer component is returned for every cell, so each call must set the
        // foreground again.
        return this;
    }
} // END OF CellRenderer CLASS
