package app.dorvalia;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import stubs.server.GameServer;

/**
 * Robolectric with one stand-in game server for the whole run. The server is started, and the
 * app's server addresses pointed at it, before the first Application is created; this class and
 * the server stay outside Robolectric's sandbox so that tests share the one instance.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public static final GameServer SERVER = new GameServer();

    /** Every connection to a host other than this machine that anything in the run opened or tried. */
    public static final List<URI> EXTERNAL_CONNECTIONS = Collections.synchronizedList(new ArrayList<>());

    static {
        String url = SERVER.start();
        System.setProperty("dorvalia.api.url", url);
        System.setProperty("dorvalia.nstat.url", url);
        System.setProperty("dorvalia.ads.url", url + "appview?");
        System.setProperty("nokta.nstat.tracker.url", url + "tck/");
        System.setProperty("nokta.gemius.host", url);
        System.setProperty("gms.analytics.collect.url", url + "collect");
        // sockets and URL connections ask the default selector first, whichever library opens them
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (!"127.0.0.1".equals(uri.getHost()) && !"localhost".equals(uri.getHost())) {
                    EXTERNAL_CONNECTIONS.add(uri);
                }
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                direct.connectFailed(uri, address, e);
            }
        });
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(AppTestRunner.class)
                .doNotAcquirePackage("stubs.server")
                .build();
    }
}
