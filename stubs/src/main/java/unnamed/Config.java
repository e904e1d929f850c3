// Stand-in for AdFly's event server config (com.adfly.sdk is not served).
package unnamed;

public class Config {
    public String protocol;
    public String host;
    public String file;
    public String signKey;
    public String secret;

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public String getFile() {
        return file;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getSecret() {
        return secret;
    }
}
