package com.lordara.pki.ocsp.api;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * This is a OCSP Request Api.
 *
 */
public class OCSPRequestApi {
    private String host;
    private int port;
    private int recordNum;
    private DataInputStream dis = null;
    private DataOutputStream dos = null;
    private Vector certs = null;
    private OCSPResMsg[] msgs = null;
    private String resCode = null;
    private Socket sock = null;

    /**
     * This is the constructor.
     *
     * @param host : OCSP server's IP address
     * @param port : OCSP server's port number
     */
    public OCSPRequestApi(String host, int port) {
        this.host = host;
        this.port = port;
        certs = new Vector();
    }

    /**
     * This set all the X509Certificates to array typed validation Vector.
     *
     * @param x509s : X509Certificates to be validated
     */
    public void setX509Certificates(X509Certificate[] x509s) {
        // add(i, ...) inserts at position i, so these certificates go in front of any added
        // earlier, keeping their array order.
        for (int i = 0; i < x509s.length; i++) {
            certs.add(i, x509s[i]);
        }
    }

    /**
     * This add a X509Certificate to array typed validation Vector.
     *
     * @param x509 : X509Certificate to be validated
     */
    public void setX509Certificate(X509Certificate x509) {
        certs.add(certs.size(), x509);
    }

    /**
     * This adds the certificate to the validation Vector, sends all the
     * certificates to the OCSP server and reads the response.
     *
     * @param cert : X509Certificate to be validated
     * @throws com.lordara.pki.ocsp.api.OCSPRequestApiReadException if the other side is closed.
     * @throws com.lordara.pki.ocsp.api.OCSPRequestApiIllegalFormatException if the response message contains invalid content
     */
    public void requestRAW(X509Certificate cert)
            throws OCSPRequestApiReadException, OCSPRequestApiIllegalFormatException {
        try {
            int totalLen;
            int certLens = 0;
            // Certificates accumulate across calls, so every request resends all certificates
            // added so far plus this one.
            certs.add(certs.size(), cert);
            recordNum = certs.size();

            // calculating result data size
            for (int i = 0; i < recordNum; i++) {
                X509Certificate x = (X509Certificate) certs.get(i);
                certLens += x.getEncoded().length;
            }

            // 0           1           2           3
            // +-----------X-----------X-----------+
            // |        Record Length              | 4 bytes
            // +-----------X-----------X-----------+
            // |     number of certificates        | 4 bytes
            // +-----------X-----------X-----------+
            // |  certificate#1's length           | 4 bytes
            // +-----------X-----------X-----------+
            // |      certificate#1's body         |
            // +-----------X-----------X-----------+
            // |  certificate#2's length           | 4 bytes
            // +-----------X-----------X-----------+
            // |      certificate#2's body         |
            // +-----------X-----------X-----------+
            // .............. ......... ............
            // .............. ......... ............
            // .............. ......... ............
            totalLen = certs.size() * 4 + 4 + certLens;
            dos.writeInt(totalLen);
            dos.writeInt(recordNum);

            for (int i = 0; i < recordNum; i++) {
                X509Certificate xx = (X509Certificate) certs.get(i);
                dos.writeInt(xx.getEncoded().length);
                dos.write(xx.getEncoded());
            }

            // flush stream out
            dos.flush();

            // buffer for OCSP response code
            byte[] resCodeByte = new byte[3];

            // read OCSP response length
            dis.readInt();

            // read OCSP response code
            if (dis.read(resCodeByte, 0, 3) < 0) {
                throw new OCSPRequestApiIllegalFormatException("Invalid Message Received");
            }

            // convert resCodeByte to String
            resCode = new String(resCodeByte);

            // read OCSP response record number
            int resRecordNum = dis.readInt();
            // if response code is '000', the response message is processed.
            if (resCode.equals("000")) {
                if (resRecordNum < 0) {
                    throw new OCSPRequestApiIllegalFormatException("Invalid Message Received");
                }
                Vector received = new Vector();
                // read OCSP response message
                for (int j = 0; j < resRecordNum; j++) {
                    OCSPResMsg msg = new OCSPResMsg();
                    // read record length
                    int recordLen = dis.readInt();
                    if (recordLen < 0) {
                        throw new OCSPRequestApiIllegalFormatException("Invalid Message Received");
                    }
                    msg.putLength(Integer.toString(recordLen));
                    // read record data
                    byte[] record = readRecord(dis, recordLen);

                    if (record == null) {
                        throw new OCSPRequestApiIllegalFormatException("Invalid Message Received");
                    }
                    String recordStr = new String(record);

                    // Record layout: characters 0-1 are the status, 2-15 the revocation date, and
                    // the rest the reason. A record shorter than 16 characters makes substring
                    // throw.
                    msg.putStatus(recordStr.substring(0, 2));
                    msg.putRevokeDate(recordStr.substring(2, 16));
                    msg.putRevokeReason(recordStr.substring(16, recordLen));
                    received.add(msg);
                }
                msgs = (OCSPResMsg[]) received.toArray(new OCSPResMsg[received.size()]);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new OCSPRequestApiReadException(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            throw new OCSPRequestApiReadException(e.toString());
        }
    }

    /**
     * Loops because a single read may return fewer bytes than asked. Returns null if the stream
     * ends before len bytes arrive. The initial capacity is capped so a large declared length is
     * not preallocated.
     */
    private static byte[] readRecord(DataInputStream in, int len) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] buf = new byte[8192];
        int remaining = len;
        while (remaining > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                return null;
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * This connects to the OCSP server and opens the data streams.
     *
     * @throws com.lordara.pki.ocsp.api.OCSPRequestApiConnectException
     * @throws com.lordara.pki.ocsp.api.OCSPRequestApiSystemException
     */
    public void initialize() throws OCSPRequestApiConnectException, OCSPRequestApiSystemException {
        // If OCSP Server IP address is not set
        if (host == null) {
            // With no host given, the loopback address is used.
            host = "127.0.0.1";
        }

        try {
            sock = new Socket(host, port);
        } catch (IOException e) {
            throw new OCSPRequestApiConnectException(e.toString());
        }

        try {
            //300 sec time out
            sock.setSoTimeout(300000);
            dis = new DataInputStream(sock.getInputStream());
            dos = new DataOutputStream(sock.getOutputStream());
        } catch (IOException e) {
            throw new OCSPRequestApiSystemException(e.toString());
        }
    }

    /**
     * This closes the data streams and the connection to the OCSP server.
     *
     * @throws com.lordara.pki.ocsp.api.OCSPRequestApiSystemException
     */
    public void close() throws OCSPRequestApiSystemException {
        try {
            // Requires initialize to have succeeded, since the streams and socket are null before
            // that.
            dos.close();
            dis.close();
            sock.close();
        } catch (IOException e) {
            throw new OCSPRequestApiSystemException(e.toString());
        }
    }

    /**
     * This get OCSP response code from OCSP server
     *
     * @return : Basic OCSP response code
     */
    public String getResponseCode() {
        return resCode;
    }

    /**
     * This get OCSP response message from OCSP server
     *
     * @return :OCSP response message array
     */
    public OCSPResMsg[] getOCSPResMsg() {
        return msgs;
    }

    /**
     * This get the number of records of the last request
     *
     * @return :OCSP request & response recordNum
     */
    public int getRecordNumber() {
        return recordNum;
    }
}
