/*
 * Keeps the departure mode as lazily created LiveData and turns a date into a short day label
 * relative to the current day.
 */
package app.routing.stepthrough;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melvovio.torontosubway.R;

import java.util.Calendar;
import java.util.Date;

public class DepartureViewModel extends ViewModel {
    public MutableLiveData<DepartureMode> departureMode;

    /**
     * The LiveData is created on first access with NOW as its value, so every later caller gets
     * the same instance.
     */
    public MutableLiveData<DepartureMode> getDepartureMode() {
        if (this.departureMode == null) {
            this.departureMode = new MutableLiveData(DepartureMode.NOW);
        }
        return this.departureMode;
    }

    public enum DepartureMode {
        LEAVE, ARRIVE, NOW
    }

    public static String formatDayLabel(Context context, Date date, boolean small) {

        Calendar timeCal = Calendar.getInstance();
        timeCal.setTime(date);

        Calendar todayCal = Calendar.getInstance();
        if (todayCal.get(Calendar.YEAR) == timeCal.get(Calendar.YEAR) && todayCal.get(Calendar.DAY_OF_YEAR) == timeCal.get(Calendar.DAY_OF_YEAR)) {
            return context.getString(R.string.today);
        } else {
            // Tomorrow is found by adding a day to the current calendar, and this rolls over the
            // year. On December 31 it becomes January 1 of the next year, which is why both the
            // year and the day of year are compared.
            todayCal.add(Calendar.DAY_OF_YEAR, 1);
            if (todayCal.get(Calendar.YEAR) == timeCal.get(Calendar.YEAR) && todayCal.get(Calendar.DAY_OF_YEAR) == timeCal.get(Calendar.DAY_OF_YEAR)) {
                return context.getString(R.string.tomorrow);
            }
            return DateFormat.format(small ? "EEEE" : "EEEE dd MMM", timeCal).toString();
        }
    }

}
