/*
 * Shares a selection switch, on by default, and a Uri that starts as null among observers of the
 * same ViewModel.
 */
package app.viewmodel;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SelectionViewModel extends ViewModel {
    private final MutableLiveData<Boolean> enabled = new MutableLiveData<>(true);
    private final MutableLiveData<Uri> uri = new MutableLiveData<>(null);

    public MutableLiveData<Boolean> getEnabled() {
        return enabled;
    }

    public MutableLiveData<Uri> getUri() {
        return uri;
    }

    public void setEnabled(boolean enabled) {
        // LiveData.setValue must be called on the main thread.
        getEnabled().setValue(enabled);
    }

    public void setUri(Uri uri) {
        getUri().setValue(uri);
    }
}
