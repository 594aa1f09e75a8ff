package account2;

import tour.TourCallback;

/**
 * Fetches the app's tours by name. The trading server offers no tours, so each fetch reports that none came.
 */
public class TourService {

    private static final TourService s_instance = new TourService();

    public static TourService getInstance() {
        return s_instance;
    }

    public void fetchTour(String name, TourCallback callback) {
        callback.onError("No tour '" + name + "' on this server");
    }
}
