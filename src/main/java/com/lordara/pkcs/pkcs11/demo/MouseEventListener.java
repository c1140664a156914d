/*
 * Shows a right-click context menu on the device tree, choosing the menu from the kind of node
 * that is currently selected. buildPopup must run once before this listener is attached, because
 * maybeShowPopup calls show on the menus that buildPopup creates; PKCS11Manager calls them in that
 * order. The menu item listeners hold the PKCS11Manager, and when an item is chosen they act on
 * whatever tree node is selected at that moment, not on anything stored here.
 */
package com.lordara.pkcs.pkcs11.demo;

import com.lordara.pkcs.pkcs11.objects.LongAttribute;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

class MouseEventListener extends MouseAdapter {

    JPopupMenu tokenPopup;
    JPopupMenu objectPopup;
    JPopupMenu privKeyPopup;
    JPopupMenu certPopup;
    JPopupMenu slotPopup;
    JPopupMenu modulePopup;

    /**
     * Builds every menu once. Each action listener gets the same manager, so it reads the current
     * selection and tree model only when its item is chosen.
     */
    public void buildPopup(PKCS11Manager manager) {
        tokenPopup = new JPopupMenu();
        JMenuItem mi = new JMenuItem("Import Certificate");
        mi.addActionListener(new CertificateImportActionListener(manager));
        tokenPopup.add(mi);

        objectPopup = new JPopupMenu();
        JMenuItem mi_ = new JMenuItem("Remove this object");
        mi_.addActionListener(new ObjectRemoveActionListener(manager));
        objectPopup.add(mi_);
        JMenuItem mi__ = new JMenuItem("Copy this object");
        objectPopup.add(mi__);

        privKeyPopup = new JPopupMenu();
        JMenuItem mi1 = new JMenuItem("Generate PKCS#10 request");
        privKeyPopup.add(mi1);
        JMenuItem mi1_ = new JMenuItem("Remove this private key");
        mi1_.addActionListener(new ObjectRemoveActionListener(manager));
        privKeyPopup.add(mi1_);

        certPopup = new JPopupMenu();
        JMenuItem mi2 = new JMenuItem("Export Certificate");
        mi2.addActionListener(new CertificateExportActionListener(manager));
        certPopup.add(mi2);
    }

    /**
     * Both press and release go to maybeShowPopup because the platform decides which of the two
     * events reports isPopupTrigger.
     */
    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    /**
     * Acts on the tree's current selection, not on the node under the pointer. With no selection
     * nothing is shown, and device and slot nodes get no menu.
     */
    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            JTree t = (JTree) e.getComponent();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) t.getLastSelectedPathComponent();
            if (node == null) {
                return;
            }
            Object userObj = node.getUserObject();
            if (userObj instanceof DeviceNode) {
                return;
            } else if (userObj instanceof SlotNode) {
                return;
            } else if (userObj instanceof TokenNode) {
                tokenPopup.show(t, e.getX(), e.getY());
            } else if (userObj instanceof ObjectNode) {
                ObjectNode on = (ObjectNode) userObj;
                PKCS11Object obj = on.getObject();
                LongAttribute objectClass = obj.getObjectClass();
                // If the class attribute is absent or marked sensitive, its value is not read and
                // the generic object menu is used. Otherwise class 3 opens the private-key menu
                // and class 1 the certificate menu, while 0 and 4 only print a line and show no
                // menu.
                if (objectClass.isPresent() && !objectClass.isSensitive()) {
                    // object class values: 0 data, 1 certificate, 2 public key, 3 private key, 4 secret key
                    long cls = objectClass.getLongValue();
                    if (cls == 0L) {
                        System.err.println("Show Data Popup");
                    } else if (cls == 1L) {
                        certPopup.show(t, e.getX(), e.getY());
                    } else if (cls == 2L) {
                        System.err.println("Show Public Key Popup");
                        objectPopup.show(t, e.getX(), e.getY());
                    } else if (cls == 3L) {
                        privKeyPopup.show(t, e.getX(), e.getY());
                    } else if (cls == 4L) {
                        System.err.println("Show Secret Key Popup");
                    } else {
                        objectPopup.show(t, e.getX(), e.getY());
                    }
                } else {
                    objectPopup.show(t, e.getX(), e.getY());
                }
            }
        }
    }
} // END OF MouseEventListener CLASS
