/*
 * Drives small helpers that work alongside kotlinx.coroutines, Retrofit with RxJava 2, OkHttp, the
 * Kotlin standard library, Material Dialogs, ExoPlayer and SharedPreferences, each with the real
 * library types it takes. The tests run under Robolectric so the Android pieces have a context.
 * Most tests record what reaches them in the shared seen list, either directly or through
 * recorder, and then compare the list. JUnit 4 makes a fresh instance for each test method, so
 * seen starts empty in every test and its indexes count only that test's entries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Proxy.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import io.reactivex.Observable;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CompletedWithCancellation;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Closed;
import kotlinx.coroutines.flow.MutableStateFlow;
import okhttp3.Address;
import okhttp3.Authenticator;
import okhttp3.CertificatePinner;
import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

@RunWith(RobolectricTestRunner.class)
public class LibraryCopiesTest {
    private final List<Object> seen = new ArrayList<>();

    /** A continuation that records what it is resumed with. */
    private final Continuation<Object> recorder = new Continuation<Object>() {
        public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
        // From Java the result arrives unwrapped: a successful value comes as itself and a failure
        // as a Result.Failure, which is what the channel test tells apart.
        public void resumeWith(Object result) { seen.add(result); }
    };

    @Test
    public void flowBuildersEmitOneValue() {
        // From Java the collector is a suspend lambda that takes the value and a continuation. It
        // returns Unit without suspending, so collect finishes synchronously and returns Unit
        // rather than a suspension marker.
        Object done = FlowBuildersKt.flowOf("x").collect((value, cont) -> {
            seen.add(value);
            return Unit.INSTANCE;
        }, recorder);
        assertSame(Unit.INSTANCE, done);
        assertEquals(List.of("x"), seen);
    }

    @Test
    public void stateFlowCopyBoxesNullAndFusesOnlyWhenNeeded() {
        assertNull(ChannelFlowKt.createStateFlow(null).getValue());
        MutableStateFlow<String> flow = ChannelFlowKt.createStateFlow("a");
        assertEquals("a", flow.getValue());
        // With capacity 0 and DROP_OLDEST the state flow comes back as the same instance, while a
        // capacity of 64 gets a new flow around it, so the two calls pin which arguments leave it
        // unwrapped.
        assertSame(flow, ChannelFlowKt.buildChannelFlow(flow, EmptyCoroutineContext.INSTANCE, 0, BufferOverflow.DROP_OLDEST));
        assertNotSame(flow, ChannelFlowKt.buildChannelFlow(flow, EmptyCoroutineContext.INSTANCE, 64, BufferOverflow.DROP_OLDEST));
    }

    @Test
    public void completionStatesTurnIntoResultsAndBack() {
        IOException error = new IOException("x");
        // A plain value passes through recoverResult unchanged, while a CompletedExceptionally
        // state becomes a Result.Failure that holds the very same exception object.
        assertEquals("v", ResultsKt.recoverResult("v", recorder));
        assertSame(error, ((Result.Failure) ResultsKt.recoverResult(new CompletedExceptionally(error, false), recorder)).exception);
        // withCompletionHandler goes the other way: a failed Result becomes CompletedExceptionally
        // with the same cause, and a value given a handler is wrapped in
        // CompletedWithCancellation.
        assertSame(error, ((CompletedExceptionally) ResultsKt.withCompletionHandler(ResultKt.createFailure(error), null)).cause);
        assertTrue(ResultsKt.withCompletionHandler("v", cause -> Unit.INSTANCE) instanceof CompletedWithCancellation);
        // Called through the Kotlin default-argument bridge with mask 1, the same value and
        // handler come back as the bare value, unlike the direct call just above.
        assertEquals("v", ResultsKt.withCompletionHandler$default("v", cause -> Unit.INSTANCE, 1, null));
        assertEquals("v", ResultsKt.recoverStackTrace("v", null));
        assertSame(error, ((CompletedExceptionally) ResultsKt.recoverStackTrace(ResultKt.createFailure(error), null)).cause);
    }

    @Test
    public void sendElementResumesItsSender() {
        CancellableContinuationImpl<Object> sender = new CancellableContinuationImpl<>(recorder, 1);
        // getResult runs before anything resumes the continuation, so it counts as suspended and a
        // later resume goes to recorder instead of being returned from getResult.
        sender.initCancellability();
        sender.getResult();
        ChannelSendElement<String> send = new ChannelSendElement<>("e", sender);
        assertTrue(send.toString().endsWith("(e)"));
        // Resuming a sender takes two steps in this order: tryResumeSend claims it and returns the
        // resume token, then completeResumeSend resumes it with Unit, which recorder adds to seen.
        assertSame(kotlinx.coroutines.CancellableContinuationImplKt.RESUME_TOKEN, send.tryResumeSend(null));
        send.completeResumeSend();
        assertEquals(List.of(Unit.INSTANCE), seen);

        CancellableContinuationImpl<Object> closedSender = new CancellableContinuationImpl<>(recorder, 1);
        closedSender.getResult();
        // A sender resumed because the channel is closed gets a failure instead of Unit. It lands
        // at index 1 because the first sender's Unit is at index 0.
        new ChannelSendElement<>("f", closedSender).resumeSendClosed(new Closed<>(null));
        assertTrue(seen.get(1) instanceof Result.Failure);
    }

    @Test
    public void undispatchedCoroutineResumesItsCaller() {
        ContextPreservingContinuation<Object> coroutine = new ContextPreservingContinuation<>(EmptyCoroutineContext.INSTANCE, recorder);
        // Wrapping the caller adds UndispatchedMarker to the given empty context, and afterResume
        // hands the value straight back to the caller, here recorder.
        assertSame(UndispatchedMarker.INSTANCE, coroutine.getContext().get(UndispatchedMarker.INSTANCE));
        coroutine.afterResume("v");
        assertEquals(List.of("v"), seen);
        assertFalse(coroutine.clearThreadLocal());
    }

    @Test
    public void handlesNodesAndWrappers() throws Exception {
        assertEquals("Empty{Active}", new EmptySession(true).toString());

        // invoke runs the dispose action, which records "disposed". dispose then passes the node
        // itself to the callback given to setJob, so the node follows in seen.
        DisposeOnCompletion node = new DisposeOnCompletion(() -> seen.add("disposed"));
        node.invoke(null);
        node.setJob(removed -> seen.add(removed));
        node.dispose();
        assertEquals(List.of("disposed", node), seen);
        assertTrue(node.toString().contains("[job@"));

        CompletableFuture<String> future = new CompletableFuture<>();
        CancellableContinuationImpl<Object> continuation = new CancellableContinuationImpl<>(recorder, 1);
        continuation.initCancellability();
        // Once the continuation is linked to the future, cancelling the continuation cancels the
        // future as well.
        FutureCancellationKt.cancelWithFuture(continuation, future);
        continuation.cancel(new java.util.concurrent.CancellationException());
        assertTrue(future.isCancelled());

        // wrapValue returns shared instances for null and true, and puts any other value in a
        // wrapper whose ref is that value.
        assertSame(NullSentinelKt.nullWrapper, NullSentinelKt.wrapValue(null));
        assertSame(NullSentinelKt.trueWrapper, NullSentinelKt.wrapValue(true));
        assertEquals("a", NullSentinelKt.wrapValue("a").ref);
        assertThrows(UnsupportedOperationException.class, NullSentinelKt::throwNotImplemented);
    }

    interface Api {
        @GET("{path}")
        Call<String> get(@Path("path") String path);
    }

    @Test
    public void callAdapterAdaptsRetrofitCallsToObservables() {
        // The interceptor answers every request itself without the network: status 200 for the
        // path "/ok", 404 for anything else, and always the text body "hi".
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> new okhttp3.Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).message("m")
                .code(chain.request().url().encodedPath().equals("/ok") ? 200 : 404)
                .body(ResponseBody.create("hi", MediaType.get("text/plain"))).build()).build();
        Api api = new Retrofit.Builder().baseUrl("http://example.com/").client(client)
                .addConverterFactory(ScalarsConverterFactory.create()).build().create(Api.class);
        // With this combination of flags, adapt returns an Observable of the body: a 200 emits
        // "hi", and a 404 ends with an HttpException that keeps the status code.
        CallAdapterImpl<String> body = new CallAdapterImpl<>(String.class, null, false, false, true, false, false, false, false);
        assertEquals("hi", ((Observable<?>) body.adapt(api.get("ok"))).blockingFirst());
        // materialize turns the error into a notification, so blockingFirst returns it instead of
        // throwing.
        Throwable failure = ((Observable<?>) body.adapt(api.get("missing"))).materialize().blockingFirst().getError();
        assertEquals(404, ((HttpException) failure).code());
        // With the other combination, adapt returns a Single of a Result wrapper whose response
        // still carries the body.
        CallAdapterImpl<String> result = new CallAdapterImpl<>(String.class, null, true, true, false, false, true, false, false);
        retrofit2.adapter.rxjava2.Result<?> wrapped = ((io.reactivex.Single<retrofit2.adapter.rxjava2.Result<?>>) result.adapt(api.get("ok"))).blockingGet();
        assertEquals("hi", wrapped.response().body());
    }

    @Test
    public void connectionRouteComparesAllParts() {
        // Passing an SSL socket factory makes this an HTTPS address, which a route through an HTTP
        // proxy has to tunnel. The same address with no proxy needs no tunnel.
        Address https = new Address("h", 443, Dns.SYSTEM, SocketFactory.getDefault(), (SSLSocketFactory) SSLSocketFactory.getDefault(),
                HttpsURLConnection.getDefaultHostnameVerifier(), CertificatePinner.DEFAULT, Authenticator.NONE, null,
                List.of(Protocol.HTTP_1_1), List.of(okhttp3.ConnectionSpec.MODERN_TLS), java.net.ProxySelector.getDefault());
        InetSocketAddress socket = InetSocketAddress.createUnresolved("h", 443);
        java.net.Proxy http = new java.net.Proxy(Type.HTTP, socket);
        ConnectionRoute viaProxy = new ConnectionRoute(https, http, socket);
        assertTrue(viaProxy.requiresTunnel());
        assertFalse(new ConnectionRoute(https, java.net.Proxy.NO_PROXY, socket).requiresTunnel());
        // Equality and hashCode take the address, the proxy and the socket address into account,
        // so changing only the proxy breaks equality. toString shows only the socket address.
        assertEquals(viaProxy, new ConnectionRoute(https, http, socket));
        assertEquals(viaProxy.hashCode(), new ConnectionRoute(https, http, socket).hashCode());
        assertNotEquals(viaProxy, new ConnectionRoute(https, java.net.Proxy.NO_PROXY, socket));
        assertEquals("Route{" + socket + "}", viaProxy.toString());
    }

    @Test
    public void kotlinStdlibCopies() throws Exception {
        IOException cause = new IOException("cause");
        IOException closeError = new IOException("close");
        Closeable failing = () -> { throw closeError; };
        // When there is a primary cause, the error thrown by close is added to that cause as
        // suppressed and not thrown. With a null cause it propagates, and a null closeable is
        // skipped without error.
        CloseableUtils.closeWithSuppressed(failing, cause);
        assertSame(closeError, cause.getSuppressed()[0]);
        assertThrows(IOException.class, () -> CloseableUtils.closeWithSuppressed(failing, null));
        CloseableUtils.closeWithSuppressed(null, cause);

        TransformingSequence<Integer, String> sequence = new TransformingSequence<>(SequencesKt.sequenceOf(1, 2), n -> {
            seen.add(n);
            return "n" + n;
        });
        // The sequence is lazy: getting an iterator maps nothing, and each next maps only the
        // element it returns.
        java.util.Iterator<String> it = sequence.iterator();
        assertTrue(seen.isEmpty());
        assertEquals("n1", it.next());
        assertEquals(List.of(1), seen);
        // toList walks the source again from the start, so the mapping runs once more for every
        // element.
        assertEquals(List.of("n1", "n2"), SequencesKt.toList(sequence));

        KClassImpl kClass = new KClassImpl(String.class, "a");
        // Equality and hashCode depend on the Java class alone, and the second constructor
        // argument makes no difference.
        assertEquals(kClass, new KClassImpl(String.class, "b"));
        assertNotEquals(kClass, new KClassImpl(Integer.class, "a"));
        assertEquals(String.class.hashCode(), kClass.hashCode());
        assertEquals("class java.lang.String (Kotlin reflection is not available)", kClass.toString());

        // The expected 11 equals 5 * 2 + 1, and both packings of 5 must give that same long.
        // 2_000_000 is 2 times one million.
        assertEquals(11L, TimeUtilsKt.packIndexed(5, 1));
        assertEquals(11L, TimeUtilsKt.packFlagged(5));
        assertEquals(2_000_000L, TimeUtilsKt.toNanosPacked(2));
    }

    @Test
    public void materialDialogFont() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaterialDialog dialog = new MaterialDialog(activity, ModalDialog.INSTANCE);
        // Passing neither of the two arguments is rejected with IllegalArgumentException, while
        // the calls that give just one of them return null on this plain Activity.
        assertThrows(IllegalArgumentException.class, () -> MaterialDialogFontKt.font(dialog, null, null));
        assertNull(MaterialDialogFontKt.font$default(dialog, 1, null, 2, null));
        assertNull(MaterialDialogFontKt.font(dialog, null, android.R.attr.textColor));
    }

    @Test
    public void exoPlayerHelpersHandOnToRendererAndListener() throws Exception {
        // The dynamic proxy records each Renderer call as its method name followed by its first
        // two arguments, so every call it receives must carry at least two.
        Renderer renderer = (Renderer) Proxy.newProxyInstance(Renderer.class.getClassLoader(), new Class<?>[]{Renderer.class},
                (proxy, method, args) -> {
                    seen.add(method.getName() + args[0] + args[1]);
                    return null;
                });
        // Setting the volume becomes a single handleMessage call with MSG_SET_VOLUME and the
        // volume as the payload.
        RendererUtilsKt.setRendererVolume(renderer, 0.5f);
        assertEquals(List.of("handleMessage" + Renderer.MSG_SET_VOLUME + "0.5"), seen);

        VideoRendererEventListener listener = new VideoRendererEventListener() {
            public void onVideoDecoderInitialized(String name, long at, long took) { seen.add(name + at + took); }
            public void onDroppedFrames(int count, long elapsed) { seen.add(count + "/" + elapsed); }
            public void onVideoSizeChanged(VideoSize size) { seen.add(size.width + "x" + size.height); }
            public void onRenderedFirstFrame(Object output, long at) { seen.add(output); }
        };
        Surface surface = new Surface(new android.graphics.SurfaceTexture(0));
        VideoRendererEventReporter.reportVideoDecoderInit(listener, "d", 1, 2);
        VideoRendererEventReporter.reportDroppedFrames(listener, 3, 40);
        VideoRendererEventReporter.reportVideoSize(listener, 640, 360, 0, 1f);
        VideoRendererEventReporter.reportRenderedFirstFrame(listener, surface);
        // A null listener causes no call and no exception, so seen keeps exactly four listener
        // entries after the volume entry at index 0.
        VideoRendererEventReporter.reportRenderedFirstFrame(null, surface);
        assertEquals(List.of("d12", "3/40", "640x360", surface), seen.subList(1, 5));
    }

    @Test
    public void preferenceStoreRoundTrips() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore store = new PreferenceStore(context);
        assertEquals("d", store.getString("k", "d"));
        // Both puts return true, and a second store on the same context reads the written value
        // back, so the data lives in the preferences file and not in the store object.
        assertTrue(store.putString("k", "v") && store.putBoolean("b", true));
        assertEquals("v", new PreferenceStore(context).getString("k", "d"));
        assertTrue(store.getBoolean("b", false));
        // The file name is the package name plus "_preferences", which is the name Android gives
        // an app's default shared preferences.
        assertEquals(context.getPackageName() + "_preferences", store.getPreferencesName());
    }
}
