package app.model;

/**
 * @brief the route planner held by RouteViewModel; routes are planned offline by RouteFinder
 *
 */
public class Router {
}
