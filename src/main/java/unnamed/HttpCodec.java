/*
 * Abstract contract that pairs request-side operations (writing headers, a body Sink sized by
 * contentLength, flushing, finishing) with response-side ones (a header builder, content length,
 * body Source). It also declares cancel and access to the RealConnection the exchange runs on.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;
import okio.Sink;
import okio.Source;

public abstract interface HttpCodec {
  static final HttpCodec.Defaults DEFAULT = HttpCodec.Defaults.INSTANCE;

  public abstract Sink createRequestBody(Request request, long contentLength)
      throws IOException;

  public abstract void writeRequestHeaders(Request request)
      throws IOException;

  public abstract void flushRequest()
      throws IOException;

  public abstract void finishRequest()
      throws IOException;

  public abstract Response.Builder readResponseHeaders(boolean expectContinue)
      throws IOException;

  public abstract long getContentLength(Response response)
      throws IOException;

  public abstract Source openResponseBody(Response response)
      throws IOException;

  public abstract void cancel();

  public abstract RealConnection getConnection();

  /**
   * Has no members of its own. INSTANCE, created once in the static initializer, is its only
   * instance, and the interface's DEFAULT field refers to it.
   */
  public static final class Defaults {
    public static final HttpCodec.Defaults INSTANCE;

    static {
      INSTANCE = new HttpCodec.Defaults();
    }
  }
}
