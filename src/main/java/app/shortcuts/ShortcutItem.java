package app.shortcuts;

/**
 * @brief a shortcut to a station, or to a place of interest near one
 *
 */
public class ShortcutItem {
    public final String id;
    public final String name;
    public final String clusterCode;

    public ShortcutItem(String id, String name, String clusterCode) {
        this.id = id;
        this.name = name;
        this.clusterCode = clusterCode;
    }
}
