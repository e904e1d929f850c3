/*
 * Callback interface that receives a possibly null saved Bundle on restore, plus integer percent
 * progress updates.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.Nullable;

public interface RestoreCallback{
	void onRestoreState(@Nullable Bundle savedState);
	void onProgress(int percent);
}
