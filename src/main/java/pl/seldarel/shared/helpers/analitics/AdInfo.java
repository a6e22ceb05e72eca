package pl.seldarel.shared.helpers.analitics;

/** An ad as the analytics see it: its id, name and duration in seconds. */
public class AdInfo {
    private final String id;
    private final String name;
    private final double duration;

    public AdInfo(String id, String name, double duration) {
        this.id = id;
        this.name = name;
        this.duration = duration;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public double getDuration() { return duration; }
}
