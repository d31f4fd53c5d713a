package app.main;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.interaction.SheetSlideRecheckCoroutineKt;
import app.route.MapStateViewModel;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

/**
 * Publishes the sheet's top position once the sheet has settled in a new state.
 */
public final class SheetPositionCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final RelativeLayout layout;
    public final MapStateViewModel stateModel;

    public SheetPositionCallback(RelativeLayout layout, MapStateViewModel stateModel) {
        this.layout = layout;
        this.stateModel = stateModel;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT,
                (scope, continuation) -> SheetSlideRecheckCoroutineKt.checkInTime(layout, stateModel, continuation));
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
