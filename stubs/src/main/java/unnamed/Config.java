// Stand-in for AdFly's event server config (com.adfly.sdk is not served).
package unnamed;

public interface Config {
    String getProtocol();

    String getHost();

    String getFile();

    String getSignKey();

    String getSecret();
}
