package unnamed;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ViewExtensionsKt {
    // Hidden views keep their layout space (INVISIBLE, not GONE).
    public static final <T extends View> void setVisible(T view, boolean visible) {
        Intrinsics.checkNotNullParameter(view, "$this$setVisible");
        // In Android, 0 is VISIBLE and 4 is INVISIBLE.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
