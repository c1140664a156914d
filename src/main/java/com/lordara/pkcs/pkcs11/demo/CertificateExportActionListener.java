/*
 * Action that saves the selected certificate to a file. It works only when the tree selection
 * wraps an ObjectNode holding an X509PublicKeyCertificate, otherwise it returns silently. The user
 * picks the target file in a save dialog, and failures are shown in a dialog.
 */
package com.lordara.pkcs.pkcs11.demo;

import com.lordara.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Writes the DER value of the selected certificate object to a file chosen by the user.
 */
class CertificateExportActionListener implements ActionListener {

    PKCS11Manager manager;

    public CertificateExportActionListener(PKCS11Manager m) {
        super();
        manager = m;
    }

    public void actionPerformed(ActionEvent e) {
        DefaultMutableTreeNode node = manager.getSelectedNode();
        // A missing selection or a selected device, slot or token node does nothing.
        if (node == null || !(node.getUserObject() instanceof ObjectNode)) {
            return;
        }
        Object obj = ((ObjectNode) node.getUserObject()).getObject();
        if (!(obj instanceof X509PublicKeyCertificate)) {
            return;
        }
        X509PublicKeyCertificate cert = (X509PublicKeyCertificate) obj;
        JFileChooser chooser = new JFileChooser();
        // Cancelling or closing the dialog leaves the file system untouched.
        if (chooser.showSaveDialog(manager) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // try-with-resources closes the stream even when the write fails.
        try (OutputStream out = new FileOutputStream(chooser.getSelectedFile())) {
            // The bytes of the certificate's value attribute are written without any conversion.
            out.write(cert.getValue().getBytes());
        } catch (Exception ex) {
            // Errors are only reported and printed, never rethrown to the Swing event thread.
            JOptionPane.showMessageDialog(null,
                    ex.toString(),
                    "Export Error",
                    JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }
} // END OF CertificateExportActionListener
