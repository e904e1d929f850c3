package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;

import androidx.annotation.AttrRes;
import androidx.annotation.CheckResult;
import androidx.annotation.FontRes;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.utils.MDUtil;

import kotlin.jvm.internal.Intrinsics;

public final class MaterialDialogFontKt {
  /**
   * Default-argument bridge: bit 1 of i drops num and bit 2 drops num2. obj is ignored.
   */
  public static Typeface font$default(MaterialDialog materialDialog,
      Integer num, Integer num2, int i, Object obj) {
    if ((i & 1) != 0) {
      num = null;
    }
    if ((i & 2) != 0) {
      num2 = null;
    }
    return font(materialDialog, num, num2);
  }

  /**
   * Exactly one of a font resource or a theme attribute is expected. A direct resource wins. An
   * attribute that resolves to no resource id gives null. If neither is set,
   * IllegalArgumentException is thrown.
   */
  @CheckResult public static final Typeface font(MaterialDialog materialDialog, @FontRes Integer num,
      @AttrRes Integer num2) {
    Intrinsics.checkParameterIsNotNull(materialDialog, "$this$font");
    MDUtil.INSTANCE.assertOneSet("font", num2, num);
    if (num != null) {
      return loadFont(materialDialog.getWindowContext(), num);
    }
    if (num2 != null) {
      TypedArray obtainStyledAttributes =
          materialDialog.getWindowContext().getTheme().obtainStyledAttributes(new int[] { num2.intValue() });
      try {
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        return resourceId == 0 ? null : loadFont(materialDialog.getWindowContext(), resourceId);
      } finally {
        // In finally, so the TypedArray is recycled even when loading the font throws.
        obtainStyledAttributes.recycle();
      }
    }
    throw new IllegalArgumentException("Required value was null.".toString());
  }

  /**
   * Any failure, including a missing font, is printed and returned as null.
   */
  public static final Typeface loadFont(Context context, @FontRes int i) {
    try {
      return ResourcesCompat.getFont(context, i);
    } catch (Throwable e) {
      e.printStackTrace();
      return null;
    }
  }
}
