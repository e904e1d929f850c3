/*
 * Holds one concrete way to reach a server: the okhttp3 Address, the Proxy in use and the resolved
 * socket address, each required non-null at construction. Instances act as value objects, compared
 * and hashed on all three fields, and requiresTunnel works out from the address and proxy whether
 * the connection has to be tunneled.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.Proxy;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Address;

public final class ConnectionRoute {
  public final Address address;
  public final Proxy proxy;
  public final InetSocketAddress socketAddress;

  public ConnectionRoute(Address address, Proxy proxy, InetSocketAddress socketAddress) {
    Intrinsics.checkNotNullParameter(address, "address");
    Intrinsics.checkNotNullParameter(proxy, "proxy");
    Intrinsics.checkNotNullParameter(socketAddress, "socketAddress");
    this.address = address;
    this.proxy = proxy;
    this.socketAddress = socketAddress;
  }
  public final Address getAddress() {
    return this.address;
  }

  public final Proxy getProxy() {
    return this.proxy;
  }

  /**
   * True only when the address has an SSL socket factory and the proxy is of HTTP type. A DIRECT
   * or SOCKS proxy, or an address without a factory, gives false.
   */
  public final boolean requiresTunnel() {
    if (this.address.sslSocketFactory() != null && this.proxy.type() == Proxy.Type.HTTP) {
      return true;
    }

    return false;
  }

  public final InetSocketAddress getSocketAddress() {
    return this.socketAddress;
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof ConnectionRoute) {
      ConnectionRoute route = (ConnectionRoute) other;
      if (Intrinsics.areEqual(route.address, this.address)
          && Intrinsics.areEqual(route.proxy, this.proxy)
          && Intrinsics.areEqual(route.socketAddress, this.socketAddress)) {
        return true;
      }
    }
    return false;
  }
  @Override
  public int hashCode() {
    // Folds address, proxy and socket address with multiplier 31, starting from 17. These are the
    // same three fields equals compares, so equal routes hash alike.
    int result = 17;
    return ((31 * result + this.address.hashCode()) * 31 + this.proxy.hashCode()) * 31 + this.socketAddress.hashCode();
  }
  @Override
  public String toString() {
    // Prints only the socket address, so routes that differ only in proxy or address print the
    // same.
    return "Route{" + this.socketAddress + "}";
  }
}
