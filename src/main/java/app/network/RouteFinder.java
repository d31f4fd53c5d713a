package app.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.PriorityQueue;

/**
 * @brief finds the quickest route between two stations over the network's lines, changing line
 * (or walking between stations) at most maxChanges times
 *
 */
public class RouteFinder {
    // minutes added for boarding another line, so that fewer changes win over small time savings
    public static final int CHANGE_MINUTES = 5;

    /**
     * @brief the route found: one segment per line ridden (or walked), in order
     */
    public static class Path {
        public final TransitNetwork network;
        public final ArrayList<Segment> segments = new ArrayList<>();

        public Path(TransitNetwork network) {
            this.network = network;
        }
    }

    /**
     * @brief a run along one line: its index in the network's lines and the stops passed, ends included
     */
    public static class Segment {
        public final int lineIndex;
        public final ArrayList<Integer> stopIndices = new ArrayList<>();

        public Segment(int lineIndex) {
            this.lineIndex = lineIndex;
        }
    }

    private static final class Node implements Comparable<Node> {
        final int stop;
        final int line;
        final int minutes;
        final int changes;
        final Node previous;

        Node(int stop, int line, int minutes, int changes, Node previous) {
            this.stop = stop;
            this.line = line;
            this.minutes = minutes;
            this.changes = changes;
            this.previous = previous;
        }

        @Override
        public int compareTo(Node other) {
            return Integer.compare(minutes, other.minutes);
        }
    }

    public final TransitNetwork network;
    public final int maxChanges;

    public RouteFinder(TransitNetwork network, int maxChanges) {
        this.network = network;
        this.maxChanges = maxChanges;
    }

    /**
     * @return the quickest path, an empty one when both ends are the same station, or null when
     * either station is unknown or no route joins them
     */
    public Path findPath(String fromId, String toId) {
        TransitNetwork.ItineraryStop from = network.findStation(fromId);
        TransitNetwork.ItineraryStop to = network.findStation(toId);
        if (from == null || to == null) {
            return null;
        }
        if (from == to) {
            return new Path(network);
        }
        PriorityQueue<Node> queue = new PriorityQueue<>();
        for (int line : from.lineIndices) {
            queue.add(new Node(from.position, line, 0, 0, null));
        }
        HashSet<Long> visited = new HashSet<>();
        while (!queue.isEmpty()) {
            Node node = queue.poll();
            // a stop on a line reached with fewer changes is a new state: it may change again later
            if (!visited.add(((long) node.stop << 32) | ((long) node.line << 8) | node.changes)) {
                continue;
            }
            if (node.stop == to.position) {
                return toPath(node);
            }
            TransitNetwork.Line line = network.lines[node.line];
            int position = line.indexOf(node.stop);
            for (int next = position - 1; next <= position + 1; next += 2) {
                if (next >= 0 && next < line.stopIndices.length) {
                    queue.add(new Node(line.stopIndices[next], node.line, node.minutes + line.minutes, node.changes, node));
                }
            }
            if (node.changes < maxChanges) {
                for (int other : network.stops[node.stop].lineIndices) {
                    if (other != node.line) {
                        // walking to another station is timed by the walk itself
                        int changeMinutes = network.services[network.lines[other].serviceIndex].isWalking() ? 0 : CHANGE_MINUTES;
                        queue.add(new Node(node.stop, other, node.minutes + changeMinutes, node.changes + 1, node));
                    }
                }
            }
        }
        return null;
    }

    private Path toPath(Node end) {
        ArrayList<Node> nodes = new ArrayList<>();
        for (Node node = end; node != null; node = node.previous) {
            nodes.add(node);
        }
        Collections.reverse(nodes);
        Path path = new Path(network);
        Segment segment = null;
        for (Node node : nodes) {
            if (segment == null || segment.lineIndex != node.line) {
                segment = new Segment(node.line);
                path.segments.add(segment);
            }
            segment.stopIndices.add(node.stop);
        }
        // a line boarded and left at the same stop is no segment
        path.segments.removeIf(s -> s.stopIndices.size() < 2);
        return path;
    }
}
