/*
 * Holds the settings for one server connection (alias, host, credentials, TCP and RPC ports, sort
 * order) and opens the live AR server session and a JMX connection from them on demand. Setters
 * mark the record edited and clear the status message. The password is held only in encrypted form
 * through PWManager and decrypted on read. verifyConnection resets the three verified flags,
 * connects, optionally switches to a private RPC queue, then tries JMX over the same session and
 * stores a status message.
 */
package com.midanix.connection.model;

import com.midanix.MainApp;
import com.midanix.functions.ARSysFunctions;
import com.midanix.functions.JMXFunctions;
import com.midanix.functions.ToolboxFunctions;
import com.midanix.model.ConnectionSuccess;
import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;

import java.io.Serializable;

import javax.management.MBeanServerConnection;

import org.apache.log4j.Logger;

public class APLConnection implements Serializable {

    private static Logger logger = Logger.getLogger(MainApp.class);

    private static final long serialVersionUID = -6355699002847397115L;

    private String alias;
    private String hostName;
    private String userName;
    private String password;

    private String message;
    /**
     * No method here reassigns the key, so it stays fixed for the object's life; equals and
     * hashCode use it alone, so two records with identical settings are still unequal.
     */
    private String key = ToolboxFunctions.randomString();

    /**
     * Zero means no port given; verifyConnection logs or applies a port only when it is above
     * zero.
     */
    private int tcpPort = 0;
    private int rpcPort = 0;
    private int sortOrder = 0;

    private boolean verified = false;
    private boolean tcpVerified = false;
    private boolean jmxVerified = false;
    private boolean defaultRecord = false;
    private boolean edited = false;

    private ARServerUser conn;
    private MBeanServerConnection mbsc;

    // **********
    // Get/Set Methods
    // **********
    public String getName() {
        if (alias != null && !alias.isEmpty()) {
            return alias;
        } else
        if (hostName != null && !hostName.isEmpty()) {
            return hostName;
        } else {
            return null;
        }
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
        setEdited();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        setEdited();
    }

    public String getPassword() {
        try {
            // Logs the failure and returns null when decryption throws.
            return PWManager.decrypt(password);
        } catch (Exception e) {
            logger.error("Error converting PW back to value:" + e.getMessage());
            return null;
        }
    }

    public String getPasswordTable() {
        if (password != null && !password.isEmpty()) {
            // Gives masked text for table display, never the real value.
            return "*****";
        } else {
            return "";
        }
    }

    public void setPassword(String password) {
        try {
            // If encryption throws, the old encrypted value and the edited flag stay as they were.
            this.password = PWManager.encrypt(password);
            setEdited();
        } catch (Exception e) {
            logger.error("Error encrypting password: " + e.getMessage());
        }
    }

    public String getTcpPort() {
        return String.valueOf(tcpPort);
    }

    public void setTcpPort(String tcpPort) {
        // Empty or non-numeric input is ignored silently and keeps the old port, so "abc" leaves 0
        // in place.
        if(tcpPort != null && tcpPort.length() > 0) {
            try {
                this.tcpPort = Integer.valueOf(tcpPort);
                setEdited();
            } catch (Exception e) {
                // Nothing
            }
        }
    }

    public String getRpcPort() {
        return String.valueOf(rpcPort);
    }

    public void setRpcPort(String rpcPort) {
        if(rpcPort != null && rpcPort.length() > 0) {
            try {
                this.rpcPort = Integer.valueOf(rpcPort);
                setEdited();
            } catch (Exception e) {
                // Nothing
            }
        }
    }

    public boolean isTcpVerified() {
        return tcpVerified;
    }

    public boolean isJmxVerified() {
        return jmxVerified;
    }

    public boolean isDefaultRecord() {
        return defaultRecord;
    }

    public void setDefaultRecord(boolean defaultRecord) {
        this.defaultRecord = defaultRecord;
        setEdited();
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
        setEdited();
    }

    public String getMessage() {
        return message;
    }

    public ARServerUser getConn() {
        // The cached session is reused only after a successful verify; otherwise a full
        // verifyConnection runs and whatever session it produced is returned.
        if(verified && conn != null) return conn;
        verifyConnection();
        return conn;
    }

    public MBeanServerConnection getMbsc() {
        return mbsc;
    }

    public String getKey() {
        return key;
    }

    public boolean isEdited() {
        return edited;
    }

    public void clearEdited() {
        // Drops the live sessions too, so the next getConn reconnects with the current settings.
        this.edited = false;
        conn = null;
        mbsc = null;
    }

    private void setEdited() {
        this.edited = true;
        // Clearing the message hides a status left over from an earlier verify.
        message = "";
    }

    // **********
    // Other Methods
    // **********

    public void verifyConnection() {
        verified = false;
        tcpVerified = false;
        jmxVerified = false;

        // One check object collects the outcome and message from both the AR and the JMX calls.
        ConnectionSuccess check = new ConnectionSuccess(true);
        conn = ARSysFunctions.getConnection(getName(), hostName, userName, getPassword(), tcpPort, check);
        if(check.isConnected()) {
            tcpVerified = true;
            logger.debug("ARServer '" + hostName + "' connection verified");
            if(tcpPort > 0)
                logger.debug("Using TCP Port " + tcpPort);
            if(rpcPort > 0) {
                try {
                    logger.debug("Using RPC Port " + rpcPort);
                    conn.usePrivateRpcQueue(rpcPort);
                } catch (ARException e) {
                    // A failure to set the RPC queue is only recorded in the message; the
                    // connection still counts as verified below.
                    check.setMessage("Unable to set RPC Port: " + e.getMessage());
                }
            }
            verified = true;
            // JMX is tried only after the AR connection succeeds, and jmxVerified stays false when
            // no MBean connection comes back.
            mbsc = JMXFunctions.getConnection(conn, getPassword(), check);
            jmxVerified = mbsc != null;
        }
        message = check.getMessage();
        // When no step set a message, the status reads "Verified".
        if(message == null) {
            message = "Verified";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else
        if (!(o instanceof APLConnection)) {
            return false;
        } else {
            APLConnection m = (APLConnection) o;
            return m.getKey().equals(this.getKey());
        }
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        // Sets the flag directly rather than through setEdited, so the current status message is
        // kept.
        this.edited = true;
    }

}
