/*
 * Base for plug-in tests that need a running cloud session. Before each test it resets the message
 * service, installs a host with app id app-7, starts a cloud-game server and the host in the
 * cloud, and hands the host, server and cloud-game service to subclasses. After each test it stops
 * the server.
 */
package jaldalix.optional.cloudgame;

import static jaldalix.optional.cloudgame.PluginHostStartTest.startInCloudWithServer;

import com.bytedance.ttgame.tob.framework.host.HostFramework;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;

import jaldalix.optional.cloudgame.stub.CloudGameServer;
import jaldalix.optional.cloudgame.stub.MessageService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Before each test, the host starts in the cloud with the plug-in's cloud-game server. */
public abstract class PluginInCloudTest {
    protected HostFramework host;
    protected CloudGameServer server;
    protected ICloudGameService service;

    @Before
    public void startHostInCloud() throws Exception {
        MessageService.reset();
        host = HostFramework.install(RuntimeEnvironment.getApplication());
        host.coreData.config.appId = "app-7";
        // startHost logs out at the end, so every subclass test begins logged out and must call
        // logIn itself.
        server = startInCloudWithServer(host);
        service = ServiceManager.getService(ICloudGameService.class);
    }

    @After
    public void stopServer() {
        // Each test starts its own server, so each one has to be stopped here.
        server.stop();
    }
}
