package com.hs.frmwk.server;

import com.hs.frmwk.shell.Shell;

import java.util.ArrayList;
import java.util.List;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.avalon.framework.service.DefaultServiceManager;
import org.apache.avalon.framework.service.Serviceable;

/**
 * Short host example that stands in for the host server, which can't be had: it reads an Avalon
 * XML configuration file and takes the component of each child element, in order, through
 * configure, service, initialize and start, then stops the started ones in reverse order.
 * <p>
 * java -cp "target/hsframework-crypt.jar:target/lib/*" com.hs.frmwk.server.ExampleServer server.xml
 */
public class ExampleServer {
	public static void main(String[] args) throws Exception {
		Configuration server = new DefaultConfigurationBuilder().buildFromFile(args[0]);
		DefaultServiceManager manager = new DefaultServiceManager();
		manager.put("SHELL", new Shell());

		List<Startable> started = new ArrayList<Startable>();
		for (Configuration child : server.getChildren()) {
			Object component = Class.forName(child.getAttribute("class")).newInstance();
			if (component instanceof Configurable) {
				((Configurable) component).configure(child);
			}
			if (component instanceof Serviceable) {
				((Serviceable) component).service(manager);
			}
			if (component instanceof Initializable) {
				((Initializable) component).initialize();
			}
			if (component instanceof Startable) {
				((Startable) component).start();
				started.add(0, (Startable) component);
			}
		}
		for (Startable component : started) {
			component.stop();
		}
	}
}
