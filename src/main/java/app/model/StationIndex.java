package app.model;

/**
 * @brief the station index held by RouteViewModel, loaded by IndexDataLoader
 *
 */
public class StationIndex {
}
