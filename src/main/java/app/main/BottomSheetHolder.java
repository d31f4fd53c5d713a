package app.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melvovio.analytics.AnalyticsManager;
import com.melvovio.torontosubway.R;
import com.melvovio.view.BottomSheetBehaviour;

import app.core.components.AppComponents;
import app.interaction.InteractionHandler;
import app.navigation.NavigationInstanceHolder;
import app.route.MapStateViewModel;
import app.route.RouteViewModel;
import app.util.Log2;

/**
 * The app's main activity: the map under the station and route sheets, with the drawer.
 */
public class BottomSheetHolder extends AppCompatActivity {
    public static final String TAG = BottomSheetHolder.class.getSimpleName();

    public Handler handler;
    public DrawerLayout drawerLayout;
    public RelativeLayout stationLayout;
    public RelativeLayout routeLayout;
    public BottomSheetBehaviour<RelativeLayout> stationSheet;
    public BottomSheetBehaviour<RelativeLayout> routeSheet;
    public MapStateViewModel stateModel;
    public RouteViewModel routeModel;
    public final InteractionHandler interactionHandler = new InteractionHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log2.debug(TAG, "onCreate");
        setContentView(R.layout.activity_main);
        handler = new Handler(Looper.getMainLooper());

        AppComponents.bottomSheetHolder = this;
        NavigationInstanceHolder.getInstance().navigation = this;

        AnalyticsManager.getInstance().application = getApplication();
        stateModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(MapStateViewModel.class);
        routeModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(RouteViewModel.class);
        routeModel.loadAllData();
        stateModel.getRouteRequest().observe(this, new RouteRequestObserver(routeModel));

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerClosedListener());

        stationLayout = findViewById(R.id.station_sheet);
        stationSheet = (BottomSheetBehaviour<RelativeLayout>) BottomSheetBehavior.from(stationLayout);
        stationSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        stationSheet.addBottomSheetCallback(new SheetPositionCallback(stationLayout, stateModel));

        routeLayout = findViewById(R.id.route_sheet);
        routeSheet = (BottomSheetBehaviour<RelativeLayout>) BottomSheetBehavior.from(routeLayout);
        routeSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        routeSheet.addBottomSheetCallback(new SheetPositionCallback(routeLayout, stateModel));
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        interactionHandler.onInteraction();
    }

    public void setDrawerLocked(boolean locked) {
        drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void setSheetLocked(boolean locked) {
        stationSheet.draggable = !locked;
        routeSheet.draggable = !locked;
    }
}
