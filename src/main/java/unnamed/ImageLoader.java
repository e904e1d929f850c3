/*
 * Loads an image url into a decoded value of type T, first from the disk cache and otherwise by
 * downloading it. load concatenates the cache observable, with its errors swallowed, and the
 * network observable, takes the first item, and delivers it on the main thread to a weakly held
 * ImageView and callback. The network path downloads on the io scheduler, saves a 200 response to
 * a numbered temp file and decodes it, then moves the file into the cache on a shared
 * single-thread executor. Builder sizes the decode to the target view and uses DrawableDecoder.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public final class ImageLoader<T> {
    public final Context context;
    public final String url;
    public final int width, height;
    public final ImageDecoder<T> decoder;
    public WeakReference<Callback<T>> callbackRef;
    public WeakReference<ImageView> imageViewRef;
    /**
     * Shared by every loader so cache writes run one at a time.
     */
    public final static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guarded by the ImageLoader.class lock and used only to vary temp file names.
     */
    public static int sequence;

    public ImageLoader(Context context, String imageUrl, int renderWidth, int renderHeight, ImageDecoder<T> decoder) {
        // The application context is kept so a loader never holds an activity.
        this.context = context.getApplicationContext();
        this.url = imageUrl;
        this.width = renderWidth;
        this.height = renderHeight;
        this.decoder = decoder;
    }

    public final Observable<T> createNetworkObservable(String cacheKey) {
        final DiskCache cache = DiskCache.get(context);
        final String tmpFilePath;

        // vary the temp file name to avoid thread conflicts
        int counter;
        synchronized (ImageLoader.class) {
            counter = ++sequence;
        }
        // Gives suffixes .00 to .99, e.g. the 7th load gets ".07.tmp" and the 100th ".00.tmp";
        // names repeat every 100 loads.
        counter = counter % 100;
        String suffix = String.format(Locale.ENGLISH, ".%02d.tmp", counter);
        String fileName = DiskCache.keyToFileName(cacheKey) + suffix;
        tmpFilePath = new File(cache.getDirectory(), fileName).getAbsolutePath();

        return Single.fromCallable(Downloader.download(url))
                .subscribeOn(Schedulers.io())
                .toObservable()
                .flatMap(response -> decodeResponse(tmpFilePath, response))
                .flatMap(this::loadFromTempFile)
                .observeOn(Schedulers.from(executor))
                .doOnNext(it -> saveToCache(tmpFilePath, cache, it));
    }

    private void saveToCache(String tmpFilePath, DiskCache cache, Object data) {
        File file = new File(tmpFilePath);
        if (!file.exists()) {
            return;
        }
        File old = cache.getFile(url);
        // Equal length is treated as the same image, so the temp file is deleted instead of
        // replacing the cached one.
        if (old != null && old.length() == file.length()) {
            Log.w("AdFly", "save image, already exists.");
            file.delete();
        } else {
            cache.put(url, new File(tmpFilePath));
        }
    }

    private void emitCachedFile(String cacheKey, ObservableEmitter<File> emitter) {
        DiskCache cache = DiskCache.get(context);
        String fileName = DiskCache.keyToFileName(cacheKey);
        File file = new File(cache.getDirectory(), fileName);
        // A missing file completes without an item, letting concat fall through to the network.
        if (file.exists()) {
            emitter.onNext(file);
        }
        emitter.onComplete();
    }

    public final Observable<T> createCacheObservable(String cacheKey) {
        return Observable.create((ObservableEmitter<File> it) -> emitCachedFile(cacheKey, it))
                .flatMap(this::loadFromFile)
                .subscribeOn(Schedulers.io());
    }

    public final ObservableOnSubscribe<T> createDecodeObservable(final Context context, final File file, final int width, final int height) {
        return new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) {
                T item = decoder.decode(context, file, width, height);
                // A null decode emits nothing, leaving the stream empty.
                if (item != null) {
                    emitter.onNext(item);
                }
                emitter.onComplete();
            }
        };
    }

    public ImageRequest load() {
        String key = this.url;

        // concat subscribes to the network only after the cache source completes empty, and
        // firstElement stops after the first item. Cache errors become empty; network errors reach
        // onError. If neither source emits, neither handler runs.
        Disposable disposable = Observable.concat(createCacheObservable(key).onErrorResumeNext((Throwable it) -> fallbackOnError(it)), createNetworkObservable(key))
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::deliverResult, this::onError);

        // Disposing the returned request cancels the whole chain.
        return new SubscriptionRequest(disposable);
    }

    public static ObservableSource<File> decodeResponse(String tmpFilePath, AdHttpClient.Response response) {
        // Any non-200 response yields no file and so no decoded item.
        if (response.code == HttpURLConnection.HTTP_OK) {
            return Single.fromCallable(StreamSaver.save(response.body, tmpFilePath))
                    .subscribeOn(Schedulers.io())
                    .toObservable();
        } else {
            return Observable.empty();
        }
    }

    public static <T> ObservableSource<T> fallbackOnError(Throwable it) {
        return Observable.empty();
    }

    public final void onError(Throwable throwable) {
        throwable.printStackTrace();
        // On failure the callback gets onComplete with no result.
        if (callbackRef != null) {
            Callback<T> callback = callbackRef.get();
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    public final void deliverResult(T result) {
        if (imageViewRef != null) {
            ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                // The view is updated before the callback receives the result.
                decoder.display(imageView, result);
            }
        }
        if (callbackRef != null) {
            Callback<T> callback = callbackRef.get();
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    private ObservableSource<T> loadFromFile(File file) {
        return Observable.create(createDecodeObservable(context, file, width, height));
    }

    private ObservableSource<T> loadFromTempFile(File file) {
        return Observable.create(createDecodeObservable(context, file, width, height));
    }

    public void setImageView(ImageView imageView) {
        this.imageViewRef = new WeakReference<>(imageView);
    }

    public void setCallback(Callback<T> callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Loads one url as a Drawable into an ImageView, sized to the view.
     */
    public static final class Builder {
        public final Context context;
        public String url;
        public Callback<Drawable> callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder load(String url) {
            this.url = url;
            return this;
        }

        public Builder listener(Callback<Drawable> callback) {
            this.callback = callback;
            return this;
        }

        public ImageRequest into(ImageView imageView) {
            // The view's size is read at call time; before layout it can be 0 by 0.
            ImageLoader<Drawable> loader = new ImageLoader<>(context, url, imageView.getWidth(), imageView.getHeight(), new DrawableDecoder());
            loader.setImageView(imageView);
            if (callback != null) {
                loader.setCallback(callback);
            }
            return loader.load();
        }
    }
}
