/*
 * Builds and hosts a Swing tree that browses one PKCS#11 library: a fixed root holds the device
 * node, and slot, token and object nodes appear beneath it. Slot and token children are rebuilt
 * whenever such a node is selected. The existing tree node is handed back to its getTreeNode, and
 * the model is then told that its structure changed. The mouse listener and its menu actions reach
 * the tree through getSelectedNode and getTreeModel, so those calls depend on build having run.
 */
package com.lordara.pkcs.pkcs11.demo;

import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.provider.crypto.LordaraProvider;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

public class PKCS11Manager extends JPanel {

    protected JTree tree;
    protected DefaultTreeModel treeModel;
    protected JFrame frame = null;

    /**
     * The frame gets its window closer and an initial size before build loads the library. Any
     * failure during the build propagates to the caller.
     */
    public PKCS11Manager(JFrame frame) throws Exception {
        this.frame = frame;
        frame.addWindowListener(new WindowCloser());
        frame.setSize(400, 600);
        build();
    }

    protected void build() throws Exception {
        // Initialize Device Node
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("PKCS#11 Devices");
        treeModel = new DefaultTreeModel(root);

        // Load and initialize the PKCS#11 library
        // The library path is the system property pkcs11.library, by default the HSM library below.
        Device hsm = Device.getInstance(System.getProperty("pkcs11.library", "/usr/luna/lib/libcrystoki2.so"));
        hsm.initialize(false);
        DeviceNode devNode = new DeviceNode(hsm);
        TreeNode tn = devNode.getTreeNode();
        root.add((DefaultMutableTreeNode) tn);

        // tree
        tree = new JTree(treeModel);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        // Single selection means getLastSelectedPathComponent names exactly the one node that the
        // menus and the remove action work on.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        MouseEventListener mel = new MouseEventListener();
        // buildPopup runs before the listener is attached, so the menus exist when the first popup
        // trigger arrives.
        mel.buildPopup(this);
        tree.addMouseListener(mel);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                if (node != null) {
                    Object userObj = node.getUserObject();
                    if (userObj != null) {
                        try {
                            // Each selection of a slot or token queries the device again.
                            // getTreeNode clears and refills the same node, and
                            // nodeStructureChanged is needed so the JTree drops its cached view of
                            // the old children. Selecting any other kind of node leaves it as it
                            // is.
                            if (userObj instanceof SlotNode) {
                                System.err.println("Try to refresh Slot Node");
                                ((SlotNode) userObj).getTreeNode(node);
                                treeModel.nodeStructureChanged(node);
                            } else if (userObj instanceof TokenNode) {
                                System.err.println("Try to refresh Token Node");
                                ((TokenNode) userObj).getTreeNode(node);
                                treeModel.nodeStructureChanged(node);
                            }
                        } catch (PKCS11Exception ex) {
                            ex.printStackTrace();
                            JOptionPane.showMessageDialog(null,
                                    ex.toString(),
                                    "PKCS#11 Error",
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        }); // END OF tree.addTreeSelectionListener()
        tree.setCellRenderer(new CellRenderer());
        JScrollPane pane = new JScrollPane(tree);
        pane.setBackground(Color.white);

        // ADD Components
        setLayout(new BorderLayout());
        add(pane, BorderLayout.CENTER);
        setBorder(BorderFactory.createLoweredBevelBorder());
    }

    /**
     * Returns null when nothing is selected, and callers check for that.
     */
    protected DefaultMutableTreeNode getSelectedNode() {
        return (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
    }

    protected JTree getTree() {
        return tree;
    }

    protected DefaultTreeModel getTreeModel() {
        return this.treeModel;
    }

    /**
     * The provider is registered before the window is built. An exception during building is
     * printed, and the frame is then never shown.
     */
    public static void main(String[] args) {
        LordaraProvider.addAsProvider();
        try {
            JFrame frame = new JFrame("LORDARA PKCS#11 Device Manager");
            PKCS11Manager manager = new PKCS11Manager(frame);
            frame.getContentPane().add(manager, BorderLayout.CENTER);
            frame.pack();
            frame.setVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
