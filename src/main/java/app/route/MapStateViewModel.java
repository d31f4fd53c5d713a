package app.route;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

/**
 * @brief the state of the map screen: its cards, sheets and map commands
 *
 */
public class MapStateViewModel extends AndroidViewModel {
    public static final String TAG = "MapStateViewModel";

    public MutableLiveData<Integer> sheetTopPosition;

    public MapStateViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Integer> sheetTopPosition() {
        if (sheetTopPosition == null) {
            sheetTopPosition = new MutableLiveData<>();
        }
        return sheetTopPosition;
    }
}
