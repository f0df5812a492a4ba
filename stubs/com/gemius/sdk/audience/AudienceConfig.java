// Stand-in for com.gemius.sdk.audience.AudienceConfig (Gemius SDK, not served): the shared hit
// collector host and script identifier that AudienceEvent reads when it sends.
package com.gemius.sdk.audience;

public class AudienceConfig {

    private static final AudienceConfig singleton = new AudienceConfig();

    private String hitCollectorHost;
    private String scriptIdentifier;

    public static AudienceConfig getSingleton() {
        return singleton;
    }

    public synchronized void setHitCollectorHost(String hitCollectorHost) {
        this.hitCollectorHost = hitCollectorHost;
    }

    public synchronized String getHitCollectorHost() {
        return hitCollectorHost;
    }

    public synchronized void setScriptIdentifier(String scriptIdentifier) {
        this.scriptIdentifier = scriptIdentifier;
    }

    public synchronized String getScriptIdentifier() {
        return scriptIdentifier;
    }
}
