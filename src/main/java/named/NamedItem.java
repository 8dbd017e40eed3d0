package named;

/**
 * An equalizer preset, shown by its name in a pick list: an id, a name and its band levels; on the
 * sound-effect screens also an item's place in its list (index).
 */
public class NamedItem {
    private int id;
    private String name;
    private int[] bands;
    private int index;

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

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
