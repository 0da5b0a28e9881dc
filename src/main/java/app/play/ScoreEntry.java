package app.play;

/**
 * One leaderboard entry: the user's document id, name, best rate, country and time span.
 */
public class ScoreEntry {
    public String userId;
    public String name;
    public float score;
    public String country;
    public String category;
}
