package named;

/**
 * An equalizer preset, shown by its name in a pick list: an id, a name and its band levels.
 */
public class NamedItem {
    private int id;
    private String name;
    private int[] bands;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int[] getBands() {
        return bands;
    }

    public void setBands(int[] bands) {
        this.bands = bands;
    }
}
