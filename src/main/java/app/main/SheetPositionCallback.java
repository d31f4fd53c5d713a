/*
 * Each sheet gets its own instance of this callback. Every state change is written into that
 * sheet's state LiveData, and slide positions go to the shared slide offset in MapStateViewModel.
 * After each state change, a coroutine on the main thread runs checkInTime with the sheet's layout
 * and the state model.
 */
package app.main;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.interaction.SheetSlideRecheckCoroutineKt;
import app.route.MapStateViewModel;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

/**
 * Publishes the sheet's state and slide offset, and its top position once it has settled in a new state.
 */
public final class SheetPositionCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final RelativeLayout layout;
    public final MapStateViewModel stateModel;
    public final MutableLiveData<Integer> sheetState;

    public SheetPositionCallback(RelativeLayout layout, MapStateViewModel stateModel, MutableLiveData<Integer> sheetState) {
        this.layout = layout;
        this.stateModel = stateModel;
        this.sheetState = sheetState;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // The new state is published before the coroutine starts, so checkInTime runs with it
        // already set.
        sheetState.setValue(newState);
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT,
                (scope, continuation) -> SheetSlideRecheckCoroutineKt.checkInTime(layout, stateModel, continuation));
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // Offsets run from -1 when hidden through 0 when collapsed to 1 when expanded.
        stateModel.getSlideOffset().setValue(slideOffset);
    }
}
