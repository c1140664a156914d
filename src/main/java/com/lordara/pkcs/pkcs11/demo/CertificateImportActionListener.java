/*
 * Action that loads an X.509 certificate file onto the token under the selected tree node. It
 * parses the file with the JCA CertificateFactory, turns it into a PKCS#11 certificate template
 * and creates it through the token node's session. It then refreshes that node's subtree and tells
 * the tree model.
 */
package com.lordara.pkcs.pkcs11.demo;

import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Reads an X.509 certificate file chosen by the user and stores it on the selected token, then
 * re-reads the token's objects.
 */
class CertificateImportActionListener implements ActionListener {

    PKCS11Manager manager;

    public CertificateImportActionListener(PKCS11Manager m) {
        super();
        manager = m;
    }

    public void actionPerformed(ActionEvent e) {
        DefaultMutableTreeNode node = manager.getSelectedNode();
        // Only a selected TokenNode supplies the session the object is created in.
        if (node == null || !(node.getUserObject() instanceof TokenNode)) {
            return;
        }
        TokenNode tn = (TokenNode) node.getUserObject();
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(manager) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try (InputStream in = new FileInputStream(chooser.getSelectedFile())) {
            // Reads the first certificate in the file; a file that is not a certificate throws,
            // and the catch below reports it.
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            X509PublicKeyCertificate tmpl = (X509PublicKeyCertificate) X509PublicKeyCertificate.getInstance(cert);
            // Marks the object as a token object, so in PKCS#11 terms it is stored on the token
            // rather than living only as long as the session.
            tmpl.setTokenObject(true);
            // The label is the subject distinguished name as returned by getName(), which is RFC
            // 2253 form.
            tmpl.setLabel(cert.getSubjectX500Principal().getName());
            Session session = tn.getSession();
            session.createObject(tmpl);
            // Runs after createObject, so the new certificate is among the objects re-read for
            // this node.
            tn.getTreeNode(node);
            // Without this event the JTree would keep drawing the old children.
            manager.getTreeModel().nodeStructureChanged(node);
        } catch (Exception ex) {
            // Parse, template and token errors all end here and are only shown and printed.
            JOptionPane.showMessageDialog(null,
                    ex.toString(),
                    "PKCS#11 Error",
                    JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }
} // END OF CertificateImportActionListener
