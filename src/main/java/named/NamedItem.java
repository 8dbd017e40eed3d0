package named;

/**
 * An item shown by its name in a pick list.
 */
public interface NamedItem {
    CharSequence getName();
}
