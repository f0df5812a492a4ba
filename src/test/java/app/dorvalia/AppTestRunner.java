package app.dorvalia;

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

    static {
        String url = SERVER.start();
        System.setProperty("dorvalia.api.url", url);
        System.setProperty("dorvalia.nstat.url", url);
        System.setProperty("dorvalia.ads.url", url + "appview?");
        System.setProperty("nokta.nstat.tracker.url", url + "tck/");
        System.setProperty("nokta.gemius.host", url);
        System.setProperty("gms.analytics.collect.url", url + "collect");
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
