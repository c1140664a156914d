/*
 * Removes the selected token object after the user confirms. It destroys the object through the
 * session held by the node's ObjectNode, then deletes the node from the manager's tree model so
 * the view updates. A PKCS#11 failure is shown in an error dialog, and the tree is left unchanged.
 */
package com.lordara.pkcs.pkcs11.demo;

import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

class ObjectRemoveActionListener implements ActionListener {

    PKCS11Manager manager;

    public ObjectRemoveActionListener(PKCS11Manager m) {
        super();
        manager = m;
    }

    public void actionPerformed(ActionEvent e) {
        DefaultMutableTreeNode node = manager.getSelectedNode();
        DefaultTreeModel model = manager.getTreeModel();

        if (node != null) {
            // The selected node's user object is expected to be an ObjectNode, as it is when this
            // action is offered from the object menus.
            ObjectNode on = (ObjectNode) node.getUserObject();
            try {
                Session session = on.getSession();
                PKCS11Object obj = on.getObject();
                // Ask user's permission
                Object[] options = {
                        "OK",
                        "CANCEL"};

                // showOptionDialog returns the index of the chosen option, so only OK (index 0)
                // goes on. Cancel gives 1 and closing the dialog gives -1.
                if (JOptionPane.showOptionDialog(null,
                        "Are you sure to remove object?",
                        "Warning",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        options,
                        options[0]) == 0) {
                    session.destroyObject(obj);

                    // A node without a parent is skipped because
                    // DefaultTreeModel.removeNodeFromParent rejects such a node.
                    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
                    if (parent != null) {
                        model.removeNodeFromParent(node);
                    }
                }
            } catch (PKCS11Exception ex) {
                JOptionPane.showMessageDialog(null,
                        ex.toString(),
                        "PKCS#11 Error",
                        JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        }
    }
} // END OF ObjectRemoveActionListener
