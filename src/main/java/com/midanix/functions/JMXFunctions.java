/*
 * Opens and caches JMX connections to AR System servers. The port is read from the server's
 * configuration form through the AR API, falling back to 61500, and then used to build an RMI
 * service URL. A connection is stored by server name, so later calls for the same server reuse it.
 * Outcome and error messages are reported through the passed ConnectionSuccess.
 */
package com.midanix.functions;

import com.midanix.MainApp;
import com.midanix.escalation.model.APLEsc;
import com.midanix.model.ConnectionSuccess;
import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.DataType;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.QualifierInfo;
import com.bmc.arsys.api.Value;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;

public class JMXFunctions {
	private static Logger logger = Logger.getLogger(MainApp.class);
	
	/**
	 * JMX connections are cached per server name and shared by every caller, so a server is
	 * connected to once.
	 */
	private static Map<String, MBeanServerConnection> serverMap = new HashMap<String, MBeanServerConnection>();
	
	/**
	 * Returns the cached connection without touching check; otherwise returns the new connection,
	 * or null when the URL is malformed or connecting fails.
	 */
	public static MBeanServerConnection getConnection(ARServerUser conn, String password, ConnectionSuccess check) {
		MBeanServerConnection mbsc = null;
		if(serverMap.containsKey(conn.getServer())) {
			mbsc = serverMap.get(conn.getServer());
		}else {
			int jmxPort = 61500;
			String formName = "AR System Configuration Setting";
			int configurationNameID = 3204; // "Configuration Name"
			int configurationValueID = 3205; // "Configuration Value"
			int[] fieldIDs = {configurationNameID, configurationValueID};
			try {
				// Selects configuration entries whose name field equals JMXPort, fetching only the
				// name and value fields.
				QualifierInfo qual = conn.parseQualification(formName, 
						"'" + configurationNameID+ "' = \"JMXPort\"");
				List<Entry> entryList = conn.getListEntryObjects(formName, qual, 0, 0, null, fieldIDs, false, null);
				if (entryList != null) {
					// The first non-empty character value wins; later matching entries are
					// ignored.
					for (Entry entry : entryList) {
						Value configValue = entry.get(configurationValueID);
						if (configValue != null) {
							if (configValue.getDataType() == DataType.CHAR) {
								String jmxConfig = configValue.toString();
								if(jmxConfig != null && !jmxConfig.isEmpty()) {
									jmxPort = Integer.valueOf(jmxConfig);
									break;
								}
							}
						}
					}
				}
			} catch (ARException e) {
				// A lookup failure is reported but not fatal: the default port is still tried.
				String message = "Error getting JMXPort from server";
				check.setMessage(message);
				logger.error(message);
			}
			// Create a connection to remote server
			JMXServiceURL url = null;
			String urlS = "service:jmx:rmi://" + conn.getServer() + "/jndi/rmi://" + 
					conn.getServer() + ":" + jmxPort + "/ARServer";
			try {
				url = new JMXServiceURL(urlS);
			} catch (IOException e) {
				logger.error("Cannot connect to JMX with url '" + urlS + "': " + e.getMessage());
				return null;
			}
			JMXConnector jmxc = null;
			try {
				// Credentials are sent only when a non-empty user and a non-null password are
				// present; otherwise the connection is made without an environment.
				if(conn.getUser() != null && password != null && !conn.getUser().isEmpty()) {
					Hashtable<String, String[]> idpw = new Hashtable<String, String[]>();
					String[] credentials = { conn.getUser(), password };
					idpw.put(JMXConnector.CREDENTIALS, credentials);
					jmxc = JMXConnectorFactory.connect(url, idpw);
				}else {
					jmxc = JMXConnectorFactory.connect(url, null);
				}
				mbsc = jmxc.getMBeanServerConnection();
				// Only a successful connection is cached, so a failed server is tried again on the
				// next call.
				serverMap.put(conn.getServer(), mbsc);
				check.setConnected(true);
			} catch (Exception e) {
				String message = "Unable to establish JMX Connection: " + e.getMessage();
				check.setMessage(message);
				logger.error(message);
				check.setConnected(false);
			}
		}
		return mbsc;
	}
	
	public static void getEscNextLast(JMXConnector jmxc, List<APLEsc> aplEscList) {
	}

}
