// Stand-in for ExoMedia's listener interface of the same name (com.devbrackets.android:exomedia is not served here).
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
