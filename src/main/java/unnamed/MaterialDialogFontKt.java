/*
 * Resolves a Typeface for a MaterialDialog, either from a direct font resource or from a theme
 * attribute that points to one. Loading goes through ResourcesCompat, and load failures become
 * null. font$default is the bridge that nulls the arguments flagged in mask and then calls font.
 */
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
   * Default-argument bridge: bit 1 of mask drops res and bit 2 drops attr. marker is ignored.
   */
  public static Typeface font$default(MaterialDialog materialDialog,
      Integer res, Integer attr, int mask, Object marker) {
    if ((mask & 1) != 0) {
      res = null;
    }
    if ((mask & 2) != 0) {
      attr = null;
    }
    return font(materialDialog, res, attr);
  }

  @CheckResult public static final Typeface font(MaterialDialog materialDialog, @FontRes Integer res,
      @AttrRes Integer attr) {
    Intrinsics.checkParameterIsNotNull(materialDialog, "$this$font");
    MDUtil.INSTANCE.assertOneSet("font", attr, res);
    // When res is given it takes precedence, and attr is not consulted at all.
    if (res != null) {
      return loadFont(materialDialog.getWindowContext(), res);
    }
    if (attr != null) {
      // Looks the attribute up in the theme of the dialog's window context. The one-element array
      // is why index 0 below refers to attr.
      TypedArray attrs =
          materialDialog.getWindowContext().getTheme().obtainStyledAttributes(new int[] { attr.intValue() });
      try {
        int resourceId = attrs.getResourceId(0, 0);
        // A resource id of 0 means the theme doesn't map the attribute to a resource, so null is
        // returned instead of trying to load id 0.
        return resourceId == 0 ? null : loadFont(materialDialog.getWindowContext(), resourceId);
      } finally {
        // Recycling in finally returns the TypedArray to its pool even if reading the id throws.
        attrs.recycle();
      }
    }
    // Reached only when both res and attr are null.
    throw new IllegalArgumentException("Required value was null.");
  }

  /**
   * Any Throwable from ResourcesCompat.getFont is printed and turned into null, so every caller
   * must cope with a null Typeface.
   */
  public static final Typeface loadFont(Context context, @FontRes int res) {
    try {
      return ResourcesCompat.getFont(context, res);
    } catch (Throwable e) {
      e.printStackTrace();
      return null;
    }
  }
}
