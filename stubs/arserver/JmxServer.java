// Stand-in for the AR server's JMX service, written for this project: serves this JVM's platform
// MBean server over RMI at /ARServer on the port given as the first argument.
import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;

import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class JmxServer {
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		LocateRegistry.createRegistry(port);
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/ARServer");
		JMXConnectorServerFactory.newJMXConnectorServer(url, null, ManagementFactory.getPlatformMBeanServer()).start();
		Thread.currentThread().join();
	}
}
